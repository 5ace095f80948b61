/*
 * Wraps a c.Flip, as built by ConMgr.select, as a table whose columns are the entries of flip.y
 * and whose names come from flip.x. A name-to-index map made in the constructor lets each
 * name-based method delegate to its index-based twin. The converters check each column's runtime
 * array class and turn char, Object, java.util.Date, java.sql.Date and java.sql.Time arrays into
 * String or long arrays. When the type does not match, they return null or the raw column. The
 * date-time strings all use the static formatterFullDateTime.
 */
package com.elteren.ideas.experiment.kdb;

import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxTable {
	
	public boolean debug = true;
	
	private c.Flip flip;
	
	public KxTable(c.Flip flip) {
		this.flip = flip;
		map = new HashMap<String, Integer>();
		for (int i = 0; i < this.getColumnCount(); i++) {
			// If a column name repeats, the last index is the one left in the map.
			map.put(this.getColumnName(i), i);
		}		
		
	}
	
	public int getRowCount() {
		 // Uses the first column's length through reflection, so primitive columns such as
		 // double[] work. A table with no columns throws ArrayIndexOutOfBoundsException.
		 return Array.getLength(flip.y[0]);
	}
	
	public int getColumnCount() {
		return flip.y.length;
	}
	
	//column name -> column index
	 public Map<String, Integer> map;

	//get object corresponding to the key
	public Object getColumnObject(String columnName) {
		return getColumnObject(map.get(columnName));
	}
	
	public String getColumnType(String columnName) {
		// An unknown name unboxes a null index and throws NullPointerException. The same holds for
		// every name-based overload below.
		return getColumnType(map.get(columnName));
	}
	
	public String getColumnType(int columnIndex) {
		// Returns the JVM array class name, for example "[D" for a double[] column or
		// "[Ljava.lang.String;" for a String[] column.
		return getColumnObject(columnIndex).getClass().getName();
	}
	
	public Object getColumnObject(int columnIndex) {
		return flip.y[columnIndex];
	}
	
	public Object getValueAt(int columnIndex, int rowIndex) {
		// The column index comes first, the reverse of KxDict.getValueAt(rowIndex, columnIndex).
		return c.at(flip.y[columnIndex], rowIndex);
	}
	
	public Object getValueAt(String column, int rowIndex) {
		return c.at(flip.y[map.get(column)], rowIndex);
	}

	
	public String getColumnName(int columnIndex) {
		return flip.x[columnIndex];
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Table rows:=" + getRowCount() + ", columns:=" + getColumnCount());
		sb.append("\n");		
		for (int i = 0; i < getColumnCount(); i++) {
			// Columns are numbered from 1 in this listing.
			sb.append((i+1) + ", Column:=" + getColumnName(i) + ", getClass():=" + getColumnObject(i).getClass() + ", getSimpleName():=" + getColumnObject(i).getClass().getSimpleName());
			sb.append("\n");		
		}
		return sb.toString();
	}
	
	
	
	public List<Double> getColumnAsDouble(String column) {
		List<Double> list = new ArrayList<Double>();
		
		for (int i = 0; i < getRowCount(); i++) {
			Object obj = getValueAt(column, i);
			if (obj != null) {
				// Each non-null value must be a Double, or ClassCastException is thrown. Nulls are
				// kept, so the list has one entry per row.
				list.add( (Double) obj);
			} else {
				list.add(null);
			}
		}
		return list;
	}
	
	public List<String> getColumnAsString(String column) {
		List<String> list = new ArrayList<String>();
		
		for (int i = 0; i < getRowCount(); i++) {
			Object obj = getValueAt(column, i);
			if (obj != null) {
				// Follows the same rule as getColumnAsDouble, with String values.
				list.add((String) obj);
			} else {
				list.add(null);
			}
		}
		return list;
	}
	
	public List<LocalDate> getColumnAsLocalDate(String column) {
		List<LocalDate> list = new ArrayList<LocalDate>();
		for (int i = 0; i < getRowCount(); i++) {
			Object obj = getValueAt(column, i);
			if (obj != null) {
				// Each non-null value must be a java.sql.Date, which toLocalDate turns into a
				// year, month and day.
				LocalDate ldt = ((java.sql.Date) obj).toLocalDate();
				list.add(ldt);
			} else {
				list.add(null);
			}
		}
		return list;
	}
	
    public Object getColumnCharAsString(String columnName) {
        return getColumnCharAsString(map.get(columnName));
    }
	
	public Object getColumnCharAsString(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		// "[C" is the class name of char[]. Each char becomes a one-character String, so {'a','b'}
		// gives {"a","b"}. Any other column is returned unchanged, which is why the return type is
		// Object.
		if (o.getClass().getName().startsWith("[C")) {
			char in[] = (char[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				char ch = in[i];
				out[i] = "" + ch;
			}
			return out;	
		} 

		return o;
		
    }
	
	public String[] getColumnObjectArrayAsString(String columnName) {
        return getColumnObjectArrayAsString(map.get(columnName));
    }
	
	public String[] getColumnObjectArrayAsString(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		// These startsWith checks use full array class names ending in ';', so each one matches
		// exactly one element type.
		if (o.getClass().getName().startsWith("[Ljava.lang.Object;")) {
			Object in[] = (Object[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				// Each char[] entry becomes one String, so {['a','b'], ['c']} gives {"ab", "c"}.
				// Entries of any other type stay null in the output.
				if (in[i].getClass().getName().startsWith("[C")) {
					char in_chars[] = (char[])in[i];
					String str = new String(in_chars);
					out[i] = str;
				}
			}
			return out;	
		} 

		// Returns null for columns that are not Object[].
		return null;
		
    }
	
	public String[] getColumnSqlDateArrayAsString(String columnName) {
        return getColumnSqlDateArrayAsString(map.get(columnName));
    }
	
	public String[] getColumnSqlDateArrayAsString(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Date;")) {
			Date in[] = (Date[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				// java.sql.Date.toString gives the yyyy-mm-dd form.
				out[i] = in[i].toString();
			}
			return out;	
		} 

		return null;
		
    }
	
	public String[] getColumnSqlTimeArrayAsString(String columnName) {
        return getColumnSqlTimeArrayAsString(map.get(columnName));
    }
	
	public String[] getColumnSqlTimeArrayAsString(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Time;")) {
			Time in[] = (Time[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				// java.sql.Time.toString gives hh:mm:ss, with no milliseconds.
				out[i] = in[i].toString();
			}
			return out;	
		} 

		return null;
		
    }
	
	/**
	 * A single static instance is shared by every table and by TestDirectKDBApi. The pattern runs
	 * from year down to milliseconds.
	 */
	public static SimpleDateFormat formatterFullDateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
	
	public String[] getColumnUtilDateArrayAsString(String columnName) {
        return getColumnUtilDateArrayAsString(map.get(columnName));
    }
	
	public String[] getColumnUtilDateArrayAsString(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		// Tries java.util.Date[], then java.sql.Date[], then java.sql.Time[]. All three use the
		// same pattern, so a Time column also prints a date part.
		if (o.getClass().getName().startsWith("[Ljava.util.Date;")) {
			java.util.Date in[] = (java.util.Date[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = formatterFullDateTime.format(in[i]);
			}
			return out;	
		} 
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Date;")) {
			Date in[] = (Date[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = formatterFullDateTime.format(in[i]);	
			}
			return out;	
		} 
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Time;")) {
			Time in[] = (Time[])o;
			String out[] = new String[in.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = formatterFullDateTime.format(in[i]);	
			}
			return out;	
		} 

		// Any other column type gives null, including java.sql.Timestamp[], whose class name does
		// not match the Time prefix.
		return null;
		
    }
	
	public long[] getColumnUtilDateArrayAsLong(String columnName) {
        return getColumnUtilDateArrayAsLong(map.get(columnName));
    }
	
	public long[] getColumnUtilDateArrayAsLong(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		
		if (o.getClass().getName().startsWith("[Ljava.util.Date;")) {
			java.util.Date in[] = (java.util.Date[])o;
			long out[] = new long[in.length];
			for (int i = 0; i < out.length; i++) {
				// getTime returns milliseconds since the epoch, so a value exactly one day after
				// it gives 86400000.
				out[i] = in[i].getTime();
			}
			return out;	
		} 
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Date;")) {
			Date in[] = (Date[])o;
			long out[] = new long[in.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = in[i].getTime();
			}
			return out;	
		} 
		
		if (o.getClass().getName().startsWith("[Ljava.sql.Time;")) {
			Time in[] = (Time[])o;
			long out[] = new long[in.length];
			for (int i = 0; i < out.length; i++) {
				out[i] = in[i].getTime();
			}
			return out;	
		} 

		// Returns null for any other column type, so callers must check the result before indexing
		// it.
		return null;
		
    }

}
