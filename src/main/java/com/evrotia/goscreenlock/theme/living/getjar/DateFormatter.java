/*
 * Formats a date through a pattern of repeated letters. The public method wraps the Date in a
 * GregorianCalendar, and the private loop replaces each run of a known letter with calendar text
 * while quoted sections are copied literally. Weekday names come from the app's week and
 * week_short string arrays, month names from DateUtils, and numbers are zero-padded to the run
 * length.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateFormatter {
	private static final String[] sAmPmStrings = new String[] {
		"AM", "PM"
	};
	private static final Object sLocaleLock = new Object();
	
	public static final CharSequence format(final CharSequence inFormat,
            final Date inDate, Context context) {
		Calendar c = new GregorianCalendar();
		c.setTime(inDate);
		return format(inFormat, c, context);
	}

	private static CharSequence format(final CharSequence inFormat, final Calendar c, Context context) {

		String out;
		SpannableStringBuilder s = new SpannableStringBuilder(inFormat);
		int count, i, value;

		int len = inFormat.length();
		// i moves past each replaced piece by the length of its output. len is refreshed after
		// every edit because the builder grows or shrinks in place.
		for (i = 0; i < len; i += count) {
			count = 1;
			char ch = s.charAt(i);
			if (ch == '\'') {
				// skipQuoted removes the quote marks and returns the count of literal characters
				// left, so the loop jumps over them unchanged.
				count = skipQuoted(s, i, len);
				len = s.length();
				continue;
			}
			// count becomes the run length, e.g. yyyy gives 4 and d gives 1. Letters without a
			// case fall through with out null and stay as they are.
			while (i + count < len && s.charAt(i + count) == ch) {
				count++;
			}

			out = null;
			switch (ch) {
			case 'a':
			case 'A':
				out = sAmPmStrings[c.get(Calendar.AM_PM)];
				break;
			case 'd':
				out = padNumber(c.get(Calendar.DATE), count);
				break;
			case 'E':				
				value = c.get(Calendar.DAY_OF_WEEK);
				
				if (count < 4) {
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one. E to EEE give
					// the short name; EEEE or longer gives the full name.
					out = context.getResources().getStringArray(R.array.week_short)[value-1];
				} else {
					out = context.getResources().getStringArray(R.array.week)[value-1];
				}
				break;
			case 'h': // 1-12
				int hour = c.get(Calendar.HOUR);
				// Calendar.HOUR is 0 at noon and midnight, which is shown as 12 on a 12-hour
				// clock.
				if (hour == 0)
					hour = 12;
				out = padNumber(hour, count);
				break;
			case 'k': // 0-23
				out = padNumber(c.get(Calendar.HOUR_OF_DAY), count);
				break;
			case 'm':
				out = padNumber(c.get(Calendar.MINUTE), count);
				break;
			case 'M':
				value = c.get(Calendar.MONTH);
				// MMMM gives the long month name and MMM the medium one; M or MM give the number,
				// e.g. March as 3 or 03.
				if (count >= 4) {
					out = DateUtils.getMonthString(value, DateUtils.LENGTH_LONG);
				} else if (count == 3) {
					out = DateUtils.getMonthString(value, DateUtils.LENGTH_MEDIUM);
				} else {
					// Calendar.JANUARY == 0, so add 1 to month.
					value += 1;
					out = padNumber(value, count);
				}
				break;
			case 's':
				out = padNumber(c.get(Calendar.SECOND), count);
				break;
			case 'y':
				value = c.get(Calendar.YEAR);
				// y and yy both keep only the last two digits, padded, e.g. a year value of 1905
				// gives 05. Three or more letters give the full year.
				if (count <= 2) {
					value %= 100;
					out = padNumber(value, 2); // clamp at 2 digits
				} else {
					out = String.valueOf(value);
				}
				break;
			case 'z':
				TimeZone tz = c.getTimeZone();
				if (count < 2) {
					// A single z gives the numeric offset including daylight time. For example,
					// 19800000 ms becomes 19800 s, which is 5 hours and 30 minutes, printed as
					// +0530.
					final int raw = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
					
					int m = raw / 1000;
					StringBuilder times = new StringBuilder();
					boolean negative = m < 0;
					if (negative) {
						times.insert(0, "-");
						m = -m;
					} else {
						times.insert(0, "+");
					}
					final int hours = m / 3600;
					final int minutes = (m % 3600) / 60;
					times.append(padNumber(hours, 2)).append(padNumber(minutes, 2));
					out = times.toString();
				} else {
					value = c.get(Calendar.DST_OFFSET);
					// zz or longer gives the zone's short display name, in its daylight form when
					// a DST offset is in effect.
					out = tz.getDisplayName(value != 0, TimeZone.SHORT);
				}
				break;
			default:
				break;
			}

			// count is reset to the output length so the next step starts right after the inserted
			// text, not inside it.
			if (out != null) {
				s.replace(i, i + count, out);
				len = s.length();
				count = out.length();
			}
		}

		// A Spanned input keeps its spans in the returned SpannedString; otherwise a plain String
		// is returned.
		if (inFormat instanceof Spanned)
			return new SpannedString(s);
		else
			return s.toString();
	}

	/**
	 * Removes the opening quote at start and returns how many literal characters follow it,
	 * turning doubled quotes into single ones. Two adjacent quotes '' become one quote with count
	 * 1. For 'at' the text becomes at and 2 is returned, and a missing closing quote keeps
	 * everything to the end as literal.
	 */
	private static final int skipQuoted(SpannableStringBuilder s, int start, int max) {
		if (start + 1 < max && s.charAt(start + 1) == '\'') {
			s.delete(start, start+1);
			return 1;
		}
		
		int currentCount = 0;  
		
		s.delete(start, start+1);
		max -= 1;
		
		while (start < max) {
			char ch = s.charAt(start);
			if (ch == '\'') {
				// Inside a quoted section a doubled quote is kept as one literal quote; a single
				// quote closes the section.
				if (start+1 < max && s.charAt(start+1) == '\'') {
					s.delete(start, start+1);
					max -= 1;
					currentCount += 1;
				} else {
					s.delete(start, start+1);
					return currentCount;
				}
			} else
				currentCount += 1;
			
			start += 1;
		}
		return currentCount;
	}

	private static final String padNumber(int number, final int padLength) {
		String numberText;
		numberText = String.valueOf(number);
		int estimateLength = numberText.length();
		// Shorter numbers are right-aligned in a zero-filled array, e.g. 7 with length 2 gives 07.
		// Longer numbers are returned whole and never cut.
		if (estimateLength < padLength) {
			char[] chars = new char[padLength];
			for (int i = 0; i < padLength; i++) {
				chars[i] = '0';
			}
			
			numberText.getChars(0, numberText.length(), chars, padLength - numberText.length());
			return new String(chars);
		}
		return numberText;
	}

}
