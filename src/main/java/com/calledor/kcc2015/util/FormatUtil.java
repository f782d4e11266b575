/*
 * Formatting and checking helpers for strings, numbers and dates. Every date conversion goes
 * through the private parse, which returns null when the text does not fit the pattern. Callers
 * then return null or "" instead of throwing. Each call builds a new SimpleDateFormat with
 * Locale.KOREA. The one exception is the day-of-week name, whose locale follows
 * Constants.LANG_TYPE.
 */
package com.calledor.kcc2015.util;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import com.calledor.kcc2015.common.Constants;

public class FormatUtil
{
	/**
	 * The layout of date-time strings that the two-argument FormatDateConvertString, and therefore
	 * convertTodayDisplyDate, expects as input.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static boolean isNullorEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	// 인코딩을 지원하지 않으면 -1
	public static int getByteLength(String str, String charset)
	{
		try
		{
			// Returns -1 only when the charset name is unsupported; a null str is not handled
			// here.
			return str.getBytes(charset).length;
		}
		catch (UnsupportedEncodingException e)
		{
			return -1;
		}
	}

	public static boolean isEmailPattern(String email)
	{
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	// 휴대전화 번호 (010-1234-5678, 01012345678)
	public static boolean isPhoneNumber(String no)
	{
		// Each hyphen is optional on its own, so both 010-1234-5678 and 01012345678 pass, and so
		// does 010-12345678; the middle group may have 3 or 4 digits.
		return Pattern.matches("^01[016789]-?\\d{3,4}-?\\d{4}$", no);
	}

	// 1,234
	public static String toPriceFormat(double value)
	{
		// DecimalFormat rounds half-even with no decimals, so 1234.5 gives "1,234" and 1235.5
		// gives "1,236".
		return new DecimalFormat("#,##0").format(value);
	}

	// yyyy-MM-dd
	public static String getCurrentDate()
	{
		return FormatCalendarGetString(Calendar.getInstance(), "yyyy-MM-dd");
	}

	// "yyyy-MM-dd HH:mm:ss" → 오늘이면 "HH:mm", 아니면 "yyyy.MM.dd"
	public static String convertTodayDisplyDate(String date)
	{
		// The test is a plain prefix match against today's yyyy-MM-dd. An input whose date part is
		// today, with time 14:05:00, shows "14:05"; any other day shows year.month.day. Unparsable
		// input yields "".
		return FormatDateConvertString(date, date.startsWith(getCurrentDate()) ? "HH:mm" : "yyyy.MM.dd");
	}

	public static String FormatCalendarGetString(Calendar cal, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.KOREA).format(cal.getTime());
	}

	// 요일 (월 / Mon)
	public static String FormatCalendarGetDayOfWeek(Calendar cal)
	{
		Locale locale = Constants.LANG_TYPE == Constants.LANG_TYPE_EN ? Locale.ENGLISH : Locale.KOREAN;
		return new SimpleDateFormat("E", locale).format(cal.getTime());
	}

	// 형식이 맞지 않으면 null
	public static Calendar FormatStringGetCalendar(String date, String pattern)
	{
		Date d = parse(date, pattern);
		if (d == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal;
	}

	// "yyyy-MM-dd HH:mm:ss" 를 newPattern 으로
	public static String FormatDateConvertString(String date, String newPattern)
	{
		return FormatDateConvertString(date, DATE_TIME, newPattern);
	}

	// 형식이 맞지 않으면 ""
	public static String FormatDateConvertString(String date, String pattern, String newPattern)
	{
		Date d = parse(date, pattern);
		return d == null ? "" : new SimpleDateFormat(newPattern, Locale.KOREA).format(d);
	}

	private static Date parse(String date, String pattern)
	{
		try
		{
			// SimpleDateFormat is lenient by default and ignores text after the matched pattern,
			// so only input it cannot read from the start reaches the catch.
			return new SimpleDateFormat(pattern, Locale.KOREA).parse(date);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
