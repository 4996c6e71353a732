/*
 * An ArrayList of arbitrary values that composite types hand out as their outer value, with
 * aggregate helpers. sum chooses integer, long or decimal addition from the type of the first
 * element and otherwise falls back to concat. concat joins string forms, max, min and count skip
 * nulls, and includes and exists test membership with contains, which relies on equals.
 */
package com.dornemex.cbos.process.vm.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 数组，是一列值。
 * 
 */
public final class Array extends ArrayList<Object> {
	/**
	 * Separator used by concat when it is given null.
	 */
	public static final String SEPERATOR = ",";

	private static final long serialVersionUID = 4766666333751191465L;

	/**
	 * A null collection gives an empty array.
	 */
	public Array(final Collection<?> collection) {
		if (collection != null) {
			this.addAll(collection);
		}
	}

	public Array() {
	}

	public Array(final Object[] l) {
		super(l.length);

		for (final Object obj : l) {
			this.add(obj);
		}
	}

	/**
	 * 数组汇总。根据元素类型不同采用不同的汇总方式。当元素是Integer时，采用sumi汇总；
	 * 元素是Long时，采用suml汇总；元素是BigDecimal时，采用sumd汇总；其它类型不做汇总，
	 * 而是采用concat（字符串化后连接）。
	 * 
	 * @return
	 */
	public Object sum() {
		// An empty array sums to null, not to zero.
		if (this.size() == 0) {
			return null;
		}

		final Object first = this.get(0);
		// Only the first element picks the method. [1,"2",null] goes to sumi and gives 3, because
		// "2" is parsed and the null is skipped. A first element that is null or not numeric, as
		// in ["a",1], leads to concat, which gives "a,1".
		if (first instanceof Integer) {
			return this.sumi();
		} else if (first instanceof Long) {
			return this.suml();
		} else if (first instanceof BigDecimal) {
			return this.sumd();
		} else {
			return this.concat(null);
		}
	}

	public String concat() {
		return this.concat(null);
	}

	public String concat(String seperator) {
		if (seperator == null) {
			seperator = Array.SEPERATOR;
		}

		final StringBuffer sb = new StringBuffer();
		int i = 0;
		for (final Object o : this) {
			// The separator goes before every element except the first, and nulls add nothing, so
			// [a,null,b] gives "a,,b".
			if (i++ > 0) {
				sb.append(seperator);
			}
			if (o != null) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	@SuppressWarnings( { "unchecked" })
	public Object max() {
		if (this.size() == 0) {
			return null;
		}
		// The first loop finds the first non-null element. If every element is null, c ends up
		// null and that is what gets returned.
		int i = 0;
		Comparable c = null;
		while (i < this.size()) {
			c = (Comparable<?>) this.get(i++);
			if (c != null) {
				break;
			}
		}
		while (i < this.size()) {
			final Comparable o = (Comparable<?>) this.get(i++);
			if (o == null) {
				continue;
			}
			// Every later non-null element is compared with the current maximum, so elements must
			// be mutually comparable. On ties the earlier element is kept.
			if (o.compareTo(c) > 0) {
				c = o;
			}
		}
		return c;
	}

	@SuppressWarnings( { "unchecked" })
	public Object min() {
		if (this.size() == 0) {
			return null;
		}
		int i = 0;
		Comparable c = null;
		while (i < this.size()) {
			c = (Comparable<?>) this.get(i++);
			if (c != null) {
				break;
			}
		}
		while (i < this.size()) {
			final Comparable o = (Comparable<?>) this.get(i++);
			if (o == null) {
				continue;
			}
			// Same scheme as max, with the comparison reversed.
			if (o.compareTo(c) < 0) {
				c = o;
			}
		}
		return c;
	}

	/**
	 * Counts only non-null elements: [a,null,b] gives 2.
	 */
	public int count() {
		if (this.size() == 0) {
			return 0;
		}

		int i = 0;

		for (final Object o : this) {
			if (o != null) {
				i++;
			}
		}

		return i;
	}

	public int count(final Object o) {
		if (this.size() == 0) {
			return 0;
		}

		int i = 0;

		for (final Object e : this) {
			// Null elements are skipped, so they never match, even when o is null.
			if (e == null) {
				continue;
			}
			if (e.equals(o)) {
				i++;
			}
		}

		return i;
	}

	/**
	 * transact-SQL的in运算符
	 * 
	 * @return true表示在，false表示不在。
	 */
	public boolean includes(final Collection<?> c) {
		// A null argument counts as included, and so does an empty collection.
		if (c == null) {
			return true;
		}
		for (final Object o : c) {
			if (!this.contains(o)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * transact-SQL的in运算符
	 * 
	 * @return true表示在，false表示不在。
	 */
	public boolean includes(final Object[] c) {
		if (c == null) {
			return true;
		}
		for (final Object o : c) {
			if (!this.contains(o)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * transact-SQL的any、some运算符
	 * 
	 * @return true表示存在，false表示不存在。
	 */
	public boolean exists(final Object o) {
		return this.contains(o);
	}

	/**
	 * Elements that are not BigDecimal are converted from their toString form; a non-numeric
	 * string throws NumberFormatException.
	 */
	private BigDecimal sumd() {
		BigDecimal sum = new BigDecimal(0);

		for (final Object o : this) {
			if (o instanceof BigDecimal) {
				sum = sum.add((BigDecimal) o);
			} else if (o == null) {
				continue;
			} else {
				sum = sum.add(new BigDecimal(o.toString()));
			}
		}
		return sum;
	}

	/**
	 * Non-Integer elements are parsed from their toString form. Integer overflow wraps silently:
	 * Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
	 */
	private int sumi() {
		int sum = 0;

		for (final Object o : this) {
			if (o instanceof Integer) {
				sum += ((Integer) o).intValue();
			} else if (o == null) {
				continue;
			} else {
				sum += Integer.parseInt(o.toString());
			}
		}
		return sum;
	}

	/**
	 * Same as sumi but with long arithmetic; non-numeric elements throw NumberFormatException.
	 */
	private long suml() {
		long sum = 0;

		for (final Object o : this) {
			if (o instanceof Long) {
				sum += ((Long) o).longValue();
			} else if (o == null) {
				continue;
			} else {
				sum += Long.parseLong(o.toString());
			}
		}
		return sum;
	}
}
