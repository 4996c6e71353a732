/*
 * Marks business objects as both identifiable and scoped to one tenant.
 */
package com.dornemex.cbos.core.framework;

public interface BObject extends Identifiable, ObjectScope {
}
