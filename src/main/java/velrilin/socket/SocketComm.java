/*
 * Holds per-connection parser and queue state that SocketClient reads and writes through these
 * public fields: a 1024-byte receive ring and transmit ring, their counters, the current frame's
 * header, type and length bytes, and in-frame flags.
 */
package velrilin.socket;

public class SocketComm {
	public static final byte USOHEAD = (byte) 0xcc;
	public static final byte CALLCENTERHEAD = (byte) 0xbd;
	public static final int MAX_RXD_BUF_SIZE = 1024;
	public static final int MAX_TXD_BUF_SIZE = 1024;
	/**
	 * Sizes are powers of two, so index & mask wraps, e.g. 1024 & 1023 = 0.
	 */
	public static final int MAX_RXD_MASK = MAX_RXD_BUF_SIZE - 1;
	public static final int MAX_TXD_MASK = MAX_TXD_BUF_SIZE - 1;

	public byte[] RxdBuffer;
	public byte[] TxdBuffer;
	public int RxdCounter;
	public int RxdCounterTemp;
	public int RxdCommCounter;
	public int DealCounter;
	public int TxdCounter;
	public int TxdCommCounter = 0;
	public int TxdDealCounter = 0;
	public int TxdHeadCounter = 0;
	public int TxdTailCounter = 0;
	public int TxdInUseCount = 0;
	public byte HeadByte;
	public byte FirstByte;
	public byte SecondByte;
	public int VoiceboxAccount;
	public int tempi;
	public byte temp;
	public boolean TxdInUseMark = false;
	public boolean RxdInUseMark = false;
	public boolean RxdBeginMark = false;
	public boolean RxdVoiceMark = false;
	public int RxdVoiceCounter = 0;

	public SocketComm() {
		RxdBuffer = new byte[MAX_RXD_BUF_SIZE];
		TxdBuffer = new byte[MAX_TXD_BUF_SIZE];
	}
}
