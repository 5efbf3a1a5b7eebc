/*
 * Presents crossword titles as a single-choice list on a form and tracks the chosen one as a
 * 1-based puzzle index. Titles can be appended in bulk from a vector or one at a time. Each append
 * raises a counter that starts at 1, so the counter runs one ahead of the entry count. The
 * selection reaches the index from code through setCurrentPuzzle and from the user through the
 * item-state callback.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * The user is presented with a list of crosswords to choose from. 
 */

public class Select extends Form implements ItemStateListener {


    private int nPuzzles = 1;

    private int puzzleIndex = 1;
    private ChoiceGroup gridChoice;

    public Select(String str, Item[] items) {
        super(str, items);
    }

    public Select(String str) {
        super(str);
    }

    /**
     * Builds the exclusive choice group used by the add, set and callback methods, and registers
     * the form as its listener.
     */
    public Select() {
        this("Select");
        gridChoice = new ChoiceGroup("\nCrossword", ChoiceGroup.EXCLUSIVE);
        append(gridChoice);
        setItemStateListener(this);
    }
    
      public int getNPuzzles()
      {
	  return nPuzzles;
      }
      
      public int getCurrentPuzzle()
      {
	  return puzzleIndex;
      }

    public void addPuzzleTitles(Vector titles) {
        // Element 0 of the vector is skipped. With four elements, titles 1 to 3 are appended and
        // nPuzzles goes from 1 to 4, then the first title is selected.
        int nProblems = titles.size() - 1;
        for (int iProblem = 1; iProblem <= nProblems; iProblem++) {
            String problem = (String) titles.elementAt(iProblem);
            gridChoice.append(problem, null);
            nPuzzles++;
        }
        puzzleIndex = 1;
        gridChoice.setSelectedIndex(puzzleIndex - 1, true);
    }

    public void addPuzzle(String title)
    {
        gridChoice.append(title, null);
        nPuzzles++;
    }
    
    public void setCurrentPuzzle(int puzzleIndex)
    {
	// Only indices below nPuzzles, up to the entry count, are applied; larger values change
	// nothing.
	if (puzzleIndex < nPuzzles)
        {
	  gridChoice.setSelectedIndex(puzzleIndex-1, true);
	  this.puzzleIndex = puzzleIndex;
        }
    }

    public void itemStateChanged(Item item) {
        if (item == gridChoice) {
            // Maps the group's 0-based position back to 1-based.
            puzzleIndex = gridChoice.getSelectedIndex() + 1;
        }
    }

}
