/*
 * Shows FTP progress as lines of read-only text in a fixed 600x400 window centred on the screen.
 * The window starts hidden; callers append or clear lines and make it visible when a download
 * begins.
 */
package velrilin.ftp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class FTPStatusFrame extends JFrame {
	TextArea textarea = new TextArea("", 10, 10);
	public FTPStatusFrame() {
		this.setLayout(new BorderLayout());
		this.setTitle("FTP状态");
		this.setSize(600, 400);
		this.setResizable(false);
		Init();
		
		Dimension displaySize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();

		// The size is capped at the screen size before centring, so on a smaller screen the
		// offsets come out as zero rather than negative.
		if (frameSize.width > displaySize.width)
			frameSize.width = displaySize.width;
		if (frameSize.height > displaySize.height)
			frameSize.height = displaySize.height;

		this.setLocation((displaySize.width - frameSize.width) / 2,
				(displaySize.height - frameSize.height) / 2);
		this.setVisible(false);
	}

	public void Init() {
		this.add(textarea);
		textarea.setFont(new Font("Verdana", Font.PLAIN, 12));
		textarea.setEditable(false);
	}

	/**
	 * Each call ends with a newline, so every message sits on its own line.
	 */
	public void append(String str) {
		textarea.append(str + "\n");
	}
	
	public void clear(){
		textarea.setText("");
	}

	public static void main(String[] args) {
		new FTPStatusFrame();
	}

}
