/*
 * Builds date and time formatters and turns epoch milliseconds into display strings, using the
 * default locale and time zone. Each factory returns a new SimpleDateFormat, so callers never
 * share one mutable formatter between threads.
 */
package com.melnovio.clean.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFormats {

	/** yyyy-MM-dd HH:mm:ss 24小时制 */
	public static SimpleDateFormat dateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/** yyyy-MM-dd */
	public static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	/** HH:mm 24小时制 */
	public static SimpleDateFormat timeFormat() {
		return new SimpleDateFormat("HH:mm");
	}
	
	/** hh:mm */
	public static SimpleDateFormat shortTimeFormat() {
		// Lower-case hh is the 12-hour clock (01 to 12) with no AM/PM marker; formatShortTime adds
		// the marker itself.
		return new SimpleDateFormat("hh:mm");
	}
	
	public static SimpleDateFormat monthDayTimeFormat(){
		return new SimpleDateFormat("MM-dd HH:mm");
	}

	public static String formatDate(long date) {
		return dateFormat().format(new Date(date));
	}

	public static String formatTime(long time) {
		return timeFormat().format(new Date(time));
	}
	
	public static String formatShortTime(long time) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		// The calendar uses the same default time zone as the formatter, so 13:05 gives "01:05 PM"
		// and 00:30 gives "12:30 AM".
		if(calendar.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM){
			return shortTimeFormat().format(new Date(time))+" AM";
		}
		else{
			return shortTimeFormat().format(new Date(time))+" PM";
		}
		
	}
	
	public static String formatMonthDayTime(long month){
		return monthDayTimeFormat().format(new Date(month));
	}

}
