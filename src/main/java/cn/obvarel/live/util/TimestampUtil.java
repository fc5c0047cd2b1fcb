package cn.obvarel.live.util;

import cn.obvarel.live.LocaleHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper to build timestamped names.
 */
public final class TimestampUtil {

    /**
     * Build a name from a prefix, the current time formatted as yyyyMMddHHmmss and a suffix.
     *
     * @param prefix Prefix before the timestamp; null is treated as empty.
     * @param suffix Suffix after the timestamp.
     * @return prefix + timeStamp + suffix
     */
    public static String buildTimestampedName(String prefix, String suffix) {

        // Time is read from a Calendar in LocaleHolder.locale and formatted with the same locale,
        // always as 14 digits. For example, prefix "img_" and suffix ".png" give "img_" + 14
        // digits + ".png". A null suffix is appended as the text "null".
        Date now = Calendar.getInstance(LocaleHolder.locale).getTime();

        if (prefix == null) prefix = "";

        // Use SimpleDateFormat with LocaleHolder.locale to format timestamp
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", LocaleHolder.locale).format(now) + suffix;
    }

}
