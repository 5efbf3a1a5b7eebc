/*
 * Edits the records X3 saves, then reopens the grid or restarts X3 to see which saved grids and
 * settings it accepts, and checks that a wrong letter leaves a word unlocked. Both stores are
 * opened without creating them, so each test first runs X3 far enough for it to save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The checks that saving, word checking and scoring rest on, through X3 in MicroEmulator. */
public class RulesTest
{
	static byte[] savedGrid() throws Exception
	{
		// Record 1 of X3xgrids holds the saved grid.
		return RecordStore.openRecordStore("X3xgrids", false).getRecord(1);
	}

	static void saveGrid(byte[] bytes) throws Exception
	{
		RecordStore.openRecordStore("X3xgrids", false).setRecord(1, bytes, 0, bytes.length);
	}

	/** The saved grid with the int at this byte offset replaced. */
	static byte[] withInt(byte[] bytes, int offset, int value)
	{
		byte[] copy = bytes.clone();
		// Big-endian, as DataOutputStream.writeInt writes: value 4 at offset 0 gives bytes 0, 0,
		// 0, 4.
		for (int i = 0; i < 4; i++) copy[offset + i] = (byte) (value >> (24 - 8 * i));
		return copy;
	}

	@Test
	public void aSavedGridIsLoadedOnlyWhenItFitsThisPuzzle() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.keys('7');
		Phone.command("Menu");
		byte[] withP = savedGrid();
		// Offsets follow the layout read by Phone.state, with the cell count at 32; the last
		// misfit is cut short after five ints.
		byte[][] misfits = {
			withInt(withP, 0, 4),      // version
			withInt(withP, 4, 3),      // number of puzzles
			withInt(withP, 8, 2),      // puzzle id
			withInt(withP, 32, 120),   // number of cells
			java.util.Arrays.copyOf(withP, 20),
		};
		Phone.command("OK");
		// Clearing P leaves (0,0) empty, so a refused record reads 0 there after reloading.
		Phone.keys(Canvas.KEY_NUM1);
		for (byte[] misfit : misfits)
		{
			Phone.command("Menu");
			// Menu has just saved the grid, so the misfit overwrites that save and is read back
			// when OK reopens the grid.
			saveGrid(misfit);
			Phone.command("OK");
			assertEquals(0, Phone.letter(0, 0));
		}
		Phone.command("Menu");
		saveGrid(withP);
		Phone.command("OK");
		assertEquals('P', Phone.letter(0, 0));
	}

	@Test
	public void menuAndPauseSaveTheGrid() throws Exception
	{
		Phone.start();
		Phone.command("OK");
		Phone.keys('7');
		Phone.command("Menu");
		// The nine header ints take 36 bytes and letters follow as two-byte chars, so byte 37 is
		// the low byte of the letter at (0,0).
		assertEquals('P', savedGrid()[37]);
		Phone.command("OK");
		Phone.keys(Canvas.KEY_NUM1);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(0, savedGrid()[37]);
	}

	/** Restarts X3 after writing these ints as its saved settings. */
	static void restartWithSettings(int... ints) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i : ints) out.writeInt(i);
		// setRecord replaces record 1, which an earlier run must have written, since the store is
		// not created here.
		RecordStore.openRecordStore("X3globals", false).setRecord(1, bytes.toByteArray(), 0, bytes.size());
		Phone.startWithFileStores();
	}

	@Test
	public void savedSettingsApplyOnlyWhenWholeVersionFiveAndKnown() throws Exception
	{
		// A fresh user.home starts the file stores empty, and the first start and Exit write the
		// X3globals record.
		System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
		Phone.startWithFileStores();
		Phone.command("Exit");
		// Version 4 is refused, so the marker keeps its default yellow.
		restartWithSettings(4, 0, 0xff6633, 3, 2);
		assertEquals(0xffff66, Phone.marker(0));
		Phone.command("Exit");
		// Four ints, one short of the twenty bytes Exit writes, are refused too.
		restartWithSettings(5, 0, 0xff6633, 3);
		assertEquals(0xffff66, Phone.marker(0));
		Phone.command("Exit");
		// A puzzle id past the last puzzle is ignored by the grid and the puzzle list.
		restartWithSettings(5, 0, 0xff6633, 3, 3);
		assertEquals(0xff6633, Phone.marker(0));
		Phone.command("OK");
		assertEquals("1. Across (5)", Phone.screen().getTitle());
		Phone.command("Menu");
		Phone.action(Canvas.DOWN);
		Phone.command("OK");
		assertEquals(0, ((ChoiceGroup) ((Form) Phone.screen()).get(0)).getSelectedIndex());
		Phone.command("Back");
		Phone.command("Exit");
		// A colour that Options does not offer is used, and Options keeps its earlier choice.
		restartWithSettings(5, 0, 0x123456, 3, 1);
		assertEquals(0x123456, Phone.marker(0));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.command("OK");
		assertEquals(2, ((ChoiceGroup) ((Form) Phone.screen()).get(1)).getSelectedIndex());
	}

	@Test
	public void aWrongLetterNeitherLocksTheWordNorCompletesTheGrid() throws Exception
	{
		Phone.start("Puzzle1: tiny.xrd");
		Phone.command("OK");
		Phone.keys('C');
		Phone.action(Canvas.DOWN);
		Phone.keys('O');
		Phone.action(Canvas.DOWN);
		Phone.keys('W');
		Phone.action(Canvas.UP);
		Phone.action(Canvas.UP);
		Phone.action(Canvas.RIGHT);
		Phone.keys('A');
		Phone.action(Canvas.RIGHT);
		Phone.keys('X');
		// CAX is wrong, so the across word is not locked and (2,0) can still be cleared with 1.
		assertEquals(0, Phone.flags(2, 0) & 0x400);
		assertFalse(Phone.screen().getTitle().startsWith("Completed"));
		Phone.keys(Canvas.KEY_NUM1);
		assertEquals(0, Phone.letter(2, 0));
		Phone.keys('T');
		assertEquals("Completed! Score = 100%", Phone.screen().getTitle());
	}
}
