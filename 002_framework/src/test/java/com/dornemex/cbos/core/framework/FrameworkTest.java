/*
 * Tests EntityServiceImpl.save through a service that logs each hook it reaches. Also covers the
 * field map of AbstractDynaBObject and how Timestamp converts to and from java.sql.Timestamp,
 * including instants before the epoch.
 */
package com.dornemex.cbos.core.framework;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.dornemex.cbos.core.framework.cdt.Timestamp;
import com.dornemex.cbos.core.framework.impl.AbstractDynaBObject;
import com.dornemex.cbos.core.framework.impl.EntityServiceImpl;

public class FrameworkTest {

	static class Order extends AbstractDynaBObject {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Records each hook in calls; stored holds the ids inserted so far and exist answers from it,
	 * which turns a second save of the same order into an update.
	 */
	static class OrderService extends EntityServiceImpl<Order> {
		final Set<String> stored = new HashSet<String>();
		final List<String> calls = new ArrayList<String>();

		public boolean exist(String id) {
			return stored.contains(id);
		}

		public void validate(Order dyn) {
			calls.add("validate");
			if (dyn.get("amount") == null)
				throw new IllegalArgumentException("amount");
		}

		protected void presaveProcess(Order item) {
			calls.add("presave");
			// Assigns "o" plus the stored size plus one when no id is set, so the first order
			// saved into an empty store gets o1.
			if (item.getId() == null)
				item.setId("o" + (stored.size() + 1));
		}

		protected void update(Order dyn) {
			calls.add("update " + dyn.getId());
		}

		protected void insert(Order dyn) {
			calls.add("insert " + dyn.getId());
			stored.add(dyn.getId());
		}
	}

	@Test
	public void saveInsertsThenUpdates() {
		OrderService service = new OrderService();
		// A null item reaches none of the hooks.
		service.save(null);
		assertTrue(service.calls.isEmpty());

		Order order = new Order();
		order.put("amount", 3);
		service.save(order);
		service.save(order);
		// Validation runs before presave, and the choice between insert and update follows exist
		// on the id set by the first presave.
		assertEquals(List.of("validate", "presave", "insert o1", "validate", "presave", "update o1"), service.calls);
	}

	@Test
	public void invalidItemIsNotSaved() {
		OrderService service = new OrderService();
		try {
			service.save(new Order());
			fail();
		} catch (IllegalArgumentException e) {
			// Validation failed, so neither presave nor insert ran.
			assertEquals(List.of("validate"), service.calls);
		}
	}

	@Test
	public void dynaObjectKeepsFieldsIdAndTenant() {
		Order order = new Order();
		order.setId("a");
		order.setTenantId("t");
		order.put("name", "x");
		Order copy = new Order();
		copy.putAll(order);
		assertEquals("a", copy.getId());
		assertEquals("t", copy.getTenantId());
		assertEquals(java.util.Map.of("name", "x"), copy.extended());
		assertEquals(3, copy.toMap().size());
		assertEquals("x", copy.removeField("name"));
		assertFalse(copy.containsField("name"));
	}

	@Test
	public void timestampConversions() {
		java.sql.Timestamp sql = new java.sql.Timestamp(1500);
		// setNanos replaces the whole fractional second: 1 s plus 500000123 ns gives 1500000123
		// ns, and 1500 ms once truncated.
		sql.setNanos(500000123);
		Timestamp t = new Timestamp(sql);
		assertEquals(1500000123L, t.getNanoseconds());
		assertEquals(1500, t.getMilliseconds());
		assertEquals(sql, t.get());
		assertTrue(t.equals(sql));
		assertEquals(new Timestamp(1500).hashCode(), new Timestamp(sql.getTime()).hashCode());
		assertTrue(new Timestamp(1000).compareTo(t) < 0);
		assertEquals(sql.toString(), t.toString());
	}

	@Test
	public void timestampBeforeEpoch() {
		Timestamp t = new Timestamp(-1L);
		assertEquals(-1L, t.get().getTime());
		assertEquals(new java.sql.Timestamp(-1L).toString(), t.toString());
		assertEquals(-500L, new Timestamp(new java.sql.Timestamp(-500L)).getMilliseconds());

		// -2000000001 ns is -2000.000001 ms, which the getter floors to -2001 instead of
		// truncating to -2000.
		t.setNanoseconds(-2000000001L);
		assertEquals(-2001L, t.getMilliseconds());
		assertEquals(t.get().getTime(), t.getMilliseconds());
		assertEquals(new java.sql.Timestamp(-2001L).toString(), t.getTimestampString());
	}
}
