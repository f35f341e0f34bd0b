/*
 * Formats a millisecond time as HH:mm:ss in the zone found for the ID ETC/GMT-8, rather than the
 * device zone.
 */
package tv.garvoza.professional.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeFormatter {
	public static String formatTime(long time){
		TimeZone tz = TimeZone.getTimeZone("ETC/GMT-8");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		return df.format(Long.valueOf(time));
	}

}
