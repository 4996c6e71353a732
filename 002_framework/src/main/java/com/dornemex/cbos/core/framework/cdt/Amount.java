package com.dornemex.cbos.core.framework.cdt;

/**
 * Pairs the Decimal value with a Currency; both fields are package-private.
 */
public class Amount {
	Decimal value;
	Currency currencyCode;
}
