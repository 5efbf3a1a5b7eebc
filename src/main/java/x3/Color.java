/*
 * Holds named colours as 24-bit integers packed as 0xRRGGBB, with no alpha byte. Several, such as
 * red, green and blue, are softened tints rather than pure primaries.
 */
package x3;

public class Color {
    public static final int white = 0xffffff;
    public static final int lightGray = 0xcccccc;
    public static final int gray = 0x999999;
    public static final int darkGray = 0x666666;
    public static final int black = 0x000000;
    public static final int red = 0xff6633;
    public static final int green = 0x33ff66;
    public static final int blue = 0x3366FF;
	public static final int orange = 0xffcc66;
	public static final int aqua = 0x66ccff;
	public static final int pink = 0xff99cc;
	public static final int yellow = 0xffff66;
	public static final int cyan = 0x00ffff;
	public static final int magenta = 0xff00ff;
}
