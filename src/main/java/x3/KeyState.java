package x3;

/**
 * In order for the user to be able to enter letters without confusion, the state of a given keypress
 * is maintained in a finite state machine. This class maps numerical, multiple-character
 * keypresses into the 26 letters; repeated presses of the same key cycle through its letters.
 * Letter keys are returned directly as upper case.
 * 
 * The mapping is as follows:
 * 
 *      key        char0       char1       char2      char3
 *----------------------------------------------------------
 *       2          A           B           C
 *       3          D           E           F
 *       4          G           H           I
 *       5          J           K           L
 *       6          M           N           O
 *       7          P           Q           R          S
 *       8          T           U           V
 *       9          W           X           Y          Z 
 */


public class KeyState
{
	/**
	 * Index n holds the cycle position of digit key n. Slots 0 and 1 are only ever cleared.
	 */
	private int keyStack[] = new int[10];	// store previous key states

	/**
	 * Returns 0 for keys it does not map, including '0' and '1'.
	 */
	public char getKeyChar(int key)
	{
		char retChar = 0;
		// Letter keys return without touching keyStack, so a digit cycle in progress continues
		// after them.
		if (key >= 'A' && key <= 'Z')
			retChar = (char) key;
		else if (key >= 'a' && key <= 'z')
			retChar = (char) ((key - 'a') + 'A');
		else
		{
			switch (key)
			{
			case '2':		// 'a' 'b' 'c'
				// The counter moves before the lookup, so the first press gives state 1 ('A'), the
				// second 'B', and the third wraps to 0 ('C').
				keyStack[2]++;
				keyStack[2] %= 3;
				// Pressing a different digit resets every other key, so its next press starts
				// again at that key's first letter.
				keyStack[0] = keyStack[1] = keyStack[3] = keyStack[4] = keyStack[5] = 0;
				keyStack[6] = keyStack[7] = keyStack[8] = keyStack[9] = 0;
				switch (keyStack[2])
				{
				case 0:
					retChar = 'C';
					break;
				case 1:
					retChar = 'A';
					break;
				case 2:
					retChar = 'B';
					break;
				}
				break;
			case '3':		// def
				keyStack[3]++;
				keyStack[3] %= 3;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[4] = keyStack[5] = 0;
				keyStack[6] = keyStack[7] = keyStack[8] = keyStack[9] = 0;
				switch (keyStack[3])
				{
				case 0:
					retChar = 'F';
					break;
				case 1:
					retChar = 'D';
					break;
				case 2:
					retChar = 'E';
					break;
				}
				break;
			case '4':		// ghi
				keyStack[4]++;
				keyStack[4] %= 3;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = keyStack[5] = 0;
				keyStack[6] = keyStack[7] = keyStack[8] = keyStack[9] = 0;
				switch (keyStack[4])
				{
				case 0:
					retChar = 'I';
					break;
				case 1:
					retChar = 'G';
					break;
				case 2:
					retChar = 'H';
					break;
				}
				break;
			case '5':		// jkl
				keyStack[5]++;
				keyStack[5] %= 3;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = keyStack[4] = 0;
				keyStack[6] = keyStack[7] = keyStack[8] = keyStack[9] = 0;
				switch (keyStack[5])
				{
				case 0:
					retChar = 'L';
					break;
				case 1:
					retChar = 'J';
					break;
				case 2:
					retChar = 'K';
					break;
				}
				break;
			case '6' :		// mno
				keyStack[6]++;
				keyStack[6] %= 3;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = keyStack[4] = keyStack[5] = 0;
				keyStack[7] = keyStack[8] = keyStack[9] = 0;
				switch (keyStack[6])
				{
				case 0:
					retChar = 'O';
					break;
				case 1:
					retChar = 'M';
					break;
				case 2:
					retChar = 'N';
					break;
				}
				break;
			case '7' :		// pqrs
				keyStack[7]++;
				// Keys 7 and 9 carry four letters and cycle modulo 4. Example: four presses of 7
				// give P, Q, R, S.
				keyStack[7] %= 4;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = keyStack[4] = keyStack[5] = keyStack[6] = 0;
				keyStack[8] = keyStack[9] = 0;
				switch (keyStack[7])
				{
				case 0:
					retChar = 'S';
					break;
				case 1:
					retChar = 'P';
					break;
				case 2:
					retChar = 'Q';
					break;
				case 3:
					retChar = 'R';
					break;
				}
				break;
			case '8':		// tuv
				keyStack[8]++;
				keyStack[8] %= 3;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = 0;
				keyStack[4] = keyStack[5] = keyStack[6] = keyStack[7] = 0;
				keyStack[9] = 0;
				switch (keyStack[8])
				{
				case 0:
					retChar = 'V';
					break;
				case 1:
					retChar = 'T';
					break;
				case 2:
					retChar = 'U';
					break;
				}
				break;
			case '9':		// wxyz
				keyStack[9]++;
				keyStack[9] %= 4;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = 0;
				keyStack[4] = keyStack[5] = keyStack[6] = keyStack[7] = keyStack[8] = 0;
				switch (keyStack[9])
				{
				case 0:
					retChar = 'Z';
					break;
				case 1:
					retChar = 'W';
					break;
				case 2:
					retChar = 'X';
					break;
				case 3:
					retChar = 'Y';
					break;
				}
				break;
			default :
				// Any other key clears all cycles, so the next digit press starts at its first
				// letter.
				retChar = 0;
				keyStack[0] = keyStack[1] = keyStack[2] = keyStack[3] = 0;
				keyStack[4] = keyStack[5] = keyStack[6] = keyStack[7] = 0;
				keyStack[8] = keyStack[9] = 0;
				break;
			}
		}
		return retChar;
	}
}
