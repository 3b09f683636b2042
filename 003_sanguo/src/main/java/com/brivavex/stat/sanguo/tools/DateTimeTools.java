/*
 * Formats Calendar or millisecond values into date strings and parses date strings back into epoch
 * milliseconds, using SimpleDateFormat with the default time zone and locale. Every formatting
 * path goes through dateTimeFormat, which returns null on any exception. Parsing returns 0 when
 * the text does not match the pattern. getDateList always returns null.
 */
package com.brivavex.stat.sanguo.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeTools {
	public static final String DATE_TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE_FORMAT_STR = "yyyy-MM-dd";
	
    public static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";

	public DateTimeTools() {

	}
	public static Calendar getCurrentDate() {
		return Calendar.getInstance();
	}
	/**
	 * 指定开始结束日期产生日期串，尚未实现
	 * 格式：2005-01-01 2005-02-02
	 * @param sDate
	 * @param eDate
	 * @return 始终为null
	 */
	public static List<String> getDateList(String sDate, String eDate) {
		return null;
	}
	/**
	 * @param cal 需要转换的日期
	 * @param datePattern 需要转换的日期格式
	 * @return 日期格式的字符串，转换异常时为null
	 */
	public static String dateTimeFormat(Calendar cal, String datePattern) {
		String dateInfo = null;
		try {
			// A fresh SimpleDateFormat per call avoids sharing a non-thread-safe instance. An
			// invalid pattern or a null cal throws inside the try and yields null.
			DateFormat dateFormat = new SimpleDateFormat(datePattern);
			//获取cal的指定日期
			Date date = new Date(cal.getTimeInMillis());
			//返回相应的日期字符串
			dateInfo = dateFormat.format(date);
		} catch (Exception ex) {
			return null;
		}
		return dateInfo;
	}
	/**
	 * 取当前日期
	 * @return dateString
	 */
	public static String getNowadayDate() {
		return dateTimeFormat(getCurrentDate(), DATE_FORMAT_STR);
	}

	/**
	 * 取当前日期和时间
	 * @return dateString
	 */
	public static String getNowadayDateTime() {
		return dateTimeFormat(getCurrentDate(), DATE_TIME_FORMAT_STR);
	}

	/**
     * 将字符串类型的时间转换成毫秒数，解析失败时返回0
     * @param datetime, format
     * @return datetimeLong
     */
    public static long tranDatetimeLong(String datetime, String format) {
        long datetimeLong = 0;
        Date date = null;

        try {
            // Surrounding whitespace is trimmed first. A null datetime throws
            // NullPointerException, which this catch does not handle. A result of 0 cannot be told
            // apart from a parse of the epoch itself.
            date = (new SimpleDateFormat(format)).parse(datetime.trim());
            datetimeLong = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return datetimeLong;
    }
    
    public static void main(String[] args)
    {
    	// These two calls give the first and last second of one day in the default zone, so their
    	// results differ by 86,399,000 ms.
    	System.out.println(tranDatetimeLong("2012-02-14 00:00:00", "yyyy-MM-dd HH:mm:ss"));
    	
    	System.out.println(tranDatetimeLong("2012-02-14 23:59:59", "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 将毫秒数时间按指定格式转换成字符串
     * @param time, format
     * @return dateString
     */
    public static String tranLongDatetime(long time, String format)
    {
        Calendar c = Calendar.getInstance();
        // The Calendar takes the default time zone, so the same millisecond value can format to
        // different text on machines set to different zones.
        c.setTimeInMillis(time);
        return dateTimeFormat(c, format);
    }


}
