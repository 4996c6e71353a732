package com.dornemex.cbos.core.framework.cdt;

/**
 * Pairs the Decimal sss with a Currency; both fields are package-private.
 */
public class Amount {
	Decimal sss;
	Currency currencyCode;
}
