/*
 * Options form with two exclusive choice groups, letter size and highlight colour. The setters
 * store a value and move the matching choice; user picks flow back through itemStateChanged, which
 * maps the chosen index to a colour constant or font size. Indices follow append order, Red,
 * Orange, Yellow, Green, Blue, Pink and Small, Medium, Large, so setChoices, the appends and the
 * switch must keep the same order.
 */
package ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import x3.Color;

public class Options extends Form implements ItemStateListener
{
	private int selectColor = Color.blue;

	private int fontSize = Font.SIZE_SMALL;
	
	private ChoiceGroup colorChoice;
	private ChoiceGroup sizeChoice;

	public  int getSelectColor() { return selectColor; }
	public  int getFontSize()    { return fontSize; }
	
	public void setSelectColor(int c) { selectColor = c; setChoices(); }
	public void setFontSize(int s)    { fontSize = s;    setChoices(); }

	/**
	 * A value matching none of the listed constants leaves that group's selection unchanged. It
	 * needs the groups from the no-argument constructor; the other constructors leave them null.
	 */
	private void setChoices()
	{
		if (selectColor == Color.red) colorChoice.setSelectedIndex(0, true);
		if (selectColor == Color.orange) colorChoice.setSelectedIndex(1, true);
		if (selectColor == Color.yellow) colorChoice.setSelectedIndex(2, true);
		if (selectColor == Color.green) colorChoice.setSelectedIndex(3, true);
		if (selectColor == Color.blue) colorChoice.setSelectedIndex(4, true);
		if (selectColor == Color.pink) colorChoice.setSelectedIndex(5, true);

		if (fontSize == Font.SIZE_SMALL ) sizeChoice.setSelectedIndex(0, true);
		if (fontSize == Font.SIZE_MEDIUM) sizeChoice.setSelectedIndex(1, true);
		if (fontSize == Font.SIZE_LARGE ) sizeChoice.setSelectedIndex(2, true);
	}

	public Options(String title, Item[] items) 
	{
		super(title, items);
	}
	public Options(String title) 
	{
		super(title);
	}
	public Options() 
	{
		super("Options");

		colorChoice = new ChoiceGroup("\nSelection", Choice.EXCLUSIVE);	
		
		String colorName = "Red";
		Image colorIcon = null;
		// A missing icon leaves colorIcon null and the entry is appended as text only.
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		colorName = "Orange";
		colorIcon = null;
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		colorName = "Yellow";
		colorIcon = null;
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		colorName = "Green";
		colorIcon = null;
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		colorName = "Blue";
		colorIcon = null;
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		colorName = "Pink";
		colorIcon = null;
		try {colorIcon = Image.createImage("/"+colorName+".png");}
		catch (java.io.IOException e) {}
		colorChoice.append(colorName, colorIcon);

		sizeChoice  = new ChoiceGroup("Letter Size", Choice.EXCLUSIVE);	
        sizeChoice.append("Small", null);
        sizeChoice.append("Medium", null);
        sizeChoice.append("Large", null);

		// These starting selections apply until a setter is called; X3 calls both right after
		// construction.
		colorChoice.setSelectedIndex(0, true);
		sizeChoice.setSelectedIndex(1, true);
		
		append(sizeChoice);
		append(colorChoice);
		
		setItemStateListener(this);
	}


	/**
	 * MIDP calls this for user changes, not for setSelectedIndex from setChoices, so the fields
	 * and the groups stay in step only through these two paths. An index outside the listed cases
	 * keeps the previous value.
	 */
	public void  itemStateChanged(Item item)
	{
		if (item == colorChoice)
		{
			int index = colorChoice.getSelectedIndex();
			switch (index)
			{
			case 0: selectColor = Color.red; break;
			case 1: selectColor = Color.orange; break;
			case 2: selectColor = Color.yellow; break;
			case 3: selectColor = Color.green; break;
			case 4: selectColor = Color.blue; break;
			case 5: selectColor = Color.pink; break;
			default: break;
			}
		}
		if (item == sizeChoice)
		{
			int index = sizeChoice.getSelectedIndex();
			switch (index)
			{
			case 0: fontSize = Font.SIZE_SMALL;  break;
			case 1: fontSize = Font.SIZE_MEDIUM; break;
			case 2: fontSize = Font.SIZE_LARGE;  break;
			default: break;
			}
		}
	}

}
