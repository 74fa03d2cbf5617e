package dorlario.dorlario.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * These formatters are shared static instances, and SimpleDateFormat keeps parse state, so use
 * them from one thread at a time.
 */
public class DateUtils {
    /**
     * 'Z' is matched as a literal letter, so parsing reads the timestamp as if it were in the
     * device's default zone.
     */
    public static final SimpleDateFormat isoFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault());
    public static final SimpleDateFormat displayFormat =
        new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat shortFormat =
        new SimpleDateFormat("dd/MM HH:mm");
    public static final SimpleDateFormat timeFormat =
        new SimpleDateFormat("HH:mm");

    public static String formatIsoForDisplay(String str){
        try{
            Date date = isoFormat.parse(str);
            Calendar calendar = Calendar.getInstance();
            // Shifts by the zone's offset at that date, DST included only while it is in effect.
            // In a zone at UTC+1 with one hour of DST savings the offset is 7,200,000 ms in
            // summer, so 10:00 in the string shows as 12:00, and 11:00 in winter.
            int offset = calendar.getTimeZone().getOffset(date.getTime());
            calendar.setTime(date);
            calendar.add(Calendar.MILLISECOND, offset);
            return displayFormat.format(calendar.getTime());
        } catch (ParseException e){
            // just use it as is then..
            return str;
        }
    }

    public static String formatDate(Date date){
        // Passes epoch millis, which Format accepts as a Number. A null date throws
        // NullPointerException.
        return displayFormat.format(date.getTime());
    }

    public static long parseIsoToMillis(String str){
        try{
            Date date = isoFormat.parse(str);
            Calendar calendar = Calendar.getInstance();
            int offset = calendar.getTimeZone().getOffset(date.getTime());
            calendar.setTime(date);
            calendar.add(Calendar.MILLISECOND, offset);
            return calendar.getTimeInMillis();
        } catch (ParseException e){
            // -1 marks a string that did not match isoFormat.
            return -1;
        }
    }
}
