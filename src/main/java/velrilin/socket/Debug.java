/*
 * Static console print helpers gated by two constant flags. Every printlnc overload and printfc
 * print only when command is true, and printfr prints only when commandreceive is true. Both flags
 * are final and set to true, so every call currently prints.
 */
package velrilin.socket;

public class Debug {
	/** true为正常显示模式，false为不显示 **/
	private static final boolean command = true;// 命令灯
	/**
	 * printfr is the only method gated by this flag, so receive-side output can be silenced apart
	 * from the rest.
	 */
	private static final boolean commandreceive = true;// receive命令灯
	public static void printlnc(String x){
		if(command) System.out.println(x);
	}
	public static void printlnc(Object x){
		if(command) System.out.println(x);
	}
	public static void printlnc(char x){
		if(command) System.out.println(x);
	}
	public static void printlnc(char[] x){
		if(command) System.out.println(x);
	}
	public static void printlnc(boolean x){
		if(command) System.out.println(x);
	}
	public static void printlnc(long x){
		if(command) System.out.println(x);
	}
	public static void printlnc(int x){
		if(command) System.out.println(x);
	}
	public static void printlnc(float x){
		if(command) System.out.println(x);
	}
	public static void printlnc(double x){
		if(command) System.out.println(x);
	}
	public static void printfc(String format,Object... args){
		if(command) System.out.printf(format, args);
	}
	public static void printfr(String format,Object... args){
		if(commandreceive) System.out.printf(format, args);
	}

}
