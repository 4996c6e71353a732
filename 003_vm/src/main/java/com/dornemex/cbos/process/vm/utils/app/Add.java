package com.dornemex.cbos.process.vm.utils.app;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.math.BigDecimal;

/**
 * Application that adds a fixed int to a numeric process variable and stores the sum in a result
 * variable, which may be the same one.
 */
public class Add implements Application {

    private String var;

    private String result;

    private Variable<?> v;

    private Variable<?> r;

    private int addend;

    /**
     * @param var
     *            name of the variable to read from the execution; the result
     *            is saved back into the same variable.
     * @param addend
     *            positive or negative number.
     */
    public Add(String var, int addend) {
        // Reads and writes the same variable, so the value is updated in place.
        this(var, addend, var);
    }

    /**
     * @param var
     *            name of the variable to read from the execution.
     * @param addend
     *            positive or negative number.
     * @param result
     *            name of the variable that receives the sum.
     */
    public Add(String var, int addend, String result) {
        this.var = var;
        this.addend = addend;
        this.result = result;
    }

    /**
     * Resolves both variables once; a second compile on the same instance throws, so each instance
     * serves a single process element.
     */
    public void compile(VariableScope scope) {
        if (v != null) {
            // just apply once
            throw new RuntimeException("被流程元素(" + scope + ")重复使用．");
        }
        v = scope.retrieveVariable(var);
        if (!Number.class.isAssignableFrom(v.getType().getValueClass())) {
            throw new RuntimeException("变量(" + var + ")不是数值类型。");
        }

        r = scope.retrieveVariable(result);
    }

    public void invoke(Execution<? extends Node> e) {
        // The boxed type of the current value picks the arithmetic and the result keeps that type,
        // e.g. Long 5 plus -2 gives Long 3.
        Object v = e.get(this.v);
        if (v instanceof Integer) {
            v = ((Integer) v).intValue() + addend;
        } else if (v instanceof Long) {
            v = ((Long) v).longValue() + addend;
        } else if (v instanceof BigDecimal) {
            v = ((BigDecimal) v).add(new BigDecimal(addend));
        } else if (v instanceof Double) {
            v = ((Double) v).doubleValue() + addend;
        } else if (v == null) {
            // a null value is stored unchanged.
        } else {
            // Any other type, such as Float or Short, is rejected at run time.
            throw new RuntimeException("变量(" + var + ")的值(" + v + ")不是数值！");
        }

        e.set(r, v);
    }

    @Override
    public String toString() {
        // Shows the sign as an operator, e.g. var "x" with addend -3 gives "x-=3".
        return var + (addend > 0 ? "+=" : "-=") + Math.abs(addend);
    }
}
