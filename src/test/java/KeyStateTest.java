/*
 * Checks KeyState's multi-tap typing: one instance takes a run of key codes, one getKeyChar call
 * each, and the returned characters are compared in order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import x3.KeyState;

public class KeyStateTest
{
	/** The characters the keys give in turn, with '0' for none. */
	static String type(KeyState keys, String codes)
	{
		String typed = "";
		for (int i = 0; i < codes.length(); i++)
		{
			char c = keys.getKeyChar(codes.charAt(i));
			typed += (c == 0) ? '0' : c;
		}
		return typed;
	}

	@Test
	public void repeatedPressesCycleThroughEachKeysLetters()
	{
		String[] keypad = {"2ABC", "3DEF", "4GHI", "5JKL", "6MNO", "7PQRS", "8TUV", "9WXYZ"};
		for (String key : keypad)
		{
			String letters = key.substring(1);
			String presses = "";
			for (int i = 0; i <= letters.length(); i++) presses += key.charAt(0);
			// One press past the last letter wraps to the first, so 7 pressed five times gives
			// PQRSP.
			assertEquals(letters + letters.charAt(0), type(new KeyState(), presses));
		}
	}

	@Test
	public void anotherDigitOrKeyRestartsTheCycleButALetterDoesNot()
	{
		assertEquals("ABDA", type(new KeyState(), "2232"));
		// 'x' comes back uppercased as 'X'.
		assertEquals("AXB", type(new KeyState(), "2x2"));
		assertEquals("A00A", type(new KeyState(), "2012"));
	}
}
