/*
 * Clue screen holding three bold or plain text items, shown top to bottom as dirLen, lettersInHand
 * and clueTitle; the getters hand out the items themselves so other code can change their text.
 */
package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class CluePrompt extends Form
{
	private StringItem clueTitle;
	private StringItem dirLen;
	private StringItem lettersInHand;

	/**
	 * These return null unless the no-argument constructor ran, since only it creates the items.
	 */
	public StringItem getClueTitle() {return clueTitle;}
	public StringItem getDirLen()    {return dirLen;}
	public StringItem getLettsItem() {return lettersInHand;}
	
	public CluePrompt(String title, Item[] items) 
	{
		super(title, items);
	}
	public CluePrompt(String title) 
	{
		super(title);
	}
	public CluePrompt() 
	{
		super("Clue");

		dirLen = new StringItem("StringItem", "N/A", Item.PLAIN);
		dirLen.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		dirLen.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		dirLen.setText("1. Across");
		// Clearing the label drops the "StringItem" label given at construction; the texts set
		// here are only initial values.
		dirLen.setLabel("");
	
		clueTitle = new StringItem("StringItem", "N/A", Item.PLAIN);
		clueTitle.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		clueTitle.setPreferredSize(-1, -1);
		clueTitle.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		clueTitle.setText("This is the clue text (11)");
		clueTitle.setLabel("");

		lettersInHand = new StringItem("StringItem", "N/A", Item.PLAIN);
		lettersInHand.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		lettersInHand.setPreferredSize(-1, -1);
		lettersInHand.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		lettersInHand.setText(" _\n");
		lettersInHand.setLabel("");
		
		append(dirLen);
		append(lettersInHand);
		append(clueTitle);
	}
}
