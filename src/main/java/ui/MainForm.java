/*
 * Canvas main menu: draws the menu artwork centred on black, plus a filled square in the indicator
 * colour beside the current one of four entries. Up and down keys, or any screen tap, move the
 * selection with wraparound; the owner reads getSelection when its command fires.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import x3.Color;

public class MainForm extends Canvas
{
	/**
	 * Selection values 0 to 3, which also count the indicator steps down from the first position.
	 */
	public  static final int kPlaySelected    = 0;

	public  static final int kChooseSelected  = 1;

	public  static final int kOptionsSelected = 2;

	public  static final int kAboutSelected   = 3;

	private int selection;
	private int indicatorColor;

	private Image img;
	
	private int  xSelectOffset;
	private int  ySelectOffset;
	private int  ySelectStep;
	private int  selXSize;
	private int  selYSize;
	
	public MainForm()
	{
		selection = kPlaySelected;
		indicatorColor = Color.green;
		if (getHeight() < 100) setFullScreenMode(true);

		img = null;
		xSelectOffset = 26;
		ySelectOffset = 34;
		ySelectStep   = 32;
		selXSize      = 13;
		selYSize      = 13;

		// Width picks the artwork and indicator geometry: under 176 uses the 128 set, 176 to 199
		// the 176 set, 200 and over the 240 set; if the image fails to load img stays null and
		// paint draws only black.
		int w = getWidth();
		try { 
			if (w < 176)
			{
				img = Image.createImage("/main128.png");
				xSelectOffset = 18;
				ySelectOffset = 26;
				ySelectStep   = 24;
				selXSize      = 9;
				selYSize      = 9;
			}
			else if (w < 200)
			{
				img = Image.createImage("/main176.png");		
				xSelectOffset = 26;
				ySelectOffset = 34;
				ySelectStep   = 32;
				selXSize      = 13;
				selYSize      = 13;
			}
			else
			{
				img = Image.createImage("/main240.png");		
				xSelectOffset = 36;
				ySelectOffset = 47;
				ySelectStep   = 44;
				selXSize      = 17;
				selYSize      = 17;
			}
		} catch (java.io.IOException e) {}
	}

	public int getSelection() {return selection;}

	public void setIndicatorColor(int c) {indicatorColor = c; repaint();}
	
	public void paint(Graphics g)
	{
		g.setColor(Color.black);
		// Resets the origin to 0,0 so the centring translation below is absolute.
		g.translate( -g.getTranslateX(), -g.getTranslateY());

		int w = getWidth();
		int h = getHeight();
		g.fillRect(0, 0, w, h);
		if (img != null)
		{
			int imgWidth = img.getWidth();
			int imgHeight = img.getHeight();
			g.translate((w-imgWidth)/2, (h-imgHeight)/2);
			g.drawImage(img, 0, 0, 0);
			g.setColor(indicatorColor);
			// With the 176 layout and selection 2, the square is drawn at y = 34 + 2*32 = 98, 13
			// pixels on a side.
			g.fillRect(xSelectOffset, ySelectOffset+selection*ySelectStep, selXSize, selYSize);
		}		
	}

    public void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
		case Canvas.UP:
			selection--;
			selection = (selection < 0) ? 3 : selection;
			break;
		case Canvas.DOWN:
			selection++;
			selection = (selection > 3) ? 0 : selection;
			break;
		case Canvas.FIRE:
			break;
		default:
			return;
		}
		repaint();
	}

	public void pointerPressed(int x, int y)
	{
		selection++;
		selection = (selection > 3) ? 0 : selection;
		repaint();
	}
	
}
