/*
 * Value holder pairing an event name with a base address, both set once in the constructor and
 * only read afterwards; toString returns the name, so the name is what shows when an event is
 * printed or concatenated.
 */
package com.dornemex.cbos.process.vm.internal;

import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.VariableScope;

public final class EventImpl<E extends VariableScope> implements Event<E> {
    private String name;
    private int baseAddress;

    public EventImpl(int address, String name) {
        baseAddress = address;
        this.name = name;
    }

    @Override
    public int getBaseAddress() {
        return baseAddress;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
