/*
 * Builds a KxDict straight from a c.Dict of two column arrays, with no server, and checks its
 * counts, names, lookups by position and by name, and that toString names every column.
 */
package com.elteren.ideas.experiment.kdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KxDictTest {

	@Test
	public void readsTheColumnsOfADictionary() {
		double[] price = { 185.64, 370.87, 161.5 };
		long[] size = { 100, 200, 50 };
		KxDict dict = new KxDict(new c.Dict(new String[] { "price", "size" }, new Object[] { price, size }));
		assertEquals(2, dict.getColumnCount());
		assertEquals(3, dict.getRowCount());
		assertEquals("size", dict.getColumnName(1));
		assertSame(price, dict.getColumnObject("price"));
		// Index 1 on both axes picks size's second value, 200, since column 1 is size as
		// getColumnName(1) shows.
		assertEquals(200L, dict.getValueAt(1, 1));
		String text = dict.toString();
		assertTrue(text, text.contains("Column:=price") && text.contains("Column:=size"));
	}
}
