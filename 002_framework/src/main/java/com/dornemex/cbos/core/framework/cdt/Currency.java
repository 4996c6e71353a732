/*
 * Holds a currency code string, isoCode, visible only within this package.
 */
package com.dornemex.cbos.core.framework.cdt;

public class Currency {
	String isoCode;
}
