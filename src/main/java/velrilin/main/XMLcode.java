/*
 * Saves a list of objects as an XMLEncoder document and loads them back in the same order. Loading
 * a missing file first creates an empty document there and returns an empty list.
 */
package velrilin.main;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLcode {

    //用来把数组写到文件中
    public static void writeDocumentToFile(ArrayList list, String xmlFilePos) {
        //用来把文件写成字节流的方式
        OutputStream out = null;
        try {
            // The stream replaces any earlier file at this path; if the path cannot be opened, the
            // error is logged and nothing is written.
            out = new FileOutputStream(new File(xmlFilePos));
        } catch (FileNotFoundException ex) {
            // Nothing can be written there.
            Logger.getLogger(XMLcode.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        XMLEncoder encoder = new XMLEncoder(out);
        //把数组中的每一个类都写到xml文档中
        for (int i = 0; i < list.size(); i++) {
            // Each element becomes its own top-level object, which lets the loader read them back
            // one readObject call at a time.
            encoder.writeObject(list.get(i));
        }
        //关闭文件
        encoder.close();
        try {
            //关闭流
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(XMLcode.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //这对应的是从xml文档中加载到数组中
    public static ArrayList loadMemberFromFile(String xmlFilePos) {
        InputStream is = null;
        ArrayList retval = new ArrayList();
        Object p;
        try {
            is = new FileInputStream(new File(xmlFilePos));
            XMLDecoder decoder = new XMLDecoder(is);
            try {
                // XMLDecoder signals that no objects remain by throwing
                // ArrayIndexOutOfBoundsException, so the catch below ends the loop rather than
                // reporting an error.
                while ((p = decoder.readObject()) != null) {
                    retval.add(p);
                }
            } catch (ArrayIndexOutOfBoundsException e) { //读到文件末尾
            }
            decoder.close();
        } catch (FileNotFoundException ex) {
            writeDocumentToFile(new ArrayList(), xmlFilePos);
            return retval;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(XMLcode.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return retval;
    }
}
