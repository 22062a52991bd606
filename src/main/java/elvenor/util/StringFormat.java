/*
 * Static helpers that append lines to files, format durations, 14-character time strings and KB
 * sizes, pull the digits out of text, and read little-endian ints and chars from streams or byte
 * arrays. They also turn zero-terminated byte buffers into strings. The methods share no state,
 * and only writeLineToFile is synchronized.
 */
package elvenor.util;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/** <p>描述: 字符格式转化工具包 </p>
 */
public class StringFormat {

    /** 同步将字符串写入到指定文件的一行中 */
    public static synchronized void writeLineToFile(String file, String lineString) {
        // Opens the file in append mode on each call and always ends the line with \n.
        // Synchronizing on the class keeps lines written by concurrent callers in this JVM from
        // interleaving. Write and close failures are ignored without notice.
        FileWriter fw = null;
        try {
            fw = new FileWriter(file, true);
            fw.write(lineString + "\n");// 注意分隔
            fw.flush();
        } catch (IOException ex) {
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     *
     * @return 返回格式：xx天xx小时xx分钟xx秒，为0时返回"未接"
     */
    public static String SecToHour(int Second) {
        if (Second == 0) {
            return "未接";
        }
        // Peels off units by repeated mod and divide. For example, 3725 s gives 5 s, leaving 62
        // min, which gives 2 min and 1 h with 0 days, so the result is 1小时2分钟5秒. Leading zero
        // units are dropped, but zero units in the middle are kept.
        int sec = Second % 60;//秒
        Second = Second / 60;
        int min = Second % 60; //分钟
        Second = Second / 60;
        int hour = Second % 24; //小时
        int day = Second / 24; //天
        if (day != 0) {
            return day + "天" + hour + "小时" + min + "分钟" + sec + "秒";
        } else {
            if (hour != 0) {
                return hour + "小时" + min + "分钟" + sec + "秒";
            } else {
                if (min != 0) {
                    return min + "分钟" + sec + "秒";
                } else {
                    return sec + "秒";
                }
            }

        }

    }

    /**
     *
     * @param num 14位数字串
     * @return 返回XXXX-XX-XX-XX:XX:XX格式，长度不符时返回"未知"
     */
    public static String NumToTime(String num) {
        String time = "未知";
        // Any other length, including empty, yields 未知. The 14 characters are cut into pieces of
        // 4, 2, 2, 2, 2 and 2 and joined with - and :, without checking that they are digits. A
        // null argument throws NullPointerException.
        if (num.length() == 14) {
            time = num.substring(0, 4) + "-" + num.substring(4, 6) + "-" + num.substring(6, 8) + "-" + num.substring(8, 10) + ":" + num.substring(10, 12) + ":" + num.substring(12, 14);
        }
        return time;
    }

    /**
     *
     * @param str 含数字的字符串
     * @return 字符串中所有数字字符拼接后的整数
     */
    public static int StringToInt(String str) {
        // Keeps only ASCII digits, so a1b2 gives 12. A string with no digits leaves s empty, and
        // Integer.valueOf then throws NumberFormatException; it also throws when the digits exceed
        // int range.
        String s = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                s = s + c;
            }
        }
        return Integer.valueOf(s);

    }

    /**
     *
     * @param kb 以KB计的大小
     * @return 返回XXMB
     */
    public static String KBToMB(int kb) {
        // Integer division truncates, so 1500 KB gives 1MB.
        return kb / 1024 + "MB";
    }

    /**
     * 从流中读取一个小端序的32位整数
     * @param in DataInputStream 对象
     * @return 整数
     * @throws IOException 当读取出现异常时抛出
     */
    public static int readIntLittleEndian(DataInputStream in) throws IOException {
        int accum = 0;
        for (int shiftBy = 0; shiftBy < 32; shiftBy += 8) {
            // Byte k is shifted left by 8k, so the bytes 01 02 00 00 give 0x0201 = 513. Masking
            // with 0xff stops negative bytes from sign-extending. readByte throws EOFException if
            // the stream ends early.
            accum |= (in.readByte() & 0xff) << shiftBy;
        }
        return accum;
    }

    /**
     * 从字节数组开头读取一个小端序的32位整数
     * @param in 字节数组
     * @return 整数
     */
    public static int readIntLittleEndian(byte[] in) throws IOException {
        int accum = 0;
        int shiftBy = 0;
        int i = 0;
        // Reads in[0] to in[3] only. A shorter array throws ArrayIndexOutOfBoundsException.
        while (shiftBy < 32) {
            accum |= (in[i] & 0xff) << shiftBy;
            shiftBy += 8;
            i++;
        }
        return accum;
    }

    /**
     * 从流中读取一个小端序的16位字符
     * @param in DataInputStream 对象
     * @return 字符
     * @throws IOException 当读取出现异常时抛出
     */
    public static char readCharLittleEndian(DataInputStream in) throws IOException {
        int low = in.readByte() & 0XFF;
        // The high byte is not masked, but the char cast keeps only the low 16 bits, so any
        // sign-extended bits are dropped.
        int high = in.readByte();
        return (char) ((high << 8) | low);
    }

    /**
     *
     * @return 返回当前系统时间xxxx-xx-xx
     *
     */
    public static String GetNowDate() {
        // Uses the default time zone and locale.
        Date date = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(date);

    }

    /**
     *
     * @param bt byte数字
     * @return 返回字符串数字
     */
    public static String ByteToNumber(byte[] bt) {
        String str = "";
        // Goes on only if the first byte lies in 48–64, a range that includes the ASCII digits. An
        // empty array throws ArrayIndexOutOfBoundsException. The loop rebuilds the string at each
        // step and ends with the bytes before the first zero byte, decoded with the default
        // charset and trimmed.
        if (bt[0] >= 48 && bt[0] <= 64) {

            for (int i = 0; i < bt.length && bt[i] != 0; i++) {
                str = new String(bt, 0, i + 1).trim();

            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * 将字节数组转换为一个字符串
     * @param bt 要转换的字节数组
     * @return 转换后的字符串
     */
    public static String ByteToString(byte[] bt) {
        String str = "";
        for (int i = 0; i < bt.length; i++) {

            // Stops at the first zero byte or at the last byte. The zero byte is included in the
            // decoded text and then removed by trim, which strips characters up to U+0020. An
            // empty array returns an empty string.
            if (bt[i] == 0 || i == bt.length - 1) {
                try {
                    str = new String(bt, 0, i + 1, "UTF-8").trim();
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(StringFormat.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            }
        }
        return str;



    }
}
