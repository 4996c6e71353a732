/*
 * Profile that records nothing: one shared instance whose hooks do nothing and whose end reports
 * false.
 */
package com.dornemex.cbos.process.vm.internal.r.profie;

import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public class None extends ProfileImpl {
    public static final None INS = new None();

    @Override
	public void begin(ExecutionImpl<?> e) {
    }

    @Override
	public boolean end(ExecutionImpl<?> e, boolean success) {
        return false;
    }

    @Override
	public void end() {
    }
}
