package x3;

/**
 * A grid cell position: x is the column and y the row, both 0-based.
 */
public class Point
{
	/**
	 * Fields are package-private and set once by the constructor.
	 */
	int x;
	int y;

	Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
