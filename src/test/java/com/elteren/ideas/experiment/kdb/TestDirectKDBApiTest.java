/*
 * Runs TestDirectKDBApi's constructor against the server Server starts, deleting any earlier
 * appl.csv first so the file read is the new one, then checks its header names six columns and
 * three rows follow, each with AAPL third.
 */
package com.elteren.ideas.experiment.kdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

public class TestDirectKDBApiTest {

	@Test
	public void savesTheAaplRowsAsText() throws Exception {
		Server.start();
		Path path = Paths.get("c:/temp/appl.csv");
		Files.deleteIfExists(path);
		new TestDirectKDBApi();
		List<String> lines = Files.readAllLines(path);
		assertEquals("date,time,sy,price,size,ex", lines.get(0));
		assertEquals(4, lines.size());
		for (String line : lines.subList(1, lines.size())) {
			assertTrue(line, line.split(",")[2].equals("AAPL"));
		}
	}
}
