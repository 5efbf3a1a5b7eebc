/*
 * Holds one crossword square: its letter, flags, clue number and direction, plus the clue text,
 * answer and id for the direction its clue runs.
 */
package x3;

public class GridElement
{
	String accClue;
	String accAnswer;
	String dwnClue;
	String dwnAnswer;
	char letter;
	int initFlags;
	int clueNumber;
	int dwnID;
	int accID;
	int direction;

	/**
	 * Clue fields are filled only when a clue flag is set and direction is exactly kHoriz or
	 * kVert. Otherwise both ids become -1 and all clue strings null. The letter comes from the
	 * answer's first character, so answer must be non-empty.
	 */
	GridElement(String clueText, String answer, int direction, int flags, int clue, int id)
	{
		if ((flags & (Const.kHClueFlag | Const.kVClueFlag)) != 0)
		{
			if (direction == Const.kHoriz)
			{ // across
				accAnswer = answer;
				accClue = clueText;
				accID = id;
				dwnAnswer = null;
				dwnClue = null;
			}
			else
			{
				if (direction == Const.kVert)
				{
					dwnID = id;
					dwnAnswer = answer;
					dwnClue = clueText;
					accAnswer = null;
					accClue = null;
				}
				else
				{
					accAnswer = null;
					accClue = null;
					dwnAnswer = null;
					dwnClue = null;
					accID = -1;
					dwnID = -1;
				}
			}
		}
		else
		{
			// NO CLUE
			accID = -1;
			dwnID = -1;
			accAnswer = null;
			accClue = null;
			dwnAnswer = null;
			dwnClue = null;
		}
		letter = answer.charAt(0);
		initFlags = flags;
		clueNumber = clue;
		this.direction = direction;
	}
}
