/*
 * Converts between epoch milliseconds, Joda DateTime values and strings, using the default time
 * zone and returning null for unusable input.
 */
package com.galdarel.zkyutils.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class DateUtils {
	public static String formatTimestamp(long millis) {
		Date date = new Date(millis);

		// Zero or negative millis gives null rather than a formatted epoch date.
		if (millis <= 0) {
			return null;
		}

		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static String formatDate(DateTime date) {
		if (date == null) {
			return null;
		}

		return date.toString("yyyy年MM月dd日");
	}

	public static DateTime parseDate(String date) {
		if (StringUtils.isBlank(date)) {
			return null;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The result is midnight of the parsed day in the default time zone, and input that
			// does not parse yields null.
			return new DateTime(sdf.parse(date));
		} catch (ParseException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
}
