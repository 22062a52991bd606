/*
 * Date-string helpers on SimpleDateFormat; each call builds its own formatter. Formatters are
 * lenient by default, so out-of-range fields roll over instead of failing.
 */
package elvenor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** <p>描述: 日期字符串工具包 </p>
 */
public class StringUtil {

    /**
     * 日期格式转换，如("yyyy-MM-dd", "yyyyMMdd", "20150623")返回"2015-06-23"
     */
    public static String changeDateFormat(String toFormat, String fromFormat, String date) throws ParseException {
        Date d = new SimpleDateFormat(fromFormat).parse(date);
        return new SimpleDateFormat(toFormat).format(d);
    }

    /**
     * 比较两个日期：a早于b为负数，相同为0，晚于b为正数
     */
    public static int compare_date(String a, String b, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            // Both strings must parse with the same pattern before the Dates are compared.
            return df.parse(a).compareTo(df.parse(b));
        } catch (ParseException ex) {
            // A parse failure becomes an unchecked exception, so callers need no throws clause.
            throw new IllegalArgumentException("日期格式错误:" + a + "," + b, ex);
        }
    }

    /** 按格式返回当前时间 */
    public static String now(String format) {
        // Calendar.getInstance gives the current time in the default time zone.
        return now(format, Calendar.getInstance().getTime());
    }

    /** 按格式返回指定时间 */
    public static String now(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    /** 日期加一天 */
    public static String addDateOneDay(String date, String format) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Calendar c = Calendar.getInstance();
        c.setTime(df.parse(date));
        // Calendar.add carries into month and year, so 20151231 with yyyyMMdd gives 20160101.
        c.add(Calendar.DATE, 1);
        return df.format(c.getTime());
    }
}
