/*
 * Formats and parses date strings with SimpleDateFormat in a few fixed patterns, creating a fresh
 * formatter on every call so no formatter state is shared between threads. The String-taking
 * getters convert between patterns. On null or unparsable input they log and return a fallback of
 * an empty string or 0 instead of throwing, and formatEndateToChStrDate returns its input
 * unchanged. getWeek(String) is the only parser that turns leniency off.
 */
package com.calbetor.sunhome.vendor.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date格式化的帮助类
 *
 */
public class DateUtil {
	private static final String TIME_ONLY_FORMAT_STRING = "HH:mm:ss";
	private static final String DATE_ONLY_FORMAT_STRING = "yyyy-MM-dd";
	private static final String SIMPLE_DATE_FORMAT_STRING ="yyyy-MM-dd HH:mm";
	private static final String FANFOU_DATE_FORMAT_STRING ="EEE MMM dd HH:mm:ss Z yyyy";
	private static final String FILENAME_DATE_FORMAT_STRING = "yyyy_MM_dd_HH_mm_ss";

	/**
	 * 将Date格式化成"yyyy-MM-dd HH:mm"
	 * 
	 * @param time
	 * @return
	 */
	public static String dateToString(Date time) {
		return dateToString(time, SIMPLE_DATE_FORMAT_STRING);
	}

	/**
	 * 按照"yyyy_MM_dd_HH_mm_ss"格式化日期
	 */
	public static String formatDateFileName(Date time){
	    return dateToString(time, FILENAME_DATE_FORMAT_STRING);
	}
	
	/**
	 * 根据指定格式，将Date格式化
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static String dateToString(Date time, String format) {
		// Uses the default locale, so names from patterns like EEE or MMM follow the device
		// language. Only formatEndateToChStrDate pins a locale.
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		return formatter.format(time);
	}


	/**
	 * 根据时间获取当前是星期几
	 * 
	 * @return
	 */
	public static String getWeek(Date date) {

		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// that starts with Sunday. Monday (2) gives index 1.
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}

		return weeks[week_index];
	}

	public static String getWeek(String strDate) {
		String sWeek = "";
		if (strDate != null) {
			// 转换为年月日
			Log.i("sunhome", "the date is not null");
			SimpleDateFormat format = new SimpleDateFormat(DATE_ONLY_FORMAT_STRING);
			Date date = null;
			try {
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over. The exception leaves sWeek empty.
				format.setLenient(false);
				date = format.parse(strDate);
				sWeek = getWeek(date);
			} catch (ParseException e) {
				Log.i("sunhome", "errore" + e.getMessage());
			}
		} else {
			Log.i("sunhome", "the date is null");
		}

		return sWeek;
	}

	public static String getDay(String strDate) {
		String day = "";
		if (strDate != null) {
			// 转换为年月日
			Log.i("sunhome", "the date is not null");

			SimpleDateFormat chsdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format = new SimpleDateFormat(DATE_ONLY_FORMAT_STRING);
			try {
				// The input must hold the full yyyy-MM-dd HH:mm:ss text. A bare date fails to
				// parse, and the method returns an empty string.
				Date ddate = chsdf.parse(strDate);
				day = format.format(ddate);
			} catch (ParseException e) {
				Log.i("sunhome", "errore" + e.getMessage());
			}
		} else {
			Log.i("sunhome", "the date is null");
		}
		return day;
	}

	public static String getHour(String strDate) {
		String hour = "";
		if (strDate != null) {
			// 转换为时分
			Log.i("sunhome", "the date is not null");

			SimpleDateFormat chsdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			try {
				Date ddate = chsdf.parse(strDate);
				// Keeps only the hour and minute of the parsed timestamp, so a time part of
				// 13:05:59 gives 13:05.
				hour = format.format(ddate);
			} catch (ParseException e) {
				Log.i("sunhome", "errore" + e.getMessage());
			}
		} else {
			Log.i("sunhome", "the date is null");
		}
		return hour;
	}


	public static int getHourTime(String strDate) {
		// The 0 fallback is also what midnight input yields.
		int hourTime = 0;
		if (strDate != null) {
			Log.i("sunhome", "the date is not null");

			SimpleDateFormat chsdf = new SimpleDateFormat(
					"HH:mm");
			// 指定取得小时
			SimpleDateFormat format = new SimpleDateFormat(
					"HH");
			try {
				Date ddate = chsdf.parse(strDate);
				// Formats the parsed time back with HH and parses that text, so "09:30" gives 9.
				hourTime = Integer.parseInt(format.format(ddate));
			} catch (ParseException e) {
				Log.i("sunhome", "errore" + e.getMessage());
			}
		} else {
			Log.i("sunhome", "the date is null");
		}

		return hourTime;
	}

	public static int getMinuteTime(String strDate) {

		int minuteTime = 0;
		if (strDate != null) {
			Log.i("sunhome", "the date is not null");

			SimpleDateFormat chsdf = new SimpleDateFormat(
					"HH:mm");
			// 指定取得分钟
			SimpleDateFormat format = new SimpleDateFormat(
					"mm");
			try {
				Date ddate = chsdf.parse(strDate);
				// Same approach as getHourTime but with mm, so "09:30" gives 30.
				minuteTime = Integer.parseInt(format.format(ddate));
			} catch (ParseException e) {
				Log.i("sunhome", "errore" + e.getMessage());
			}
		} else {
			Log.i("sunhome", "the date is null");
		}

		return minuteTime;
	}


	public static String formatEndateToChStrDate(String endate) {
		Date ddate;
		try {
			//"Feb 12, 2015 3:11:03 AM"
			SimpleDateFormat ensdf = new SimpleDateFormat(
					"MMM d, yyyy h:m:s a", Locale.ENGLISH);
			SimpleDateFormat chsdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Parses text like the sample above using English month and AM/PM names. On
			// ParseException, endate is returned unchanged.
			ddate = ensdf.parse(endate);
			endate = chsdf.format(ddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return endate;
	}

	
    /**比较两个格式为"yyyy-MM-dd"的日期
     * @param before
     * @param affter
     * @return affter不早于before时为true；否则或时间非法时为false
     */
    public static Boolean compareDate(String before, String affter)
    {
        // This formatter keeps the default lenient mode, so out-of-range fields roll over instead
        // of failing. Only unparsable text reaches the final false.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" ); // DateFormat中格式化指定日期的方法为format()
        try
        {
            Date dateBefore = sdf.parse(before);           //将字符串以 这种格式 转型成date
            Date dateAffter = sdf.parse(affter);
            if (dateAffter.before(dateBefore)) //如果初始时间before在结束时间after后，返回false
            {
                //错误
                return false;
            } 
            else
            {
                //正确
				return true;
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
}
