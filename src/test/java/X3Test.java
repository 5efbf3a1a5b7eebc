/*
 * Drives X3 through MicroEmulator as a user would: the menu and its marker, typing, checking and
 * clearing letters, cursor moves and scrolling, reveals, scoring, clues, puzzle choice, options,
 * About, saving across a restart and Exit. Each test starts X3 afresh with Phone and reads results
 * from screen titles, painted pixels and the grid state Phone decodes from Xgrid's save data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ui.About;
import ui.CluePrompt;
import ui.MainForm;
import ui.Select;
import x3.Xgrid;

/**
 * One test for each job, through X3 running in MicroEmulator. The default device's canvas is 176
 * pixels square: the grid shows 9 x 9 cells of 19 pixels, 2 pixels in from the top left.
 */
public class X3Test
{
	/**
	 * Menu marker colours: YELLOW is the default, RED and PINK are two that Options offers.
	 */
	static final int YELLOW = 0xffff66, RED = 0xff6633, PINK = 0xff99cc;

	static String title()
	{
		return Phone.screen().getTitle();
	}

	/** Picks entry index of a choice group as the user does, which notifies the form. */
	static void choose(Form form, int item, int index) throws Exception
	{
		ChoiceGroup choice = (ChoiceGroup) form.get(item);
		choice.setSelectedIndex(index, true);
		// setSelectedIndex alone does not run the form's ItemStateListener, so the Form's
		// non-public fireItemStateListener is called by reflection to apply the choice as a user's
		// pick would.
		java.lang.reflect.Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
		fire.setAccessible(true);
		fire.invoke(form, choice);
	}

	@Test
	public void startShowsTheMenuWhoseMarkerMovesAndOpensTheEntry() throws Exception
	{
		Phone.start();
		assertTrue(Phone.screen() instanceof MainForm);
		assertEquals(YELLOW, Phone.marker(0));
		// UP from the first entry wraps to About, the last.
		Phone.action(Canvas.UP);
		assertEquals(YELLOW, Phone.marker(3));
		Phone.action(Canvas.DOWN);
		assertEquals(YELLOW, Phone.marker(0));
		assertNotEquals(YELLOW, Phone.marker(3));
		// A tap at (100,100) lands on the Choose entry.
		Phone.tap(100, 100);
		assertEquals(YELLOW, Phone.marker(1));
		Phone.command("OK");
		assertTrue(Phone.screen() instanceof Select);
	}

	@Test
	public void playShowsTheGridWithTheFirstAcrossClue() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		assertTrue(Phone.screen() instanceof Xgrid);
		assertEquals("1. Across (5)", title());
		assertEquals(0, Phone.state()[0]);
		assertEquals(0, Phone.state()[1]);
		// A puzzle file that is missing, or holds no puzzle, gives an empty grid that still takes
		// keys and is saved.
		for (String file : new String[] {"missing.xrd", "About.txt"})
		{
			Phone.start("Puzzle1: " + file);
			Phone.command("OK");
			// Typing and revealing must still be taken on the empty grid, and Menu must still save
			// and return.
			Phone.keys('7', Canvas.KEY_POUND);
			Phone.command("Menu");
			assertTrue(Phone.screen() instanceof MainForm);
		}
	}

	@Test
	public void lettersAreTypedCheckedLockedAndCleared() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.keys('7');
		assertEquals('P', Phone.letter(0, 0));
		Phone.action(Canvas.RIGHT);
		// Two presses of 4 step from G to H in the same cell.
		Phone.keys('4', '4');
		assertEquals('H', Phone.letter(1, 0));
		Phone.action(Canvas.RIGHT);
		Phone.keys('o');
		assertEquals('O', Phone.letter(2, 0));
		Phone.keys(Canvas.KEY_NUM1);
		assertEquals(0, Phone.letter(2, 0));
		// Three presses of 6 give O again, the letter 1 just cleared.
		Phone.keys('6', '6', '6');
		Phone.action(Canvas.RIGHT);
		Phone.keys('N');
		// PHON is not yet a whole word, so no cell of the row carries the 0x400 correct-word flag.
		assertEquals(0, Phone.flags(0, 0) & 0x400);
		Phone.action(Canvas.RIGHT);
		Phone.keys('E');
		for (int x = 0; x < 5; x++) assertEquals(0x400, Phone.flags(x, 0) & 0x400);
		// 1 does not clear a letter of a correct word.
		Phone.keys(Canvas.KEY_NUM1);
		assertEquals('E', Phone.letter(4, 0));
	}

	@Test
	public void arrowsFireAndTapsMoveAndTheGridScrolls() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.action(Canvas.RIGHT);
		assertEquals(1, Phone.state()[0]);
		Phone.action(Canvas.LEFT);
		// Moving down shows the down clue through the cursor cell.
		Phone.action(Canvas.DOWN);
		assertEquals(1, Phone.state()[1]);
		assertEquals("1. Down (6)", title());
		Phone.action(Canvas.UP);
		assertEquals(0, Phone.state()[1]);
		// FIRE at (0,0) switches from the down clue back to the across one.
		Phone.action(Canvas.FIRE);
		assertEquals("1. Across (5)", title());
		Phone.action(Canvas.RIGHT);
		// At (1,0) FIRE leaves the across clue as it was.
		Phone.action(Canvas.FIRE);
		assertEquals("1. Across (5)", title());
		// The last visible column, 8, spans x = 154 to 172.
		Phone.tap(172, 10);
		// (172 - 2) / 19 = 8, so the tap moves the cursor to column 8.
		assertEquals(8, Phone.state()[0]);
		assertEquals("3. Across (5)", title());
		Phone.action(Canvas.RIGHT);
		// Column 9 is past the nine visible columns, so the view scrolls and the last visible slot
		// at x 166 is now painted YELLOW.
		assertEquals(9, Phone.state()[0]);
		assertEquals(YELLOW, Phone.pixel(166, 10));
	}

	@Test
	public void starRevealsTheLetterAndPoundTheWord() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.keys(Canvas.KEY_STAR);
		assertEquals('P', Phone.letter(0, 0));
		assertEquals(0x800, Phone.flags(0, 0) & 0x800);
		// Star fills only the cursor cell; the next cell stays empty.
		assertEquals(0, Phone.letter(1, 0));
		Phone.keys(Canvas.KEY_POUND);
		assertEquals('E', Phone.letter(4, 0));
		assertEquals(0x800, Phone.flags(4, 0) & 0x800);
		// Pound fills the across word through the cursor but not the cell below it.
		assertEquals(0, Phone.letter(0, 1));
	}

	@Test
	public void aFinishedGridIsScoredAndZeroClearsIt() throws Exception
	{
		Phone.start("Puzzle1: tiny.xrd");
		Phone.command("OK");
		Phone.keys('C');
		Phone.action(Canvas.RIGHT);
		Phone.keys('A');
		Phone.action(Canvas.RIGHT);
		Phone.keys('T');
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.DOWN);
		// Star reveals the middle letter of the down word instead of typing it.
		Phone.keys(Canvas.KEY_STAR);
		Phone.action(Canvas.DOWN);
		assertFalse(title().startsWith("Completed"));
		Phone.keys('W');
		// With one of the five letters revealed the score reads 80%; RulesTest gets 100% with none
		// revealed.
		assertEquals("Completed! Score = 80%", title());
		assertEquals(0xffffff, Phone.pixel(88, 88));
		Phone.keys(Canvas.KEY_NUM0);
		// Zero empties every cell, letters of the completed words included.
		assertEquals(0, Phone.letter(0, 0));
		assertEquals(0, Phone.letter(0, 2));
	}

	@Test
	public void clueShowsNumberLengthLettersAndText() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.keys('7');
		Phone.command("Clue");
		CluePrompt clue = (CluePrompt) Phone.screen();
		assertEquals("1. Across: (5)\n", ((StringItem) clue.get(0)).getText());
		// The pattern shows typed letters and an underscore for each empty cell.
		assertEquals(" P _ _ _ _\n", ((StringItem) clue.get(1)).getText());
		assertEquals("It rings in your pocket\n", ((StringItem) clue.get(2)).getText());
		Phone.command("OK");
		assertTrue(Phone.screen() instanceof Xgrid);
	}

	@Test
	public void chooseLoadsTheChosenPuzzle() throws Exception
	{
		Phone.start();
		Phone.action(Canvas.DOWN);
		Phone.command("OK");
		ChoiceGroup puzzles = (ChoiceGroup) ((Form) Phone.screen()).get(0);
		assertEquals(2, puzzles.size());
		assertEquals("Odds and Ends", puzzles.getString(0));
		assertEquals("In the Garden", puzzles.getString(1));
		choose((Form) Phone.screen(), 0, 1);
		Phone.command("Back");
		// Back returns to the menu with the marker on Choose, so UP reaches Play.
		Phone.action(Canvas.UP);
		Phone.command("OK");
		assertEquals("1. Across (6)", title());
		// A puzzle with no PuzzleTitleN is listed under the default title.
		Phone.start("NumberOfPuzzles: 3", "Puzzle3: tiny.xrd");
		Phone.action(Canvas.DOWN);
		Phone.command("OK");
		assertEquals("Crossword", ((ChoiceGroup) ((Form) Phone.screen()).get(0)).getString(2));
		choose((Form) Phone.screen(), 0, 2);
		Phone.command("Back");
		Phone.action(Canvas.UP);
		Phone.command("OK");
		assertEquals("1. Across (3)", title());
	}

	@Test
	public void optionsReachTheMenuAndTheGrid() throws Exception
	{
		Phone.start();
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.command("OK");
		choose((Form) Phone.screen(), 0, 2);
		// Item 1 is the colour choice: index 0 gives RED here and index 5 gives PINK in the
		// restart test.
		choose((Form) Phone.screen(), 1, 0);
		Phone.command("Back");
		assertEquals(RED, Phone.marker(2));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.UP);
		Phone.command("OK");
		// The top left cell is painted in the chosen colour too.
		assertEquals(RED, Phone.pixel(10, 10));
		assertEquals(Font.SIZE_LARGE, ((Xgrid) Phone.screen()).getLetterSize());
	}

	@Test
	public void aboutShowsEachLineOfAboutTxt() throws Exception
	{
		Phone.start();
		Phone.action(Canvas.UP);
		Phone.command("OK");
		About about = (About) Phone.screen();
		List<String> lines = Files.readAllLines(Paths.get("src/main/resources/About.txt"));
		// One item comes before the lines of About.txt, each shown as its own StringItem ending in
		// a newline.
		assertEquals(1 + lines.size(), about.size());
		for (int i = 0; i < lines.size(); i++)
			assertEquals(lines.get(i) + "\n", ((StringItem) about.get(1 + i)).getText());
	}

	@Test
	public void progressAndSettingsSurviveARestart() throws Exception
	{
		// File stores under a fresh user.home carry the grid and settings from Exit to the next
		// start.
		System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
		Phone.startWithFileStores();
		Phone.command("OK");
		Phone.keys('7');
		Phone.command("Menu");
		Phone.action(Canvas.UP);
		Phone.action(Canvas.UP);
		Phone.command("OK");
		choose((Form) Phone.screen(), 1, 5);
		Phone.command("Back");
		Phone.command("Exit");
		Phone.startWithFileStores();
		assertEquals(PINK, Phone.marker(0));
		Phone.command("OK");
		assertEquals('P', Phone.letter(0, 0));
	}

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception
	{
		Phone.start();
		Object x3 = MIDletBridge.getCurrentMIDlet();
		Phone.command("Exit");
		assertNotEquals(x3, MIDletBridge.getCurrentMIDlet());
		// Exit writes five ints, twenty bytes, the size RulesTest requires of a settings record.
		assertEquals(20, RecordStore.openRecordStore("X3globals", false).getRecord(1).length);
	}

	@Test
	public void gridColourPropertiesReachThePaintedGrid() throws Exception
	{
		Phone.start("GridBlockColour: 255");
		Phone.command("OK");
		// (30,30) falls in cell (1,1), a block, so it takes the colour 255 given in the property.
		assertEquals(0x0000ff, Phone.pixel(30, 30));
	}
}
