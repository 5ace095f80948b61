// Replacement for the copy of KX's class c that these files were written against: hands on to com.kx.c (com.kx:javakdb),
// giving q dates, times and datetimes back as java.sql.Date[], java.sql.Time[] and java.util.Date[], as those files read them.
package com.elteren.ideas.experiment.kdb;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

public class c extends com.kx.c {

	public c(String host, int port) throws KException, IOException {
		super(host, port);
	}

	/**
	 * Only k(String) converts; inherited k overloads still return java.time arrays, unlike KX's
	 * older class c.
	 */
	public Object k(String s) throws KException, IOException {
		return convert(super.k(s));
	}

	static Object convert(Object o) {
		if (o instanceof Flip) {
			convert(((Flip) o).y);
		} else if (o instanceof Dict) {
			((Dict) o).y = convert(((Dict) o).y);
		} else if (o != null && o.getClass() == Object[].class) {
			Object[] in = (Object[]) o;
			for (int i = 0; i < in.length; i++) {
				in[i] = convert(in[i]);
			}
		} else if (o instanceof LocalDate[]) {
			LocalDate[] in = (LocalDate[]) o;
			Date[] out = new Date[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = new Date(millis(in[i].atStartOfDay()));
			}
			return out;
		} else if (o instanceof LocalTime[]) {
			LocalTime[] in = (LocalTime[]) o;
			Time[] out = new Time[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = new Time(millis(in[i].atDate(LocalDate.ofEpochDay(0))));
			}
			return out;
		} else if (o instanceof LocalDateTime[]) {
			LocalDateTime[] in = (LocalDateTime[]) o;
			java.util.Date[] out = new java.util.Date[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = new java.util.Date(millis(in[i]));
			}
			return out;
		}
		return o;
	}

	static long millis(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
