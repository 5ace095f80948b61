/*
 * Keeps a registry of direct KDB connections keyed by integer handles and runs q queries through
 * them. connect opens a ConnectorDirect, stores it in the shared mapHandles map and returns its
 * handle. exec, select and close each look the handle up under a lock on that map before using the
 * connector, so connect must succeed first. select wraps a c.Flip result from exec in a KxTable.
 */
package com.elteren.ideas.experiment.kdb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConMgr {
	
	/**
	 * The map is public, so other code can read or change it; the methods here synchronize on this
	 * object for each lookup.
	 */
	public Map<Integer, ConnectorDirect> mapHandles;  
	
	public boolean debug;

	public ConMgr() throws Exception {
		
		mapHandles = new ConcurrentHashMap<Integer, ConnectorDirect>() ;
		
		// Turns on exec's elapsed-time print for every new manager.
		debug = true;
		
	}
	
	public int connect(String host, String port) throws Exception
	{
		// A non-numeric port throws NumberFormatException; "5000" becomes 5000.
		int portInt = Integer.parseInt(port);
		return connect (host, portInt);
	}
	
	public int connect(String host, int port) throws Exception
	{
		System.out.println("Connecting to KDB " + host + ":" + port);
		
		ConnectorDirect connector = new ConnectorDirect();
		
		// The connection opens before a handle is assigned, so a failing open leaves the map
		// unchanged.
		connector.open(host, port);
		
		int handle = -1;
		
		// Reading the size and putting the entry share one lock, so two concurrent connects cannot
		// get the same number. Because close leaves entries in the map, handles issued here run 1,
		// 2, 3 in connect order.
		synchronized (mapHandles) {
			handle = mapHandles.size() + 1;
			mapHandles.put(handle, connector);
		}
		
		System.out.println("Connection is established, handle:=" + handle);
	
		return handle;
	}
	
	public Object exec(int handle, String q) throws Exception
	{

		ConnectorDirect connector = null;
		
		synchronized (mapHandles) {
			if (!mapHandles.containsKey(handle)) {
				throw new Exception("Can't find handle:=" + handle)  ;  			
			} else {
				connector = mapHandles.get(handle);
			}
		}
		
		
		long lbeg = System.currentTimeMillis(); 
		// The timing covers only the remote call, not the handle lookup.
		Object obj = connector.get().k(q);
		
		if (debug) {
			long elapsed = System.currentTimeMillis() - lbeg; 
			// Milliseconds are divided by 1000.0, so 1500 ms prints as 1.5 seconds.
			System.out.println("exec() elapsed " +  (elapsed / 1000.0) + " seconds.");
		}

		return obj;
	}
	
	public KxTable select(int handle, String q) throws Exception 
	{
		Object obj = exec(handle, q);
	    
		KxTable table = null;
		
		if (obj != null) {	     
		      if (obj instanceof c.Flip) {
		    	  table = new KxTable( (c.Flip)obj); 		    	  
		      }	
		}
		
		// Returns null when the result is null or is not a c.Flip.
		return table;
	}
	
	public void close(int handle) throws Exception 
	{
		
		ConnectorDirect connector = null;
		
		synchronized (mapHandles) {
			if (!mapHandles.containsKey(handle)) {
				throw new Exception("Can't find handle:=" + handle)  ;  			
			} else {
				connector = mapHandles.get(handle);
			}
		}
		
		// The entry stays in mapHandles after the connector is closed.
		connector.close();
		
		System.out.println("Connection is closed, handle:=" + handle);
		
	}
	
	

	public static void main(String[] args) {
		try {
			new ConMgr();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
