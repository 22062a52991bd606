/*
 * Reversible encoding of a text under a key. encode XORs the text's UTF-8 bytes with the key's
 * bytes, repeating the key, and writes each result byte as two lowercase hex digits. decode parses
 * the pairs back and XORs again, which undoes the first XOR.
 */
package elvenor.util;

import java.io.UnsupportedEncodingException;

/** <p>描述: 配置文件中密码的可逆编码：UTF-8字节与密钥逐字节异或后写成十六进制 </p>
 */
public class Password {

    public static String encode(String text, String key) {
        byte[] b = xor(bytes(text), bytes(key));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // The & 0xff turns a negative byte into 00 to ff, so byte -1 is written as ff.
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    /** 不是十六进制的文本抛出NumberFormatException */
    public static String decode(String text, String key) {
        // Length / 2 rounds down, so a trailing single hex digit is ignored.
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            return new String(xor(b, bytes(key)), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] xor(byte[] b, byte[] key) {
        // An empty key leaves the bytes as they are.
        for (int i = 0; i < b.length && key.length > 0; i++) {
            b[i] ^= key[i % key.length];
        }
        return b;
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
