/*
 * Static helpers for calendar-day differences, number formatting, splitting milliseconds into
 * days, hours, minutes and seconds, building duration text from RES formats, and a 2D segment
 * test. formatDuration builds on the toDays to toSeconds split, and formatCompact builds on
 * formatWithCommas. formatWithCommas reuses one static StringBuilder between calls.
 */
package com.zensarel.game.zombieage3.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.zensarel.game.fw.utils.TextUtils;

public class TimeUtils
{
	public static final float EPSILON = 0.0010f;

	/**
	 * Compares calendar days, taking the year into account: Dec 31 to Jan 1 gives 1.
	 */
	public static int daysBetween(long beginTime, long endTime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(beginTime);

		int day_1 = calendar.get(Calendar.DAY_OF_YEAR);
		int year_1 = calendar.get(Calendar.YEAR);

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(endTime);

		int day_2 = calendar.get(Calendar.DAY_OF_YEAR);
		int year_2 = calendar.get(Calendar.YEAR);

		// Each whole year between the two dates adds that year's length, 365 or 366, to the later
		// side. Example: day 365 of a 365-day year to day 1 of the next year gives 1 + 365 - 365 =
		// 1; reversed, the second loop yields -1.
		Calendar yearCalendar = Calendar.getInstance();
		yearCalendar.clear();
		for (int y = year_1; y < year_2; y++)
		{
			yearCalendar.set(Calendar.YEAR, y);
			day_2 += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		for (int y = year_2; y < year_1; y++)
		{
			yearCalendar.set(Calendar.YEAR, y);
			day_1 += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		return day_2 - day_1;
	}

	public static int daysBetweenStrings(String date_1,  String date_2) { 
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss"); 
		// Stays -1 when either string fails to parse; hh reads an hour from 1 to 12.
		int days = -1; 

		try { 
			Date first = df.parse(date_1); 
			Date second = df.parse(date_2);  
			days = daysBetween(first.getTime(), second.getTime()); 
		} 
		catch (Exception e) {} 

		return days; 
	} 
	
	private static StringBuilder cachedBuilder;

	public static String formatWithCommas(long num)
	{
		// Below 1000, negative numbers included, the plain digits come back unchanged.
		if (num < 1000)
		{
			return String.valueOf(num);
		}

		if (cachedBuilder == null)
		{
			cachedBuilder = new StringBuilder();
		}
		else
		{
			cachedBuilder.setLength(0);
		}

		char[] inputChars = String.valueOf(num).toCharArray();

		int length = inputChars.length;
		
		// Digits are copied from the right with a comma after every third and then reversed, so
		// 1234567 becomes "765,432,1" and then "1,234,567". The check j > 0 stops a leading comma
		// for six-digit numbers.
		for (int i = 1, j =  length- 1; j >= 0; ++i, --j)
		{
			cachedBuilder.append(inputChars[j]);

			if (i % 3 == 0 && j > 0)
			{
				cachedBuilder.append(",");
			}
		}

		return cachedBuilder.reverse().toString();
	}

	public static String formatCompact(int num)
	{
		if (num < 1000)
		{
			return String.valueOf(num);
		}

		// num / 1000 is integer division, so round leaves it unchanged. For 12345, numK is 12 and
		// remain is 3, which fill "%s.%dk"; once numK reaches 1000 the decimal is dropped.
		int numK = Math.round(num / 1000);

		int remain = Math.round((num % 1000) / 100);

		if (remain > 0 && numK < 1000)
		{
			return TextUtils.format("%s.%dk", formatWithCommas(numK), remain);
		}

		return TextUtils.format("%sk", formatWithCommas(numK));
	}

	public static int toDays(long millis)
	{
		return (int) ((millis / 1000 / 86400));
	}

	public static int toHours(long millis)
	{
		// The cast comes before % 24, so only the hour within its day remains; 90061000 ms gives 1
		// day, 1 h, 1 min, 1 s.
		return (int) (millis / 1000 / 3600) % 24;
	}

	public static int toMinutes(long millis)
	{
		return (int) (((millis / 1000) / 60) % 60);
	}

	public static int toSeconds(long millis)
	{
		return (int) ((millis / 1000) % 60);
	}

	public static String formatDuration(long millis)
	{
		int days = TimeUtils.toDays(millis);
		int hours = TimeUtils.toHours(millis);
		int minutes = TimeUtils.toMinutes(millis);
		int seconds = TimeUtils.toSeconds(millis);

		if (days > 0) // with days
		{
			// When days are shown, any leftover minutes or seconds round the hour up, carrying
			// into a new day at 24.
			if (minutes > 0 || seconds > 0)
			{
				if(++hours>= 24 ) {
					days++;
					hours = 0;
				}
				
			}
		}
		else if (hours > 0) // with hours
		{
			// When hours are shown, leftover seconds round the minute up. For example, 23 h 59 min
			// 1 s becomes 24 h, which is 1 day and 0 h, printed through time_format_7.
			if (seconds > 0)
			{
				if(++minutes >= 60) {
					minutes = 0;
					if(++hours >= 24) {
						days++;
						hours = 0;
					}
				}
			}
		}
		else if (minutes > 0)
		{
			if (seconds > 0)
			{
				return TextUtils.format(RES.time_format_2, minutes, seconds);
			}

			return TextUtils.format(RES.time_format_5, minutes);
		}
		else if(seconds > 0) {
			return TextUtils.format(RES.time_format_1, seconds);
		}
		
		if (days > 0)
		{
			if (hours > 0)
			{
				return TextUtils.format(RES.time_format_4, days, hours);
			}

			return TextUtils.format(RES.time_format_7, days);
		}

		if (hours > 0)
		{
			if (minutes > 0)
			{
				return TextUtils.format(RES.time_format_3, hours, minutes);
			}

			return TextUtils.format(RES.time_format_6, hours);
		}

		// Reached for durations under one second, for zero, and for negative input.
		return TextUtils.format(RES.time_format_1, 0);
	}

	public static boolean segmentsIntersect(float p0x, float p0y, float p1x, float p1y, float p2x, float p2y, float p3x, float p3y)
	{
		float c1x = p1x - p0x;
		float c2x = p3x - p2x;

		float c1y = p1y - p0y;
		float c2y = p3y - p2y;

		float d = c1x * c2y - c2x * c1y;

		// t is the position along p0→p1 and s the position along p2→p3, both as fractions of their
		// segment. For (0,0)-(2,2) against (0,2)-(2,0), d is -8 and s = t = 0.5. A zero d gives
		// Infinity or NaN here, but the checks below return before these values are used.
		float s = (c1x * (p0y - p2y) - c1y * (p0x - p2x)) / d;
		float t = (c2x * (p0y - p2y) - c2y * (p0x - p2x)) / d;

		// When all three cross products are under EPSILON the segments are collinear, and the
		// method returns true before any range check on s or t.
		if (Math.abs(c1x * c2y - c2x * c1y) < EPSILON && Math.abs(c1x * (p0y - p2y) - c1y * (p0x - p2x)) < EPSILON && Math.abs(c2x * (p0y - p2y) - c2y * (p0x - p2x)) < EPSILON)
		{
			return true;
		}

		if (Math.abs(d) < EPSILON)
		{
			return false;
		}

		// Both parameters within [0,1], ends included, means the segments meet.
		if (s < 0 || s > 1 || t < 0 || t > 1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static long millisToSeconds(long millis) {
		return millis / 1000;
	}
	
	public static long secondsBetween(long longBegin, long longEnd) {
		// The order of the arguments does not matter.
		return Math.abs(longEnd - longBegin) / 1000;
	}
	
	public static long secondsToMillis(int sec) {
		return sec * 1000;
	}
}
