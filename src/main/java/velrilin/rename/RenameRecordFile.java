/*
 * Renames one day's recorded wav files using the index in that day's .utb file. renameFile skips a
 * 52-byte header, then reads fixed-size records in a loop. It builds each new name from the
 * record's time, second number, first number and wav number, renames the file and logs the result
 * to log.txt. The loop ends only when a read throws IOException; that catch writes the mark file
 * and shows the success and failure counts.
 */
package velrilin.rename;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import elvenor.util.StringFormat;

public class RenameRecordFile {
	public final static String MARKFILENAME = "mark";

	public static void renameFile(String path, String date) {
		int boxId = 0;
		int boxIdB = 0;
		int userPathEnd = 0;
		int messageTimeCounter = 0;

		byte dataBeginBytes[] = new byte[16];
		byte dtmfIdBytes[] = new byte[20];
		byte dtmfIdBBytes[] = new byte[20];
		String dataBegin;
		String dtmfId;
		String dtmfIdB;

		FileWriter logWriter = null;
		FileWriter markWriter = null;
		DataInputStream in = null;
		FileInputStream fin = null;
		int failCount = 0;
		int successCount = 0;
		try {
			// For path "/rec" and date "d1" this opens /rec/d1/d1.utb; if it is missing, nothing
			// is renamed, logged or marked.
			fin = new FileInputStream(path + "/" + date + "/" + date + ".utb");
			in = new DataInputStream(fin);

			try {
				for (int i = 0; i < 52; i++) {
					in.read();// 开头52个字节的空文件头
				}
				// 逐条读取记录，直到读取出错（文件结尾）为止
				while (true) {

					in.read(dataBeginBytes);// 时间条号
					dataBegin = StringFormat.ByteToNumber(dataBeginBytes);

					boxId = StringFormat.readIntLittleEndian(in);// 盒子号
					boxIdB = StringFormat.readIntLittleEndian(in);
					in.read(dtmfIdBytes);// 呼叫号码
					dtmfId = StringFormat.ByteToString(dtmfIdBytes);
					in.read(dtmfIdBBytes);// 被叫号码
					dtmfIdB = StringFormat.ByteToString(dtmfIdBBytes);
					userPathEnd = StringFormat.readIntLittleEndian(in);// 与同名wav的数值一一对应
					messageTimeCounter = StringFormat.readIntLittleEndian(in);// 这条录音的交换机数据流流水号
					// Each record is 16 + 4 + 4 + 20 + 20 + 4 + 4 + 12 = 84 bytes, so these skips
					// keep the next read aligned to the start of the next record.
					for (int i = 0; i < 12; i++) {
						in.read();// 结尾12个字节的空文件头
					}
					String oldfilename = path + "/" + date + "/" + userPathEnd + ".wav";
					// The second number comes before the first, so 7.wav becomes
					// time_numberB_numberA_7.wav, the name DataTable looks for once the mark exists.
					String newfilename = path + "/" + date + "/" + dataBegin + "_" + dtmfIdB + "_" + dtmfId + "_"
							+ userPathEnd + ".wav";
					File oldfile = new File(oldfilename);
					File newfile = new File(newfilename);
					String log = path + "/" + date + "/" + "log.txt";

					// One writer serves the whole day; finally closes it.
					if (logWriter == null) {
						logWriter = new FileWriter(log, true);
					}

					// Skipped records count as neither success nor failure, so rerunning a day
					// leaves renamed files alone and ignores wavs that were never recorded.
					if (newfile.isFile() || !oldfile.isFile()) {
						continue;
					}
					if (oldfile.renameTo(newfile)) {
						successCount++;
						logWriter.write(oldfilename + "修改成功" + newfilename + "\r\n");
						logWriter.flush();
					} else {
						failCount++;
						logWriter.write(oldfilename + "修改失败" + newfilename + "\r\n");
						logWriter.flush();
					}
				}
			} catch (IOException ex) {
				try {
					// Written without append, so each completed run replaces any earlier mark.
					markWriter = new FileWriter(path + "/" + date + "/" + MARKFILENAME);
					markWriter.write("修改完毕");
					markWriter.flush();
					markWriter.close();
					JOptionPane.showMessageDialog(null, successCount + "条修改成功！\n" + failCount + "条修改失败！");
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException ex) {
		} finally {
			try {
				if (markWriter != null) {
					markWriter.close();
				}
				if (logWriter != null) {
					logWriter.close();
				}
				if (in != null) {
					in.close();
				}
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
