package velrilin.monitor;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a channel's live audio as the socket hands it over: 8000-byte frames of telephone audio,
 * 8 kHz, 8-bit, mono. Without an open line, write does nothing.
 */
public class Play {
	private static final AudioFormat FORMAT = new AudioFormat(8000f, 8, 1, true, false);
	private SourceDataLine line;

	public void play() throws UnsupportedAudioFileException, LineUnavailableException, IOException {
		try {
			SourceDataLine l = AudioSystem.getSourceDataLine(FORMAT);
			l.open(FORMAT, 16000);
			l.start();
			line = l;
		} catch (IllegalArgumentException ex) {
			// No mixer offers such a line, e.g. on a machine without a sound device.
			throw new LineUnavailableException(ex.getMessage());
		}
	}

	public void write(byte[] b) {
		SourceDataLine l = line;
		if (l != null) {
			l.write(b, 0, b.length);
		}
	}

	public void stop() {
		SourceDataLine l = line;
		line = null;
		if (l != null) {
			l.stop();
			l.close();
		}
	}
}
