/*
 * Holds absolute classpath resource paths for the application's GIF icons. Each starts with a
 * slash, so a class-relative resource lookup resolves it from the classpath root.
 */
package picture;

public class ImageLoader {
	public static final String EditIcon = "/picture/edit.gif";
	public static final String HelpIcon = "/picture/help.gif";
	public static final String SearchIcon = "/picture/search.gif";
	public static final String FunctionIcon = "/picture/function.gif";
	public static final String DownloadIcon = "/picture/download.gif";
	public static final String StartIcon = "/picture/start.gif";
	public static final String ExitIcon = "/picture/exit.gif";
	public static final String PlayIcon = "/picture/play.gif";
	public static final String LogoIcon = "/picture/logo.gif";

}
