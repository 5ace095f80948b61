/*
 * Runs one end-to-end check of ConMgr against a q server on localhost port 5000 when it is
 * constructed. It defines a server function and calls it to save the AAPL rows of taq as text,
 * then runs selects of growing size. Next it reads the tm, date and time columns of a five-row
 * select from t1 as milliseconds and closes the handle. Any failure propagates to main, which
 * prints the stack trace.
 */
package com.elteren.ideas.experiment.kdb;

import java.util.Arrays;

public class TestDirectKDBApi {
	
	public TestDirectKDBApi() throws Exception {
		kdbTest();
	}

	void kdbTest() throws Exception {
		
		System.out.println("Starting KDB test");		
	    ConMgr manager = new ConMgr();
		
		int handle = manager.connect("localhost", 5000);
		System.out.println("Handle:=" + handle);
		
		//--Save as text--
		//define a q function on the server, then call it to write the table as delimited text
		String function = "SaveTableDataAsText: {[path; table; delimiter] hsym[path] 0: delimiter 0: table}";
		manager.exec(handle, function);
		String qTable = "(select from taq where sy=`AAPL)";
		String path = "c:/temp/appl.csv";
		// The escaped quotes make the q argument the one-character string ",".
		String delimiter = "\",\"";
		// The path gets a leading backtick, giving SaveTableDataAsText[`c:/temp/appl.csv; (select
		// from taq where sy=`AAPL);","].
		manager.exec(handle, "SaveTableDataAsText[`" + path + "; " + qTable + ";" + delimiter + "]");

		System.out.println("Getting unkeyed table.");
		
		String q5 = "100#select from taq";
		// The returned tables are discarded; only exec's elapsed-time lines show the cost at each
		// size.
		manager.select(handle, q5);

		String q6 = "1000#select from taq";
        manager.select(handle, q6);

        String q7 = "10000#select from taq";
        manager.select(handle, q7);
		
		String q4 = "5#select from t1";
		KxTable kx4 = manager.select(handle, q4);
		    
		// Gets null if tm is not a date or time array, and Arrays.toString then prints "null".
		long tmValues[] = kx4.getColumnUtilDateArrayAsLong("tm");
		System.out.println(Arrays.toString(tmValues));		
		
		long dateValues[] = kx4.getColumnUtilDateArrayAsLong("date");
		System.out.println(Arrays.toString(dateValues));		
		// DateFormat.format accepts a Number and reads it as epoch milliseconds. A null dateValues
		// throws NullPointerException here.
		System.out.println("date'long, " + dateValues[0] + "=" + KxTable.formatterFullDateTime.format(dateValues[0]));
		
		long timeValues[] = kx4.getColumnUtilDateArrayAsLong("time");
		System.out.println(Arrays.toString(timeValues));		

		manager.close(handle);  
		
		System.out.println("Finishing KDB test");		
	}
	
	
	public static void main(String[] args) {
		try {
			new TestDirectKDBApi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
