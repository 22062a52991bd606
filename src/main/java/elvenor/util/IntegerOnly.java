/*
 * Text document that lets an insertion through only if each of its characters is 0 to 9.
 */
package elvenor.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** <p>描述: 只能输入数字的文本框文档 </p>
 */
public class IntegerOnly extends PlainDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        for (int i = 0; i < str.length(); i++) {
            // One non-digit, as in pasting "12a", rejects the whole string.
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return;
            }
        }
        super.insertString(offs, str, a);
    }
}
