/*
 * Prints named process variables to standard output. The constructor keeps the names, and compile
 * resolves each name against the variable scope. invoke then writes one "name = value" line per
 * resolved variable, read from the execution, so compile must run before invoke.
 */
package com.dornemex.cbos.process.vm.utils.app;

import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.io.PrintStream;

public class Print implements Application {

    private String[] vars;

    private Variable<?>[] vs;

    public Print(String... vars) {
        this.vars = vars;
    }

    public void compile(VariableScope scope) {
        vs = new VariableImpl[vars.length];
        for (int i = 0; i < vars.length; i++) {
            vs[i] = scope.retrieveVariable(vars[i]);
        }
    }

    public void invoke(Execution<? extends Node> e) {
        for (Variable<?> v : vs) {
            PrintStream out = System.out;
            out.println(v.getName() + " = " + e.get(v));
        }
    }
}
