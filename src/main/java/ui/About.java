/*
 * Builds the about screen: a centred splash image chosen by screen width, followed by one
 * small-font text item per line of the bundled About.txt resource.
 */
package ui;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import java.io.BufferedReader;

public class About extends Form
{
	private Image img;
	public About(String title, Item[] items) 
	{
		super(title, items);
	}
	public About(String title) 
	{
		super(title);
	}
	public About() 
	{
		super("About");

		int maxWidth = getWidth();

		String file = "/splash176.png";
		// Screens narrower than 176 pixels get the 128-wide art; if loading fails img stays null
		// and the item is appended without an image.
		if (maxWidth < 176) file = "/splash128.png";

		img = null;

		try { 
			img = Image.createImage(file);
		} catch (java.io.IOException e) {
		}
		append(new ImageItem(null, img, Item.LAYOUT_CENTER, "About MoxWord"));	

		// now the About strings
		InputStream    is = getClass().getResourceAsStream("/About.txt");
		if (is !=null) 
		{
			BufferedReader sr = new BufferedReader(new InputStreamReader(is));

			try
			{
				String inputLine;
				
				while ((inputLine = sr.readLine()) != null)
				{
					// Each line becomes its own item with its newline restored; width is two
					// pixels under the form width and height -1 leaves it unlocked.
					StringItem sitem = new StringItem(null, inputLine+"\n");
					sitem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					sitem.setPreferredSize(maxWidth-2, -1);
					append(sitem);
				}
				sr.close();	
			}
			catch (java.io.IOException e)
			{
				System.out.println(" ERROR reading About file.");
			}
		}
		else
		{
			System.out.println(" ERROR: Unable to read About file.");
		}		

	}


}
