/*
 * Class with no fields or methods, so its instances carry no state.
 */
package com.dornemex.cbos.core.framework.cdt;

public class Quantity {
}
