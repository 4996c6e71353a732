package com.dornemex.cbos.core.framework.cdt;

/**
 * The decimal value of an Amount; declares no fields or methods of its own.
 */
public class Decimal {
}
