/*
 * Amount subtype with no added fields, so it carries a value and a currency.
 */
package com.dornemex.cbos.core.framework.cdt;

public class Price extends Amount {
}
