/*
 * Formats a count of seconds as hours:minutes:seconds with zero-padded fields.
 */
package com.obnero.util;

public class TimeUtils {
	public static String format(int time) {
		int hour = time / 3600;
		int minute = (time % 3600) / 60;
		int second = time % 60;
		// Hours below 10 get a leading zero; for example, 3725 formats as "01:02:05".
		String str = (hour !=0 && hour > 9) ? hour + ":" : ("0" + hour+ ":");
		if (minute <10)
			str += "0" + minute + ":";
		else
			str += minute + ":";
		if ( second<10)
			str += "0" + second;
		else
			str += second;
		return str;
	}
	
	public static String format(String time) {
		// A string that is not a valid integer makes Integer.valueOf throw NumberFormatException.
		int tmp = Integer.valueOf(time);
		return format(tmp);
	}
}
