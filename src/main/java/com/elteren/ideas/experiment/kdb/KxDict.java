/*
 * Gives name and index access to the columns of a c.Dict. The code treats dict.x as a String array
 * of column names and dict.y as an Object array with one value per column. The constructor builds
 * the name-to-index map that the name lookups use.
 */
package com.elteren.ideas.experiment.kdb;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class KxDict {
	
	private c.Dict dict;
	
	public KxDict(c.Dict dict) {
		this.dict = dict;
		map = new HashMap<String, Integer>();
		for (int i = 0; i < this.getColumnCount(); i++) {
			// If a name repeats, the later index overwrites the earlier one.
			map.put(this.getColumnName(i), i);
		}		
	}
	
	public int getRowCount() {
		 // Array.getLength also works on primitive arrays. The length of the first column is taken
		 // as the row count.
		 return Array.getLength(getColumnObject(0));
	}
	
	public int getColumnCount() {
		return ((String[]) dict.x).length;
	}
	
	//column name -> column index
	 public Map<String, Integer> map;

	//get object corresponding to the key
	public Object getColumnObject(String columnName) {
		// An unknown name gives a null index, which throws NullPointerException when unboxed.
		return getColumnObject(map.get(columnName));
	}
	public Object getColumnObject(int columnIndex) {
		return ((Object[]) dict.y)[columnIndex];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row index comes first here, the reverse of KxTable.getValueAt.
		return c.at(getColumnObject(columnIndex), rowIndex);
	}
	
	public String getColumnName(int columnIndex) {
		return ((String[]) dict.x)[columnIndex];
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Table rows:=" + getRowCount() + ", columns:=" + getColumnCount());
		sb.append("\n");		
		for (int i = 0; i < getColumnCount(); i++) {
			sb.append((i+1) + ", Column:=" + getColumnName(i) + ", getClass():=" + getColumnObject(i).getClass() + ", getSimpleName():=" + getColumnObject(i).getClass().getSimpleName());
			sb.append("\n");		
		}
		return sb.toString();
	}


}
