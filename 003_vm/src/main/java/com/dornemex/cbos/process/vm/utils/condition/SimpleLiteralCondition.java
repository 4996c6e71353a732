/*
 * Tests whether any id produced by an identifier falls within a fixed set of strings. compile is
 * passed to the identifier so it binds its variable, and test then checks each id against the set.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.plugin.LiteralCondition;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.HashSet;

public final class SimpleLiteralCondition implements LiteralCondition {

	/**
	 * Held as a set, so duplicate domain entries collapse and lookups are by String equality.
	 */
	private HashSet<String> domain = new HashSet<String>();
	private Identifier id;

	public SimpleLiteralCondition(Identifier id, String... domain) {
		for (String s : domain) {
			this.domain.add(s);
		}
		this.id = id;
	}

	public boolean test(Execution<? extends VariableScope> e) {
		Object ids[] = this.id.getIds(e);
		// Returns on the first match; an empty id array, such as for a null variable, yields
		// false.
		for (Object id : ids) {
			if (domain.contains(id)) {
				return true;
			}
		}
		return false;
	}

	public void compile(VariableScope scope) {
		id.compile(scope);
	}

	public Identifier getIdentifier() {
		return id;
	}

	public String[] getDomain() {
		// Returns a new array each call, in HashSet iteration order, so callers cannot change the
		// set through it.
		return domain.toArray(new String[domain.size()]);
	}

}
