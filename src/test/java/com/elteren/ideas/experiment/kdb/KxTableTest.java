/*
 * Loads taq and t1 once through ConMgr from the server Server starts, then checks KxTable's
 * conversions: dates, times and datetimes to text, epoch milliseconds and LocalDate, numbers,
 * symbols, single chars and char vectors, and null when a date getter meets a column of another
 * type.
 */
package com.elteren.ideas.experiment.kdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;

public class KxTableTest {

	static KxTable taq;
	static KxTable t1;

	@BeforeClass
	public static void select() throws Exception {
		Server.start();
		ConMgr manager = new ConMgr();
		int handle = manager.connect("localhost", 5000);
		taq = manager.select(handle, "select from taq");
		t1 = manager.select(handle, "select from t1");
		manager.close(handle);
	}

	static String format(long millis) {
		// Formatting with KxTable.formatterFullDateTime lets the millisecond getters be compared
		// with the same text the string getters produce.
		return KxTable.formatterFullDateTime.format(millis);
	}

	@Test
	public void convertsDatesTimesAndDatetimes() {
		assertEquals("2024-01-02", t1.getColumnSqlDateArrayAsString("date")[0]);
		assertEquals("09:30:00", t1.getColumnSqlTimeArrayAsString("time")[0]);
		assertEquals("2024.01.02 09:30:00.123", t1.getColumnUtilDateArrayAsString("tm")[0]);
		// A date column read as datetimes gives midnight of that day, and a time column gives that
		// time on 1970.01.01, as the c class converts them.
		assertEquals("2024.01.02 00:00:00.000", t1.getColumnUtilDateArrayAsString("date")[0]);
		assertEquals("1970.01.01 09:30:00.123", t1.getColumnUtilDateArrayAsString("time")[0]);
		assertEquals("2024.01.02 09:30:00.123", format(t1.getColumnUtilDateArrayAsLong("tm")[0]));
		assertEquals("2024.01.02 00:00:00.000", format(t1.getColumnUtilDateArrayAsLong("date")[0]));
		assertEquals("1970.01.01 16:00:00.500", format(t1.getColumnUtilDateArrayAsLong("time")[2]));
		assertEquals(LocalDate.of(2024, 1, 3), t1.getColumnAsLocalDate("date").get(3));
	}

	@Test
	public void convertsNumbersSymbolsCharsAndStrings() {
		assertEquals(Double.valueOf(370.87), taq.getColumnAsDouble("price").get(1));
		assertEquals("IBM", taq.getColumnAsString("sy").get(2));
		// ex is a char column, so its getter's result is cast to String[] with one letter per row.
		assertArrayEquals(new String[] { "N", "Q", "N", "Q", "N", "N", "Q" }, (String[]) taq.getColumnCharAsString("ex"));
		assertEquals("midday", t1.getColumnObjectArrayAsString("note")[1]);
	}

	@Test
	public void answersNullForAColumnOfAnotherType() {
		assertNull(taq.getColumnSqlDateArrayAsString("price"));
	}
}
