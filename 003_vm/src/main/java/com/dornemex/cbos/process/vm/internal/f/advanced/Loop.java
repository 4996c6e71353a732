package com.dornemex.cbos.process.vm.internal.f.advanced;

/**
 * Marks a feature that repeats a node's children, so that Break and Continue may be used inside.
 */
public interface Loop {
}
