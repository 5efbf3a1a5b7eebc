import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import x3.Xgrid;

/**
 * Test helper: starts the MIDlet X3 in MicroEmulator with the app properties of X3.jad (plus any
 * given 'Key: value' lines) and drives it as a user would, waiting for each event to be handled.
 */
class Phone
{
	/** Starts X3 and waits for its first screen. A property replaces the line of X3.jad with its key. */
	static void start(String... properties) throws Exception
	{
		run(false, properties);
	}

	/** Starts X3 with its record stores kept in files under user.home, so a restart reads them. */
	static void startWithFileStores() throws Exception
	{
		run(true);
	}

	private static void run(boolean fileStores, String... properties) throws Exception
	{
		File jad = File.createTempFile("X3-", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("X3.jad")), "UTF-8");
		for (String p : properties)
			text = text.replaceAll("(?m)^" + p.substring(0, p.indexOf(':') + 1) + ".*\n", "") + p + "\n";
		try (FileWriter w = new FileWriter(jad)) { w.write(text); }
		// "--rms file" keeps the record stores on disk so that a second start reads what the first
		// one wrote.
		String[] args = {"--rms", fileStores ? "file" : "memory", "--usesystemclassloader", "--propertiesjad", jad.getPath(), "X3"};
		Headless.main(args);
		// Polls for up to 100 x 50 ms = 5 s and does not fail by itself; settle and later calls
		// fail if no screen came up.
		for (int i = 0; i < 100 && screen() == null; i++) Thread.sleep(50);
		settle();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable screen()
	{
		return display().getCurrent();
	}

	/** Waits until the events queued so far have been handled. */
	static void settle() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events queued before it, so the countdown shows that they
		// have been handled.
		display().getDisplay().callSerially(done::countDown);
		if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
	}

	/** Chooses the command with this label on the current screen. */
	static void command(String label) throws InterruptedException
	{
		Displayable s = screen();
		// The commands are read from the emulator's UI for the current screen.
		Vector ui = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++)
		{
			Command c = ((CommandUI) ui.elementAt(i)).getCommand();
			if (c.getLabel().equals(label))
			{
				display().commandAction(c, s);
				settle();
				return;
			}
		}
		// Lists only the screen, not the labels that were on offer.
		throw new AssertionError("no command " + label + " on " + s);
	}

	/** Presses keys by key code, such as '2' or Canvas.KEY_STAR. */
	static void keys(int... codes) throws InterruptedException
	{
		for (int code : codes) display().keyPressed(code);
		settle();
	}

	/** Presses the key for a game action, such as Canvas.UP. */
	static void action(int gameAction) throws InterruptedException
	{
		// Key codes for game actions depend on the device, so the canvas maps the action to its
		// code.
		keys(((Canvas) screen()).getKeyCode(gameAction));
	}

	static void tap(int x, int y) throws InterruptedException
	{
		display().pointerPressed(x, y);
		settle();
	}

	/** The colour (0xRRGGBB) of one pixel of the current screen as painted. */
	static int pixel(int x, int y)
	{
		Displayable s = screen();
		Image img = Image.createImage(s.getWidth(), s.getHeight());
		Graphics g = img.getGraphics();
		display().paint(g);
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so results compare with 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	/**
	 * The colour of the menu marker beside entry n (0 Play, 1 Choose, 2 Options, 3 About). The
	 * 176 pixel menu image fills the default device's canvas.
	 */
	static int marker(int n)
	{
		// Entry 2, for example, is sampled at (32, 104).
		return pixel(32, 40 + 32 * n);
	}

	/**
	 * The grid state as the MIDlet saves it (Xgrid.getXgridUserData): ints version, puzzle count,
	 * puzzle id, cursor x and y, word start x and y, direction and cell count n, then n letters
	 * and n flag ints. Returned as {cursor x, cursor y, n, letters..., flags...}.
	 */
	static int[] state() throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(((Xgrid) screen()).getXgridUserData()));
		// Skips version, puzzle count and puzzle id.
		in.skipBytes(12);
		int x = in.readInt(), y = in.readInt();
		// Skips the word start x and y and the direction.
		in.skipBytes(12);
		int n = in.readInt();
		int[] state = new int[3 + 2 * n];
		state[0] = x;
		state[1] = y;
		state[2] = n;
		// Letters are stored as 2-byte chars, with 0 for an empty cell.
		for (int i = 0; i < n; i++) state[3 + i] = in.readChar();
		for (int i = 0; i < n; i++) state[3 + n + i] = in.readInt();
		return state;
	}

	/** The letter typed in cell (x,y), 0-based, or 0. The puzzles here are square. */
	static char letter(int x, int y) throws IOException
	{
		int[] s = state();
		// The side is the square root of the cell count: with 100 cells, cell (2,1) is at 3 + 2 +
		// 1 * 10 = 15.
		return (char) s[3 + x + y * (int) Math.sqrt(s[2])];
	}

	/** The saved flags of cell (x,y): 0x400 marks a correct word, 0x800 a revealed letter. */
	static int flags(int x, int y) throws IOException
	{
		int[] s = state();
		// The flags follow the n letters.
		return s[3 + s[2] + x + y * (int) Math.sqrt(s[2])];
	}
}
