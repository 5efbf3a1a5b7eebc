package x3;

/**
 * Screen area of an edge arrow icon, in pixels from the top left.
 */
public class Rectangle
{
	/**
	 * All four fields start at zero until code in the package sets them.
	 */
	int x;
	int y;
	int width;
	int height;
}
