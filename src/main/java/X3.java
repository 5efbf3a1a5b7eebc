/*
 * Runs a crossword game on MIDP: the constructor builds every screen, routes all their commands to
 * commandAction, and restores saved settings. The current puzzle id, puzzle count, highlight
 * colour and letter size are pulled from the options and chooser screens, pushed into the grid and
 * menu, and saved as one 20-byte record. The grid's progress is stored under the current puzzle id
 * whenever the player leaves the grid, opens the chooser, pauses or exits.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import ui.About;
import ui.CluePrompt;
import ui.MainForm;
import ui.Options;
import ui.RMSGridStates;
import ui.Select;

import x3.Color;
import x3.Const;
import x3.Xgrid;

public class X3 extends MIDlet implements CommandListener
{
	/**
	 * Commands are matched by identity in commandAction, so the two commands labelled OK and the
	 * two BACK-type ones stay distinct.
	 */
	private Command    exitCommand   = new Command("Exit",   Command.EXIT,   1); 
	private Command    selectCommand = new Command("OK",     Command.SCREEN, 1); 
	private Command    mainCommand   = new Command("Back",   Command.BACK,   1); 
	private Command    menuCommand   = new Command("Menu",   Command.BACK,   1); 
	private Command    clueCommand   = new Command("Clue",   Command.OK,     1); 
	private Command    xgridCommand  = new Command("OK",     Command.SCREEN, 1); 

	private MainForm   mainForm;
	private CluePrompt cluePrompt;
	private About      about;
	private Options    options;
    	private Select     selgrid;
	private Xgrid      xgrid;
	
	private int        curPuzzleID;
	private int        nPuzzles;
	private int        selColor = Color.yellow;
	private int        fontSize = 0;

	private RMSGridStates rms;

	private Display    display = Display.getDisplay(this);
	private static int firstTime = 0;	// 0 until the saved grid has been loaded at startup
	/**
	 * getGlobalData writes five ints of four bytes each, which is exactly 20.
	 */
	private static final int kGlobalRecordSize = 20;	// the number of bytes needed to be saved (change with new data)

	public X3() 
	{
        	mainForm      = new MainForm();
        	mainForm.addCommand(exitCommand);
        	mainForm.addCommand(selectCommand);
        	mainForm.setCommandListener(this);
		mainForm.setIndicatorColor(selColor);

		cluePrompt    = new CluePrompt();
        	cluePrompt.addCommand(xgridCommand);
        	cluePrompt.setCommandListener(this);

		options       = new Options();
		options.addCommand(mainCommand);
		options.setCommandListener(this);
		options.setSelectColor(selColor);
		options.setFontSize(fontSize);

		about        = new About();
		about.addCommand(mainCommand);
		about.setCommandListener(this);
		
		selgrid = new Select();       
		selgrid.addCommand(mainCommand);
		selgrid.setCommandListener(this);
		
		xgrid = new Xgrid(this);       
		xgrid.addCommand(clueCommand);
		xgrid.addCommand(menuCommand);
		xgrid.setCommandListener(this);
		// The puzzle count also sizes the grid record store, so rms has to be created after this
		// line.
		nPuzzles = xgrid.getNXWords();
		curPuzzleID = 1;

		Vector v = xgrid.getXWordTitles();
		if (v != null) selgrid.addPuzzleTitles(v);
		
		selgrid.setCurrentPuzzle(curPuzzleID);
		xgrid.setClueStringItems(cluePrompt.getClueTitle(), cluePrompt.getDirLen(), cluePrompt.getLettsItem());
		xgrid.refreshActiveClue();
		xgrid.setSelectColor(selColor);
		xgrid.setLetterSize(fontSize);

		//Get the application title, used to name the record stores
		String name = this.getAppProperty("Title");

		//Now setup a Record Store class with the application
		rms = new RMSGridStates(name, nPuzzles);

		// Runs last because it pushes restored settings into every screen built above; until
		// something is saved the globals record is empty, and the defaults stay.
		setGlobalData(rms.recallGlobals());
		firstTime = 0;
	}

	/**
	 * Reads back getGlobalData's layout of five ints: version, font size, colour, puzzle count,
	 * puzzle id. The values are taken only if the version equals Const.kMoxieVersion, but the
	 * current settings are pushed to every screen either way; a null or shorter record changes
	 * nothing.
	 */
	private void setGlobalData(byte [] bytes)
	{
		if ((bytes != null) && (bytes.length >= kGlobalRecordSize))
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
			DataInputStream      dataIn = new DataInputStream(bin);

			/* -------------------- restore globals -------------------- */
			int version, tmpFontSize, tmpSelColor, tmpNPuzzles, tmpCurPuzzleID; 
			
			version = -1;
			// Starting from the current values means any field that is not read keeps its present
			// setting.
			tmpFontSize = fontSize; 		// old values
			tmpSelColor = selColor;
			tmpNPuzzles = nPuzzles;
			tmpCurPuzzleID = curPuzzleID;
			try {
			    version = dataIn.readInt();
			    tmpFontSize = dataIn.readInt();
			    tmpSelColor = dataIn.readInt();
			    tmpNPuzzles = dataIn.readInt();
			    tmpCurPuzzleID = dataIn.readInt();
			} catch (EOFException e) {
				System.out.println (e);
				e.printStackTrace ();
			} catch (IOException e) {
				System.out.println (e);
				e.printStackTrace ();
			}
			if (version == Const.kMoxieVersion)
			{
				fontSize = tmpFontSize; 
				selColor = tmpSelColor;
				nPuzzles = tmpNPuzzles;
				curPuzzleID = tmpCurPuzzleID;
			}

			options.setSelectColor(selColor);
			options.setFontSize(fontSize);
			mainForm.setIndicatorColor(selColor);
			selgrid.setCurrentPuzzle(curPuzzleID);
			xgrid.selectXWord(curPuzzleID);
			xgrid.setSelectColor(selColor);
			xgrid.setLetterSize(fontSize);
		}
	}
	
	private void synchGlobals()	// apply the settings from the screens and save them
	{
		fontSize = options.getFontSize();
		selColor = options.getSelectColor();
		nPuzzles = selgrid.getNPuzzles();
		curPuzzleID = selgrid.getCurrentPuzzle();

		// This is where a puzzle picked in the chooser takes effect; the previous puzzle's grid
		// was saved under its own id when the chooser opened.
		xgrid.selectXWord(curPuzzleID);
		xgrid.setSelectColor(selColor);
		xgrid.setLetterSize(fontSize);
		mainForm.setIndicatorColor(selColor);

		byte [] bytes = getGlobalData();
		if ((bytes != null) && (bytes.length >= kGlobalRecordSize))
			rms.saveGlobals(bytes);
	}

	/**
	 * Reads the latest values from the options and chooser screens before writing, so it updates
	 * the four fields as a side effect.
	 */
	private byte [] getGlobalData()
	{
		/* ------------------------ save globals --------------------------- */
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream      dataOut = new DataOutputStream(bout);

		int version = Const.kMoxieVersion;
		try {
			dataOut.writeInt(version);
			fontSize = options.getFontSize();
			selColor = options.getSelectColor();
			nPuzzles = selgrid.getNPuzzles();
			curPuzzleID = selgrid.getCurrentPuzzle();
			dataOut.writeInt(fontSize);
			dataOut.writeInt(selColor);
			dataOut.writeInt(nPuzzles);
			dataOut.writeInt(curPuzzleID);
		} catch (IOException e) {
			System.out.println (e);
			e.printStackTrace ();
		}
		return bout.toByteArray();
	}
	
	public void startApp() 
	{
		// firstTime is static and reset by the constructor, so only the first startApp loads the
		// saved grid; a resume after pauseApp keeps the grid already in memory.
		if (firstTime == 0)
		{		
			if (xgrid != null)
			{
				xgrid.selectXWord(curPuzzleID);
				byte [] bytes = rms.recallGrid(curPuzzleID);
				if (bytes != null)
				{
					xgrid.setXgridUserData(bytes);
				}
			}
			firstTime = 1;
		}			
        	display.setCurrent(mainForm);
	}

	/**
	 * Takes the same steps as pauseApp: settings first, then the open grid's data under
	 * curPuzzleID.
	 */
	public void destroyApp(boolean unconditional) 
	{
		if (xgrid != null)
		{
			synchGlobals();		// save the global parameters
			
			byte [] bytes = xgrid.getXgridUserData();
			if (bytes != null)
			{
				rms.saveGrid(curPuzzleID, bytes);
			}
		}
	}
	
	public void pauseApp()
	{
		if (xgrid != null)
		{
			synchGlobals();		// save the global parameters

			byte [] bytes = xgrid.getXgridUserData();
			if (bytes != null)
			{
				rms.saveGrid(curPuzzleID, bytes);
			}
		}
	}
	
	public void commandAction(Command c, Displayable s) 
	{
		if (c == exitCommand)
		{
			destroyApp(true);	// saves the globals and the current grid
			notifyDestroyed();
		}
		else if (c == selectCommand)
		{
			byte [] bytes;
			switch (mainForm.getSelection())
			{
			// Reloading from the store means Play shows the saved state of curPuzzleID, including
			// a puzzle just picked in the chooser.
			case MainForm.kPlaySelected:
				// get the current grid state from the RMS
				bytes = rms.recallGrid(curPuzzleID);
				// set the data
				if (bytes != null) xgrid.setXgridUserData(bytes);
				display.setCurrent(xgrid);
				break;
			// Saving first stores the open puzzle under its id before the chooser can change
			// curPuzzleID.
			case MainForm.kChooseSelected:
				// get the current grid state from the xgrid element
				bytes = xgrid.getXgridUserData();
				// write grid contents to RMS File
				if (bytes != null)
				{
					rms.saveGrid(curPuzzleID, bytes);
				}
				// select the puzzle grid to play
				display.setCurrent(selgrid);
				break;
			case MainForm.kOptionsSelected:
				display.setCurrent(options);
				break;
			case MainForm.kAboutSelected:
				display.setCurrent(about);
				break;
			default:
				break;
			}
		}
		else if (c == mainCommand)
		{
			// Back is shared by options, about and the chooser, so each return to the menu
			// re-reads both setting screens and saves the globals.
			synchGlobals();
			display.setCurrent(mainForm);
		}
		else if (c == menuCommand)
		{
			// get the current grid state from the xgrid element
			byte [] bytes = xgrid.getXgridUserData();
			// write grid contents to RMS File
			if (bytes != null)
			{
				rms.saveGrid(curPuzzleID, bytes);
			}
			// back to the main menu
			display.setCurrent(mainForm);
		}
		else if (c == xgridCommand) 
		{  
			display.setCurrent(xgrid);
		}
		else if (c == clueCommand)
		{
			display.setCurrent(cluePrompt);
		}
	}
}
