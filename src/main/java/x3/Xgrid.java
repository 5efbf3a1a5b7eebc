/*
 * A crossword canvas for MIDP. The constructor reads puzzle names, titles and colours from
 * application properties. It then loads a puzzle resource through loadCrossword and
 * insertClueAnswer into a grid of GridElement cells, sizes the cells to the screen and selects the
 * first across clue. Two parallel arrays, guess and flags, both indexed x + y*gNCellsX, hold the
 * player's letters and per-cell bits. setActivePos moves the selection and registerCurrentClue
 * copies the selected word's clue into the cur* fields that checkWord, checkCurrentLetters and
 * typeChar rely on. Keys and pointer taps go through keyPressed, keyNav and pointerPressed into
 * setActivePos or typeChar, paint draws the scrolled window of cells, and getXgridUserData and
 * setXgridUserData save and restore cursor, guesses and flags as a byte record.
 */
package x3;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * One instance owns one loaded puzzle at a time; selectXWord replaces the grid, clue vectors and
 * state arrays together.
 */
public class Xgrid extends Canvas
{
    /**
     * A null entry is a block square and a non-null GridElement is a letter cell; loadCrossword
     * allocates the rows and insertClueAnswer fills them.
     */
    private GridElement[][] grid;
    private boolean gCompleted=false;   /* grid completed flag      */
    /**
     * Set when an arrow key is pressed after completion; paint hides the completion panel once it
     * is true, and resetGrid clears it.
     */
    private boolean gCompleteAndMoved=false; /* grid completed flag      */
    /**
     * Written by checkGrid as the percentage of letter cells that were not filled by revealWord or
     * revealLetter.
     */
    private int gPerfect=0;             /* percent correct          */
    private int gNCellsX=11;            /* grid cells accross       */
    private int gNCellsY=11;            /* grid cells down          */
    /**
     * Length of guess and flags: 121 for the default 11 by 11 size, and recomputed once a puzzle's
     * Size line has been read.
     */
    private int nStateElements=(gNCellsX*gNCellsY); /* guess+flags length       */
    /**
     * A '\0' entry means the cell has no guess yet.
     */
    private char[] guess;               /* letters guessed          */
    private int[] flags;                /* cell flags (see below)   */
    private int xCellWidth;             /* actual cell width        */
    private int xCellHeight;            /* actual cell height       */
    private int xGridOffset=0;          /* x offset of grid on screen */
    private int yGridOffset=0;          /* y offset of grid on screen */
    /**
     * Index of the first column shown on screen; paint and pointerPressed both subtract it to get
     * screen positions.
     */
    private int xGridCellOffset=0;      /* x cell number offset     */
    private int yGridCellOffset=0;      /* y cell number offset     */
    private int xGridCellMaxOffset=0;   /* max x offset             */
    private int yGridCellMaxOffset=0;   /* max y offset             */
    private int xGridShowCells=gNCellsX; /* # squares to show across */
    private int yGridShowCells=gNCellsY; /* # squares to show down   */
    /**
     * Set by registerCurrentClue to kDIR_ACROSS or kDIR_DOWN for the selected word.
     */
    private int curClueDir;             /* current direction        */
    /**
     * curX/curY is the cursor cell, while curAnswerX/curAnswerY is the first cell of the selected
     * word; the two differ when the cursor sits inside a word.
     */
    private int curX;                   /* clue x                   */
    private int curY;                   /* clue y                   */
    /**
     * Index into curClueLocs of the selected clue, taken from the start cell's accID or dwnID.
     */
    private int curClueVecID=-1;        /* vector of clue position  */
    private int curClueNumber;          /* current clue number      */
    private String curClue;             /* current clue text        */
    private String curClueDirName;      /* name of current dir.     */
    private String curAnswer;           /* answer to current clue   */
    private int curAnswerX;             /* answer x location        */
    private int curAnswerY;             /* answer y location        */
    /**
     * Refers to accClueLocs or dwnClueLocs, whichever list holds the selected clue.
     */
    private Vector curClueLocs=null;    /* current clue locations x,y vector */
    /**
     * accClues, accClueNumbers and accClueLocs are appended in step by loadCrossword, so one index
     * names the same clue in all three; the dwn vectors work the same way for down clues.
     */
    private Vector accClues=null;
    // Clue numbers stored as strings
    private Vector accClueNumbers=null;
    private Vector accClueLocs=null;
    private Vector dwnClues=null;
    // Clue numbers stored as strings
    private Vector dwnClueNumbers=null;
    private Vector dwnClueLocs=null;
    /**
     * Optional display items set by setClueStringItems; each one is written only when it is
     * non-null.
     */
    private StringItem clueStringItem=null;
    private StringItem dirStringItem=null;
    private StringItem lettStringItem=null;
    private int nPuzzles=1;            // How many puzzles to cycle
    /**
     * Index into puzzleNames and puzzleTitles; slot 0 holds the Puzzle property or its default,
     * and nextXWord cycles only through 1 to nPuzzles.
     */
    private int curPuzzleID=1;         // Currently/Next   - range 1-N
    private Vector puzzleNames=null;   // Names of crosswords
    private Vector puzzleTitles=null;  // Titles of crosswords
    /**
     * Read once in the constructor; initIcons and calculateGridOffsets place everything from these
     * two values.
     */
    private int gPanelWidth;            /* Width & Height of */
    private int gPanelHeight;           /* Displayable area */
    private int xAreaHeight;
    private int xAreaWidth;
    /**
     * Passed to Font.getFont as its size argument, so it is expected to hold a Font.SIZE_
     * constant; 8 is the value of Font.SIZE_SMALL.
     */
    private int fontSize=8;           // letter font size
    private Font fLetterFont;          /* Member Font storage */
    private Font fsmClueFont;
    private int letterHeight;
    private int cGridLineColour;      // Colour Properties - see initColours()
    private int cGridBlockColour;
    private int cCellBgColour;
    private int cLetterColour;
    private int cWordOKColour;
    private int cCompletedColour;
    private int cLetterSelectColour;
    private int cWordSelectColour;
    /**
     * Arrow images and their screen rectangles come from initIcons; a null rectangle means that
     * arrow is not drawn.
     */
    private Image doneImage,upImage,rgtImage,dwnImage,lftImage;
    private Rectangle upRect,rgtRect,dwnRect,lftRect;
    private MIDlet owner = null;
    /**
     * Turns raw key codes into letters for keyPressed.
     */
    private KeyState ks = new KeyState();
    /*-- grid cell flag bits --*/
    static private final int kFLAG_WORDBEGIN_ACROSS  = 0x0001; /* Across */
    static private final int kFLAG_WORDBEGIN_DOWN    = 0x0002; /* Down */
    static private final int kFLAG_WORD_CONTINUE     = 0x0004; /* cont... */
    static private final int kFLAG_DRAW_ACROSS_LLINE = 0x40000; /* first/last cell of across word */
    static private final int kFLAG_DRAW_DOWN_BLINE   = 0x100000; /* first/last cell of down word */
    static private final int kFLAG_SELECTED_LETTER   = 0x0100; /* curX,curY */
    static private final int kFLAG_SELECTED_WORD     = 0x0200; /* curX,curY word  */
    static private final int kFLAG_WORD_OK           = 0x0400; /* Word correct  */
    static private final int kFLAG_REVEALED_LETTER   = 0x0800; /* Revealed letter */

    /**
     * Direction bits kept in GridElement.direction; a cell lying in both an across and a down word
     * carries kDIR_BOTH.
     */
    static private final int kDIR_ACROSS             = 0x04000000;
    static private final int kDIR_DOWN               = 0x10000000;
    static private final int kDIR_BOTH               = (kDIR_ACROSS|kDIR_DOWN); /* both directions */
    /**
     * These have the same values as kDIR_ACROSS and kDIR_DOWN, so the begin test in setActivePos
     * checks only that the start cell belongs to a word in that direction.
     */
    static private final int kDIR_ACROSS_BEGIN       = 0x04000000;
    static private final int kDIR_DOWN_BEGIN         = 0x10000000;

    /**
     * Builds the puzzle list, with slot 0 from Puzzle and PuzzleTitle or their defaults and slots
     * 1 to N from PuzzleN and PuzzleTitleN, then loads slot 1, sizes the cells and selects the
     * first across clue.
     */
    public Xgrid(MIDlet owner)
    {
        int i;
        this.owner = owner;
        this.setTitle("MoXWord");
        // Screens 100 pixels high or less drop the title bar so that the grid gets the whole
        // height.
        if (this.getHeight() <= 100) this.setFullScreenMode(true);
        // The sizes are read after the full-screen switch so that they describe the area paint
        // will draw on.
        gPanelHeight = this.getHeight();
        gPanelWidth  = this.getWidth();
        // initColours reads owner and initIcons reads gPanelWidth and gPanelHeight, so both calls
        // must come after those fields are set.
        initColours();
        initIcons();
        curClueDir = kDIR_ACROSS;
        curAnswer = null;
        nPuzzles=1;
        curPuzzleID=1;
        int nFiles=0;
        puzzleNames=new Vector();
        puzzleTitles=new Vector();
        String prop = owner.getAppProperty("Puzzle");
        if (prop != null) puzzleNames.addElement(prop);
        else              puzzleNames.addElement("crossword.xrd");
        // Could have just one crossword to start with
        prop = owner.getAppProperty("PuzzleTitle");
        if (prop != null) puzzleTitles.addElement(prop);
        else              puzzleTitles.addElement("MoX");
        // Or we could have a stream of crosswords to continuously cycle
        String nPuzzleProp = owner.getAppProperty("NumberOfPuzzles");
        if (nPuzzleProp != null) {
            nPuzzles = Integer.parseInt(nPuzzleProp);
            if (nPuzzles<1) nPuzzles=1;
            // Example: NumberOfPuzzles=3 with only Puzzle1 and Puzzle3 set gives names [default,
            // p1, p3] and nFiles 2, so nPuzzles drops to 2 and the third puzzle sits in slot 2.
            for (i=1;i<=nPuzzles;++i) {
                prop = owner.getAppProperty("Puzzle"+Integer.toString(i));
                if (prop != null) {
                    puzzleNames.addElement(prop);
                    ++nFiles;
                }
                prop = owner.getAppProperty("PuzzleTitle"+Integer.toString(i));
                // One title for each name added, so the two vectors stay in step; a missing
                // PuzzleTitleN gets the default title.
                if (puzzleTitles.size() < puzzleNames.size()) {
                    puzzleTitles.addElement((prop != null)?prop:"Crossword");
                }
            }
        }
        // nPuzzles shrinks to the number of names actually found, so nextXWord cycles only over
        // filled slots.
        if (nFiles < nPuzzles)  nPuzzles=nFiles;
        if (nPuzzles < 1) nPuzzles=1;
        // With no numbered puzzles, slot 0 is copied into slot 1 so that loadXWord(1) below still
        // has a name and a title.
        if (nFiles == 0) {
            String firstPuzzle = (String)puzzleNames.elementAt(0);
            puzzleNames.addElement( firstPuzzle );
            puzzleTitles.addElement( "Crossword" );
        }
        // The order matters: adjustCellSizes needs gNCellsX and gNCellsY from the loaded file, and
        // initClue needs the clue vectors and the grid.
        loadXWord(1);
        adjustCellSizes();
        initClue();
        gCompleted=false;
        return;
    }

    /**
     * Works out how many cells fit on screen and how far the window can scroll. Example: a panel
     * width of 128 and a cell width of 14 give 9 cells across; a 15-wide grid then has a maximum
     * offset of 6, the grid area is 126 wide and xGridOffset is 1, which centres it.
     */
    private void calculateGridOffsets()
    {
        xGridShowCells = gPanelWidth/xCellWidth;
        // A grid smaller than the screen shows all of its cells and gets a maximum offset of 0.
        xGridShowCells = (xGridShowCells > gNCellsX)?gNCellsX:xGridShowCells;
        xGridCellMaxOffset = gNCellsX-xGridShowCells;
        xGridCellMaxOffset = (xGridCellMaxOffset < 0)?0:xGridCellMaxOffset;
        xGridCellMaxOffset = (xGridCellMaxOffset > gNCellsX)?gNCellsX:xGridCellMaxOffset;
        yGridShowCells = gPanelHeight/xCellHeight;
        yGridShowCells = (yGridShowCells > gNCellsY)?gNCellsY:yGridShowCells;
        yGridCellMaxOffset = gNCellsY-yGridShowCells;
        yGridCellMaxOffset = (yGridCellMaxOffset < 0)?0:yGridCellMaxOffset;
        yGridCellMaxOffset =(yGridCellMaxOffset > gNCellsY)?gNCellsY:yGridCellMaxOffset;
        xAreaHeight = (yGridShowCells*xCellHeight);
        xAreaWidth  = (xGridShowCells*xCellWidth);
        xGridOffset = (gPanelWidth-xAreaWidth)/2;
        yGridOffset = (gPanelHeight-xAreaHeight)/2;
    }

    /**
     * Makes square cells about a ninth of the panel height, then clamps the size between minSize
     * and minSize+4. minSize is the larger of the width of 'M' plus 4 and the font height plus 1.
     * Example: a height of 208 gives 23, and with minSize 14 the cell becomes 18.
     */
    private void adjustCellSizes()
    {
        fsmClueFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL );
        fLetterFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,fontSize);
        xCellHeight=(gPanelHeight/9); xCellWidth=xCellHeight;
        if ( xCellHeight < xCellWidth) xCellWidth=xCellHeight;
        else   xCellHeight=xCellWidth;
        // paint also uses letterHeight, to set each letter at the bottom of its cell.
        letterHeight=fLetterFont.getHeight()+1;
        int minSize=fLetterFont.charWidth('M')+4;
        minSize = (minSize < letterHeight)?letterHeight:minSize;
        if ( xCellWidth < minSize ) xCellHeight=xCellWidth=minSize;
        if ( xCellWidth > minSize+4) xCellHeight=xCellWidth=minSize+4;
        // The offsets depend on the cell size, so they are recomputed after every size change,
        // including one made through setLetterSize.
        calculateGridOffsets();
    }

    /**
     * Puts the cursor on the first across clue in file order, or at 0,0 when there is none, and
     * selects its word through setActivePos.
     */
    private void initClue()
    {  /* Start at the first across clue */
        curX=curAnswerX=0;
        curY=curAnswerY=0; /* First clue and first answer */
        curClueDir=kDIR_ACROSS;
        // A puzzle file with no across clues leaves the vector empty.
        if ( accClueLocs != null && accClueLocs.size() > 0) {
            Point loc=(Point) accClueLocs.elementAt(0);
            if ( loc != null) {
                curX = curAnswerX = loc.x;
                curY = curAnswerY = loc.y;
                curClueDir=kDIR_ACROSS;
            }
        }
        // curAnswer is cleared first so that setActivePos does not try to clear selection flags
        // for a word that belonged to the previous state.
        curClue=null;
        curAnswer=null;
        // When 0,0 is a block, setActivePos returns without selecting anything and curClue stays
        // null.
        setActivePos(curY,curX);
    }

    /**
     * Sets the built-in colours, then overrides each one from an application property parsed as a
     * decimal 0xRRGGBB integer, for example 16711680 for red; a value that does not parse keeps
     * the default.
     */
    private void initColours()
    {
        cGridLineColour   = Color.black;
        cGridBlockColour  = Color.black;
        cCellBgColour     = Color.white;
        cLetterColour     = Color.darkGray;
        cWordOKColour     = Color.black;
        cCompletedColour  = Color.blue;
        cLetterSelectColour = Color.yellow;
        cWordSelectColour = Color.lightGray;
        String prop;
        prop=owner.getAppProperty("GridFrameColour");
        prop=owner.getAppProperty("GridCellColour");
        if ( prop != null)    { try { cCellBgColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("GridLineColour");
        if ( prop != null)    { try { cGridLineColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("GridBlockColour");
        if ( prop != null)    { try { cGridBlockColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("LetterColour");
        if ( prop != null)    { try { cLetterColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("CorrectWordColour");
        if ( prop != null)    { try { cWordOKColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("CompletedColour");
        if ( prop != null)    { try { cCompletedColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("LetterSelectionColour");
        if ( prop != null)    { try { cLetterSelectColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
        prop=owner.getAppProperty("WordSelectionColour");
        if ( prop != null)    { try { cWordSelectColour = Integer.parseInt(prop);
        } catch (NumberFormatException nfe) { /* Default */ } }
    }

    /**
     * Loads the completion image and the four arrow images from the JAR root, then centres each
     * arrow on its screen edge using gPanelWidth and gPanelHeight.
     */
    private void initIcons()
    {
        // Each failure returns early, so images loaded after it stay null and no rectangle is
        // created. paint checks each rectangle, which exists only when all four arrows loaded.
        try {
            doneImage = Image.createImage("/done.png");
        } catch (java.io.IOException ie) {
            return;
        }
        try {
            upImage = Image.createImage("/up.png");
        } catch (java.io.IOException ie) {
            return;
        }
        try {
            rgtImage = Image.createImage("/right.png");
        } catch (java.io.IOException ie) {
            return;
        }
        try {
            lftImage = Image.createImage("/left.png");
        } catch (java.io.IOException ie) {
            return;
        }
        try {
            dwnImage = Image.createImage("/down.png");
        } catch (java.io.IOException ie) {
            return;
        }
        upRect=new Rectangle();
        upRect.height=upImage.getHeight();
        upRect.width =upImage.getWidth();
        upRect.x=(gPanelWidth-upRect.width)/2;
        upRect.y=0;
        dwnRect=new Rectangle();
        dwnRect.height=dwnImage.getHeight();
        dwnRect.width =dwnImage.getWidth();
        dwnRect.x=(gPanelWidth-dwnRect.width)/2;
        // The down and right arrows sit two pixels in from the bottom and right edges.
        dwnRect.y=gPanelHeight-dwnRect.height-2;
        rgtRect=new Rectangle();
        rgtRect.height=rgtImage.getHeight();
        rgtRect.width =rgtImage.getWidth();
        rgtRect.x=gPanelWidth-rgtRect.width-2;
        rgtRect.y=(gPanelHeight-rgtRect.height)/2;
        lftRect=new Rectangle();
        lftRect.height=lftImage.getHeight();
        lftRect.width =lftImage.getWidth();
        lftRect.x=0;
        lftRect.y=(gPanelHeight-lftRect.height)/2;
    }

    /* Scroll the grid so that the current cell is visible */
    private void revealCurrentWord()
    {
        // Example with 9 cells shown: curX 9 with offset 0 moves the offset to 1, so column 9 is
        // the last one shown; curX 2 with offset 3 moves it to 1, leaving one column of context to
        // the left. The results are then clamped to the range 0 to the maximum offset.
        int         startX,startY;
        startY = curY;
        startX = curX;
        if ( startX > (xGridCellOffset+(xGridShowCells-2))) xGridCellOffset = startX-(xGridShowCells-1);
        if ( startX < (xGridCellOffset+1) )                 xGridCellOffset = startX-1;
        if ( startY > (yGridCellOffset+(yGridShowCells-2))) yGridCellOffset = startY-(yGridShowCells-1);
        if ( startY < (yGridCellOffset) )                   yGridCellOffset = startY-1;
        xGridCellOffset = (xGridCellOffset<0)?0:xGridCellOffset;
        xGridCellOffset = (xGridCellOffset>xGridCellMaxOffset)?xGridCellMaxOffset:xGridCellOffset;
        yGridCellOffset = (yGridCellOffset<0)?0:yGridCellOffset;
        yGridCellOffset = (yGridCellOffset>yGridCellMaxOffset)?yGridCellMaxOffset:yGridCellOffset;
    }

    /**
     * Expects clX,clY to be the first cell of a word, because insertClueAnswer stores the clue
     * text, answer and vector ID only on that cell. Copies them into the cur* fields, takes
     * curAnswerX/Y from the clue's stored location, then refreshes the string items, the letter
     * pattern and the title.
     */
    private void registerCurrentClue(int dir, int clX,int clY)
    {  // Register characteristics of current clue
        Point loc=null;
        if (grid[clY][clX] != null)
        {
            if ( dir == kDIR_ACROSS ) {
                curClueLocs = accClueLocs;
                curClueVecID = grid[clY][clX].accID;
                curClue = grid[clY][clX].accClue;
                curClueNumber = grid[clY][clX].clueNumber;
                curAnswer = grid[clY][clX].accAnswer;
                curClueDir = kDIR_ACROSS;
                curClueDirName = "Across";
            } else if ( dir == kDIR_DOWN ) {
                curClueLocs = dwnClueLocs;
                curClueVecID = grid[clY][clX].dwnID;
                curClue = grid[clY][clX].dwnClue;
                curClueNumber = grid[clY][clX].clueNumber;
                curAnswer = grid[clY][clX].dwnAnswer;
                curClueDir = kDIR_DOWN;
                curClueDirName = "Down";
            }
            // For a word start the stored location equals clX,clY; a negative ID leaves the old
            // curAnswerX/Y in place.
            if ( curClueVecID >= 0 ) {
                loc=(Point) curClueLocs.elementAt(curClueVecID);
                curAnswerX = loc.x;
                curAnswerY = loc.y;
            }
            if ( clueStringItem != null ) clueStringItem.setText( new StringBuffer().append(curClue).append("\n").toString() );
            // The number in brackets is the answer length, as in "12. Across: (5)".
            if ( dirStringItem != null ) dirStringItem.setText( new StringBuffer().append(curClueNumber).append(". ").
                                                                   append(curClueDirName).append(": (").
                                                                   append(curAnswer.length()).append(")\n").toString() );
            checkCurrentLetters();
            // Once the grid is complete the title shows the score instead of the clue heading.
            if (!gCompleted)  this.setTitle( new StringBuffer().append(curClueNumber).append(". ").
                                             append(curClueDirName).append(" (").
                                             append(curAnswer.length()).append(")").toString() );
            else   this.setTitle( new StringBuffer().append("Score: ").
                                  append(gPerfect).append("%").toString() );
        }
    }

    /**
     * Re-registers the clue at the current word start and scrolls to the cursor without moving the
     * selection, as is needed after setXgridUserData has restored state.
     */
    public void refreshActiveClue()
    {
        revealCurrentWord();
        registerCurrentClue(curClueDir,curAnswerX,curAnswerY);
        this.repaint();
    }

    public void setSelectColor(int col)
    {
        cLetterSelectColour = col;
    }

    public int getSelectColor()
    {
        return cLetterSelectColour;
    }

    /**
     * Only a changed size recomputes the fonts, the cell sizes and the scroll limits; this method
     * does not request a repaint.
     */
    public void setLetterSize(int sz)
    {
        if ( sz != fontSize )
        {
            fontSize = sz;
            adjustCellSizes();
        }
        return;
    }

    public int getLetterSize()
    {
        return fontSize;
    }

    /**
     * Restores a record written by getXgridUserData. The header is read first, and if the version,
     * element count, puzzle count or puzzle ID differ from the loaded puzzle nothing is changed.
     * Otherwise the cursor and direction are applied and guess and flags are overwritten. A short
     * read stops there and leaves the remaining array entries as they were, and refreshActiveClue
     * then redraws.
     */
    public void setXgridUserData(byte data[])
    {
        if (data == null) return;
        ByteArrayInputStream  bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int version,i,j;
        version=-1;
        int nPuzzle=-1, puzzleID=-1;
        int gCurX=-1, gCurY=-1, gAnswerX=-1, gAnswerY=-1;
        int gCurDir=-1;
        i=0; // Num State Elements
        gCurX = curX;
        gCurY = curY;
        gAnswerX = curAnswerX;
        gAnswerY = curAnswerY;
        gCurDir = curClueDir;
        try {
            version = dis.readInt();
            nPuzzle = dis.readInt();
            puzzleID = dis.readInt();
            gCurX = dis.readInt();
            gCurY = dis.readInt();
            gAnswerX = dis.readInt();
            gAnswerY = dis.readInt();
            gCurDir = dis.readInt();
            i = dis.readInt(); // Num State Elements
        } catch (EOFException eef) {
            System.out.println(eef);
            eef.printStackTrace();
        } catch ( java.io.IOException ef) {
            System.out.println(ef);
            ef.printStackTrace();
        }
        // Currently version=5. nStateElements
        if ( version != Const.kMoxieVersion || i != nStateElements || nPuzzle != nPuzzles || puzzleID != curPuzzleID) return;
        curX = gCurX;
        curY = gCurY;
        curAnswerX = gAnswerX;
        curAnswerY = gAnswerY;
        curClueDir = gCurDir;
        try {
            // The selection bits are part of the saved flags, so the restored highlight matches
            // the restored cursor.
            for ( j = 0; j < i; ++j ) guess[j] = dis.readChar();
            for ( j = 0; j < i; ++j ) flags[j] = dis.readInt();
        } catch (EOFException eef) {
            System.out.println("Set Grid State Data EOF Err");
            System.out.println(eef);
            eef.printStackTrace();
        } catch ( java.io.IOException ef) {
            System.out.println("Set Grid State Data IO Err");
            System.out.println(ef);
            ef.printStackTrace();
        }
        refreshActiveClue();
        return;

    }
    /**
     * Writes nine ints (version, puzzle count, puzzle ID, curX, curY, curAnswerX, curAnswerY,
     * direction and element count), then every guess char and every flag int, in the order
     * setXgridUserData reads them. For 121 cells that is 36 + 242 + 484 = 762 bytes.
     */
    public byte[] getXgridUserData()
    {
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int i;
        try {
            dos.writeInt(Const.kMoxieVersion); /* Version */
            dos.writeInt(nPuzzles);
            dos.writeInt(curPuzzleID);
            dos.writeInt(curX);
            dos.writeInt(curY);
            dos.writeInt(curAnswerX);
            dos.writeInt(curAnswerY);
            dos.writeInt(curClueDir);
            dos.writeInt(nStateElements);
            for (i=0;i<nStateElements;++i)
                dos.writeChar(guess[i]);
            for (i=0;i<nStateElements;++i)
                dos.writeInt(flags[i]);
        } catch ( java.io.IOException ef)
        {
            System.out.println(ef);
            ef.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * The value of dir is not stored: re-selecting the cursor cell makes setActivePos switch
     * direction when that cell lies in both an across and a down word.
     */
    public void setCurClueDir(int dir)
    {
        if ( dir != curClueDir) setActivePos( curY, curX );
    }

    public void setClueStringItems(StringItem cItem, StringItem dItem, StringItem lItem)
    {
        clueStringItem=cItem;
        dirStringItem=dItem;
        lettStringItem=lItem;
    }

    /**
     * Clears the guesses and the correct and revealed bits. Word-begin and selection bits stay, so
     * the current word remains highlighted.
     */
    private void resetGrid()
    {
        int x,y,p;
        p=0;
        for (y=0;y<gNCellsY;++y)
            for (x=0;x<gNCellsX;++x,++p)
        {
            if (guess[p] != '\0')
            {
                guess[p]='\0';
                flags[p]&=(~kFLAG_WORD_OK);
                flags[p]&=(~kFLAG_REVEALED_LETTER);
            }
        }
        gCompleted=gCompleteAndMoved=false;
        this.setTitle("Reset Grid");
        this.repaint();
    }

    /**
     * Fills every cell flagged as part of the selected word with its solution letter, then
     * rechecks the whole grid.
     */
    private void revealWord()
    {
        int x,y,p;
        p=0;
        for (y=0;y<gNCellsY;++y)
            for (x=0;x<gNCellsX;++x,++p)
        {
            // Fill in every cell of the selected word
            if ( grid[y][x] != null && grid[y][x].letter != '\0')
                if ( (flags[p]&kFLAG_SELECTED_WORD) == kFLAG_SELECTED_WORD ) {
                // Revealed cells get kFLAG_REVEALED_LETTER, which lowers the final score in
                // checkGrid.
                guess[p]=grid[y][x].letter; flags[p]|=kFLAG_WORD_OK;
                flags[p]|=kFLAG_REVEALED_LETTER;
            }
        }
        gCompleted=checkGrid();
        this.repaint();
    }

    /**
     * Fills only the cell that carries the selected-letter bit, marks it as revealed, then
     * rechecks the whole grid.
     */
    private void revealLetter()
    {
        int x,y,p;
        p=0;
        for (y=0;y<gNCellsY;++y)
            for (x=0;x<gNCellsX;++x,++p)
        {
            // Fill in the selected cell
            if ( grid[y][x] != null && grid[y][x].letter != '\0')
                if ( (flags[p]&kFLAG_SELECTED_LETTER) == kFLAG_SELECTED_LETTER ) {
                guess[p]=grid[y][x].letter; flags[p]|=kFLAG_WORD_OK;
                flags[p]|=kFLAG_REVEALED_LETTER;
            }
        }
        gCompleted=checkGrid();
        this.repaint();
    }

    /**
     * Loads the resource named in slot xNum and sets the title from that slot; load errors are
     * printed and handled by the fallback below.
     */
    private void loadXWord(int xNum)
    { // xNum indexes into name,title vectors
        curPuzzleID=xNum;
        // Slots run from 1 to nPuzzles; slot 0 holds the default name.
        String fileName = (String)puzzleNames.elementAt(curPuzzleID);
        String pTitle  = (String)puzzleTitles.elementAt(curPuzzleID);
        if (fileName == null) fileName="crossword.xrd";
        if (fileName != null) {
            try {
                loadCrossword(fileName);
            } catch (java.io.IOException si) {
                System.out.println("ERROR: crossword file not loaded.");
                System.out.println(new StringBuffer().append(" FILE: ").append(fileName).toString());
                si.printStackTrace();
            }
        } else {
            System.out.println("ERROR: crossword file not found.");
            System.out.println(new StringBuffer().append(" FILE: ").append(fileName).toString());
        }
        // A file that is missing or cannot be read leaves no grid: an empty one, all blocks,
        // takes its place so that the canvas still paints, takes keys and saves.
        if (guess == null) {
            grid = new GridElement[gNCellsY][gNCellsX];
            nStateElements=gNCellsX*gNCellsY;
            guess = new char[nStateElements];
            flags = new int[nStateElements];
        }
        this.setTitle( pTitle );
    }

    /**
     * Switches to puzzle xNum, does nothing when it is already current or is out of range, then
     * repeats the constructor's setup sequence and repaints.
     */
    public void selectXWord(int xNum)
    {
        if (nPuzzles<1) return;
        if (xNum == curPuzzleID) return;
        if (xNum>nPuzzles) return;
        int x,y;
        if (grid != null)
        {
            for (y=0;y<gNCellsY;++y)
                for (x=0;x<gNCellsX;++x)
                    grid[y][x]=null;
        }
        // The old arrays are dropped before loading. If the new file cannot be read, loadXWord
        // puts an empty grid in their place.
        guess=null;
        flags=null;
        accClues=null;
        accClueNumbers=null;
        accClueLocs=null;
        dwnClues=null;
        dwnClueNumbers=null;
        dwnClueLocs=null;
        loadXWord(xNum);
        adjustCellSizes();
        initClue();
        checkCurrentLetters();
        gCompleted=false;
        this.repaint();
    }

    /**
     * Example with 3 puzzles: ID 1 gives 2, and ID 3 gives 4, then (3 % 3) + 1 = 1, which wraps
     * back to the first puzzle.
     */
    public void nextXWord()
    {
        if (nPuzzles<=1) return;
        int nextID = curPuzzleID+1;
        nextID = ((nextID-1) % nPuzzles) + 1;
        selectXWord(nextID);
    }

    public int getCurrentXWord()
    {
        return curPuzzleID;
    }

    public int getNXWords()
    {
        return nPuzzles;
    }

    public Vector getXWordTitles()
    {
        return puzzleTitles;
    }

    /**
     * Draws the window of cells given by the scroll offsets plus one extra cell on each side where
     * the grid has one, so partly visible neighbours show at the screen edges; all grid drawing is
     * translated by xGridOffset and yGridOffset.
     */
    public void paint(Graphics g)
    {
        int x,y;
        // Clear and translate for edge case display
        g.setColor(Color.black);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        g.translate(xGridOffset, yGridOffset);
        // Example: offset 6 in a 15-wide grid with 9 cells shown gives startX 5 and width 11,
        // which is cut to 10 so that drawing ends at column 14.
        int startX = (xGridCellOffset > 0)?(xGridCellOffset-1):xGridCellOffset;
        int wdX    = xGridShowCells+2;
        wdX        = ( (startX+wdX) > gNCellsX)?(gNCellsX-startX):wdX;
        int startY = (yGridCellOffset > 0)?(yGridCellOffset-1):yGridCellOffset;
        int wdY    = yGridShowCells+2;
        wdY        = ( (startY+wdY) > gNCellsY)?(gNCellsY-startY):wdY;
        // General background
        int bgClipX = (startX-xGridCellOffset)*xCellWidth;
        int bgClipW = wdX *xCellWidth;
        int bgClipY = (startY-yGridCellOffset)*xCellHeight;
        int bgClipH = wdY *xCellHeight;
        g.setColor(cCellBgColour);
        g.fillRect(bgClipX,bgClipY,(wdX*xCellWidth),(wdY*xCellHeight));
        for (x=startX ;x<(wdX+startX);++x) {
            for (y=startY ;y<(wdY+startY);++y) {
                int pX = x - xGridCellOffset;
                int pY = y - yGridCellOffset;
                if ( grid[y][x] == null)
                {
                    g.setColor(cGridBlockColour);
                    // Fills start one pixel in and stop one pixel short, so the grid lines drawn
                    // afterwards stay visible.
                    g.fillRect(1+pX*xCellWidth,pY*xCellHeight+1,(xCellWidth-1),(xCellHeight-1));
                } else {
                    int pIdx=x+(y*gNCellsX);
                    // Draw select square
                    if ( (flags[pIdx]&kFLAG_SELECTED_LETTER) == kFLAG_SELECTED_LETTER )
                    {
                        g.setColor(cLetterSelectColour);
                        g.fillRect(1+pX*xCellWidth,pY*xCellHeight+1,(xCellWidth-1),(xCellHeight-1));
                    } else if ( (flags[pIdx]&kFLAG_SELECTED_WORD) == kFLAG_SELECTED_WORD )
                    {
                        g.setColor(cWordSelectColour);
                        g.fillRect(1+pX*xCellWidth,pY*xCellHeight+1,(xCellWidth-1),(xCellHeight-1));
                    }
                    // Draw revealed letter marker square
                    if ( (flags[pIdx]&kFLAG_REVEALED_LETTER) == kFLAG_REVEALED_LETTER )
                    {
                        g.setColor(Color.red);
                        // A 2 by 2 red dot near the top right corner marks a revealed cell.
                        g.fillRect((pX+1)*xCellWidth-3,pY*xCellHeight+2,2,2);
                    }
                    if ( guess[pIdx] != '\0')
                    {
                        g.setFont( fLetterFont );
                        // The completed colour takes priority over the correct-word colour, which
                        // takes priority over the normal letter colour.
                        if ( gCompleted )g.setColor(cCompletedColour);
                        else if ( (flags[pIdx]&kFLAG_WORD_OK) == kFLAG_WORD_OK ) g.setColor(cWordOKColour);
                        else g.setColor(cLetterColour);
                        int cW=fLetterFont.charWidth(guess[pIdx]);
                        // Anchor 0 means TOP|LEFT in MIDP; the letter is centred across the cell
                        // and its top is placed letterHeight-1 above the cell's bottom edge.
                        g.drawChar(guess[pIdx],(pX*xCellWidth+((xCellWidth-cW)>>1)),(pY+1)*xCellHeight-letterHeight+1,0);
                    }
                }
            }
        }
        // Draw cell lines
        g.setColor(cGridLineColour);
        // The loops run one step past the last drawn cell (<=) so that the right and bottom edges
        // are closed.
        for (x=startX;x<=(wdX+startX);++x)
        {
            int pX = x - xGridCellOffset;
            // Draw lines vertical
            g.drawLine(pX*xCellWidth,bgClipY,pX*xCellWidth,bgClipY+bgClipH);
        }
        for (y=startY;y<=(wdY+startY);++y)
        {
            int pY = y - yGridCellOffset;
            // Draw lines horizontal
            g.drawLine(bgClipX,pY*xCellHeight,bgClipX+bgClipW,pY*xCellHeight);
        }
        // Outer frame
        g.setColor(cLetterSelectColour);
        g.drawRect(bgClipX-1,bgClipY-1,bgClipW+2,bgClipH+2);
        // Draw small arrows for diagram edge
        g.translate(-g.getTranslateX(),-g.getTranslateY());
        // Each arrow appears only when grid cells lie beyond that side of the window.
        if (xGridCellOffset>0){ if (lftRect!=null) g.drawImage(lftImage,lftRect.x,lftRect.y,0); }
        if ((xGridShowCells+xGridCellOffset)<gNCellsX){ if (rgtRect!=null) g.drawImage(rgtImage,rgtRect.x,rgtRect.y,0); }
        if (yGridCellOffset>0){ if (upRect!=null) g.drawImage(upImage,upRect.x,upRect.y,0); }
        if ((yGridShowCells+yGridCellOffset)<gNCellsY){ if (dwnRect!=null) g.drawImage(dwnImage,dwnRect.x,dwnRect.y,0); }
        // Completion notice
        if ( gCompleted && !gCompleteAndMoved && (doneImage != null) )
        {
            g.setColor(Color.black);
            g.setFont( fsmClueFont );
            String score=new StringBuffer().append("Score: ").append(gPerfect).append("%").toString();
            int h=doneImage.getHeight();
            int w=doneImage.getWidth();
            int wt=fsmClueFont.stringWidth(score);
            // The panel is widened to fit the score text plus 4 pixels.
            w=(w<(wt+4))?wt+4:w;
            int posy=(this.getHeight()-h)/2;
            int posx=(this.getWidth()-w)/2;
            // The black box reaches below the image by one letter-font height plus 4 to hold the
            // score line.
            g.fillRect(posx,posy,w,h+fLetterFont.getHeight()+4);
            g.drawImage(doneImage,posx,posy,0);
            g.setColor(cCompletedColour);
            g.drawString(score,((w-wt)/2)+posx,posy+h+2,0);
        }
    }

    /**
     * Compares the guesses along the selected word, from curAnswerX/Y for the length of curAnswer,
     * with the solution letters. Example: answer CAT with guesses C, A and T gives true; any blank
     * or wrong cell, or a block within the run, gives false, and a null or empty answer also gives
     * false.
     */
    private boolean checkWord()
    { /* Check if correct guess */
        boolean correct=false;
        int x=curAnswerX,y=curAnswerY;
        int idx=x + y*gNCellsX;
        if ( curAnswer != null )
        {
            int l=curAnswer.length();
            if (l>0)
            {
                int i;
                char guessed,letter;
                if ( curClueDir == kDIR_DOWN ) {
                    for (i=0;i<l;++i)
                    {
                        if ( grid[y+i][x] != null)
                        {
                            guessed=guess[idx+(i*gNCellsX)];
                            letter=grid[y+i][x].letter;
                            // The first cell sets the result and each later cell ANDs into it, so
                            // a single mismatch keeps it false.
                            if (i==0) correct =  (guessed==letter);
                            else      correct &= (guessed==letter);
                        } else {
                            correct=false;
                        }
                    }
                }
                else
                {
                    for (i=0;i<l;++i)
                    {
                        if ( grid[y][x+i] != null)
                        {
                            guessed=guess[idx+i];
                            letter=grid[y][x+i].letter;
                            if (i==0) correct =  (guessed==letter);
                            else      correct &= (guessed==letter);
                        } else {
                            correct=false;
                        }
                    }
                }
            }
        }
        return correct;
    }

    /**
     * Builds a pattern of the selected word that shows correct letters and '_' for the rest, for
     * example " C _ T" when only the middle letter is wrong, and puts it in lettStringItem; block
     * cells within the run are skipped.
     */
    private void checkCurrentLetters()
    { /* Check if guessed letters are correct! */
        int x=curAnswerX,y=curAnswerY;
        char guessed,letter;
        int idx=x + y*gNCellsX;
        String pattern = "";
        if ( curAnswer != null)
        {
            int l=curAnswer.length();
            if (l>0)
            {
                int i;
                if ( curClueDir == kDIR_DOWN ) {
                    for (i=0;i<l;++i)
                    {
                        if ( grid[y+i][x] != null)
                        {
                            guessed=guess[idx+(i*gNCellsX)];
                            letter=grid[y+i][x].letter;
                            if (guessed != letter) pattern=pattern + " _";
                            else pattern=pattern + " " + letter;
                        }
                    }
                }
                else
                {
                    for (i=0;i<l;++i)
                    {
                        if ( grid[y][x+i] != null)
                        {
                            guessed=guess[idx+i];
                            letter=grid[y][x+i].letter;
                            if (guessed != letter) pattern=pattern + " _";
                            else pattern=pattern + " " + letter;
                        }
                    }
                }
            }
            if ( pattern.length() > 0 )
                if (lettStringItem != null) lettStringItem.setText( new StringBuffer().append(pattern).append("\n").toString() );
        }
    }

    /**
     * Scans every letter cell, and the first empty or wrong one ends the scan with false. On
     * success gPerfect gets the share of cells that were not revealed and the title shows it.
     */
    private boolean checkGrid()
    { /* Begin from top left - see if answer matches all clues */
        boolean correct=true;
        int i,j,p;
        int cCount=0;
        int aCount=0;
        gPerfect=0;
        for (i=0;i<gNCellsX;++i)
        {
            for (j=0;j<gNCellsY;++j)
            {
                // A letter cell whose solution letter is '\0' also ends the scan with false.
                if (grid[j][i] != null)
                {
                    p=i+(j*gNCellsX);
                    if (guess[p] != '\0' && grid[j][i].letter != '\0')
                    {
                        ++cCount;
                        aCount += ((flags[p]&kFLAG_REVEALED_LETTER)==kFLAG_REVEALED_LETTER)?1:0;
                        correct = correct && (guess[p]==grid[j][i].letter);
                        if (!correct) return correct;
                    } else {
                        return false;
                    }
                }
            }
        }
        // A grid with no letter cells, as left by a file that could not be read, is never complete.
        if (cCount == 0) return false;
        if (correct)
        {
            // Example: 40 letter cells with 4 revealed gives 100*36/40 = 90%.
            gPerfect = (100*(cCount-aCount))/cCount;
            this.setTitle( new StringBuffer().append("Completed! Score = ").append(gPerfect).append("%").toString() );
        }
        return correct;
    }

    /**
     * Moves the selection to cell xPos,yPos. It clears the previous word and letter bits, picks
     * the direction, finds the start of the word through the word-begin bits and registers its
     * clue. It then flags the word's cells as selected, and as correct if checkWord passes, before
     * placing the cursor and scrolling to it. Out-of-range cells and blocks leave everything as it
     * was.
     */
    private void setActivePos(int yPos, int xPos)
    {
        int startX=-1;
        int startY=-1;
        int foundX=-1;
        int foundY=-1;
        int dir,tmp;
        dir=curClueDir;
        int iIdx=curX + (curY*gNCellsX);
        int iPos=xPos + (yPos*gNCellsX);
        this.repaint();
        // The repaint above is still requested when the call returns here.
        if ( yPos < 0 || yPos > (gNCellsY-1) || xPos < 0 || xPos > (gNCellsX-1) ) return;
        if ( grid[yPos][xPos] == null) return;
        // The cleanup uses the old curAnswer length and curAnswerX/Y, so those must still describe
        // the previously selected word.
        if ( curAnswer != null )
        { /* Cleanup old flags */
            int i;
            int l=curAnswer.length();
            flags[ iIdx ] &= (~kFLAG_SELECTED_LETTER);
            if (dir==kDIR_DOWN) {
                for ( i = 0;i<l;++i ) {
                    int idx=curAnswerX+((curAnswerY+i)*gNCellsX);
                    flags[idx] &= (~kFLAG_SELECTED_WORD);
                }
            } else {
                for ( i = 0;i<l;++i ) {
                    int idx = curAnswerX+i+(curAnswerY*gNCellsX);
                    flags[idx] &= (~kFLAG_SELECTED_WORD);
                }
            }
            // Selecting the cell the cursor is already on toggles the direction, but only at a
            // crossing of an across word and a down word.
            if ( curX == xPos && curY == yPos )
                if ( (grid[yPos][xPos].direction & kDIR_BOTH) == kDIR_BOTH ) {
                dir = ( dir==kDIR_DOWN )?kDIR_ACROSS:kDIR_DOWN; /* Switch ... */
            }
        }
        /* Set new/current flags  ----*/
        if ( (grid[yPos][xPos].direction & kDIR_BOTH) != kDIR_BOTH)
            dir = grid[yPos][xPos].direction;
        /* Clue is down? */
        foundX=xPos; foundY=yPos; startX=xPos; startY=yPos;
        if (dir==kDIR_DOWN)
        {
            if ( (flags[iPos]&kFLAG_WORDBEGIN_DOWN) == kFLAG_WORDBEGIN_DOWN )
            { foundX=xPos; foundY=yPos; startX=xPos; startY=yPos; } else {
                startY=yPos; startX=xPos;
                // Walk up to the start of the down word
                while ( startY >= 0 && (kFLAG_WORDBEGIN_DOWN&flags[startX+(startY*gNCellsX)]) != kFLAG_WORDBEGIN_DOWN )--startY;
                iIdx=startX+(startY*gNCellsX);
                // The start is accepted only when its begin bit is set and its GridElement belongs
                // to a down word; otherwise foundX/foundY stay on the selected cell.
                if ( ( (kFLAG_WORDBEGIN_DOWN&flags[iIdx]) == kFLAG_WORDBEGIN_DOWN ) && (startY >= 0) && (grid[startY][startX] != null) &&
                     ( (grid[startY][startX].direction & kDIR_DOWN_BEGIN) == kDIR_DOWN_BEGIN) ) {
                    foundX=startX; foundY=startY;
                }
            }
        }
        /* Clue accross?? */
        if (dir==kDIR_ACROSS)
        {
            if ( (flags[iPos]&kFLAG_WORDBEGIN_ACROSS) == kFLAG_WORDBEGIN_ACROSS )
            { foundX=xPos; foundY=yPos; startX=xPos; startY=yPos; } else {
                startY=yPos; startX=xPos;
                // Walk left to the start of the across word
                while ( startX >= 0 && (kFLAG_WORDBEGIN_ACROSS&flags[startX+(startY*gNCellsX)]) != kFLAG_WORDBEGIN_ACROSS )--startX;
                iIdx=startX+(startY*gNCellsX);
                if ( ( (kFLAG_WORDBEGIN_ACROSS&flags[iIdx]) == kFLAG_WORDBEGIN_ACROSS ) && (startX >= 0) && (grid[startY][startX] != null) &&
                     ( (grid[startY][startX].direction & kDIR_ACROSS_BEGIN) == kDIR_ACROSS_BEGIN) ) {
                    foundX=startX; foundY=startY;
                }
            }
        }
        // startX/startY is the start of the word. The later writes to curAnswerX/Y rely on this
        // register call having set curAnswer.
        registerCurrentClue( dir, startX,startY);
        // l is the new word's answer length, which registerCurrentClue has just set.
        int l=curAnswer.length();
        curAnswerX=startX;
        curAnswerY=startY;
        boolean wordOk=checkWord(); /* Mark correct words */
        // registerCurrentClue has already set curClueDir to dir, so this picks the same direction
        // as the search above.
        if (curClueDir==kDIR_DOWN)
            for(tmp=0;tmp<l;++tmp) {
            int idx=startX+((startY+tmp)*gNCellsX);
            if (grid[startY][startX] != null) {
                flags[idx] |= kFLAG_SELECTED_WORD;
                if (wordOk) flags[idx] |= kFLAG_WORD_OK;
            }
        }
        else for(tmp=0;tmp<l;++tmp) {
            int idx=startX+tmp+(startY*gNCellsX);
            if (grid[startY][startX] != null) {
                flags[idx] |= kFLAG_SELECTED_WORD;
                if (wordOk) flags[idx] |= kFLAG_WORD_OK;
            }
        }
        // foundX/foundY only moves away from the clicked cell when a word start was found by
        // walking back, and then the cursor stays on the clicked cell. Otherwise it goes to
        // startX/startY, which is the clicked cell itself when that cell begins the word.
        if (foundY == yPos && foundX==xPos) {
            curX=startX; curY=startY;
        } else  {
            curX=xPos; curY=yPos;
        }
        revealCurrentWord();
        iIdx=curX + (curY*gNCellsX);
        // Only the cursor cell gets the letter highlight; the next call clears it again through
        // the saved curX and curY.
        flags[ iIdx ] |= kFLAG_SELECTED_LETTER;
        this.repaint();
    }

    /**
     * Writes c into the cursor cell unless that cell is already part of a correct word, so solved
     * words cannot be typed over, and '\0' empties the cell. It then refreshes the pattern, marks
     * the word correct if it now matches and rechecks the grid. The cursor does not move.
     */
    private void typeChar(char c)
    {
        int idx= curX+(curY*gNCellsX);
        if ( (flags[idx] & kFLAG_WORD_OK) != kFLAG_WORD_OK )  guess[idx]=c;
        // With no selected word nothing is rechecked and no repaint is requested.
        if ( curAnswer != null)
        {
            checkCurrentLetters();
            if ( checkWord() )
            {
                int i;
                int l=curAnswer.length();
                int y=curAnswerY;
                int x=curAnswerX;
                if ( curClueDir == kDIR_DOWN ) {
                    for (i=0;i<l;++i) {
                        idx=x+((y+i)*gNCellsX);
                        flags[idx] |= kFLAG_WORD_OK;
                    }
                } else {
                    for (i=0;i<l;++i) {
                        idx=x+i+(y*gNCellsX);
                        flags[idx] |= kFLAG_WORD_OK;
                    }
                }
            }
            gCompleted=checkGrid();
            this.repaint();
        }
    }

    /**
     * Arrow keys move to the nearest letter cell in their direction, skipping blocks, and ask for
     * the matching direction: up and down for down words, left and right for across words. At the
     * edge, or when only blocks lie beyond, the cursor stays where it is. FIRE asks for the other
     * direction at the same cell, pound and star reveal the word or the letter, 0 resets a
     * completed grid and 1 clears the cursor cell; any other code returns before the selection is
     * touched.
     */
    private void keyNav(int keycode)
    { // arrow keys/ etc
        int iX=curX,iY=curY,iDir=curClueDir;
        int n;
        switch (keycode) {
        case UP:
            if (gCompleted)  gCompleteAndMoved=true; // Tried to continue with solved grid
            iDir=kDIR_DOWN;
            if ( curY > 0)
            {
                for (n=curY-1;n>=0;--n)
                {
                    if ( grid[n][iX] != null)
                    {
                        iY=n;
                        break;
                    }
                }
            }
            break;
        case DOWN:
            if (gCompleted)  gCompleteAndMoved=true; // Tried to continue with solved grid
            iDir=kDIR_DOWN;
            if ( curY < (gNCellsY-1))
            {
                for (n=curY+1;n<gNCellsY;++n)
                {
                    if ( grid[n][iX] != null)
                    {
                        iY=n;
                        break;
                    }
                }
            }
            break;
        case LEFT:
            if (gCompleted)  gCompleteAndMoved=true; // Tried to continue with solved grid
            iDir=kDIR_ACROSS;
            if ( curX > 0)
            {
                for (n=curX-1;n>=0;--n)
                {
                    if ( grid[iY][n] != null)
                    {
                        iX=n;
                        break;
                    }
                }
            }
            break;
        case RIGHT:
            if (gCompleted)  gCompleteAndMoved=true; // Tried to continue with solved grid
            iDir=kDIR_ACROSS;
            if ( curX < (gNCellsX-1))
            {
                for (n=curX+1;n<gNCellsX;++n)
                {
                    if ( grid[iY][n] != null)
                    {
                        iX=n;
                        break;
                    }
                }
            }
            break;
        case FIRE:
            iDir = ( iDir == kDIR_ACROSS )?kDIR_DOWN:kDIR_ACROSS; /*...*/
            iX=curX; iY=curY;
            break;
        case Canvas.KEY_POUND:
            revealWord();
            break;
        case Canvas.KEY_STAR:
            revealLetter();
            break;
        case Canvas.KEY_NUM0:
            if (gCompleted) resetGrid(); // Start over and reset .. gCompleted
            break;
        case Canvas.KEY_NUM1: // clear current letter
            typeChar('\0');
            break;
        default: return;
        }
        // The selection is redone after every handled key, which also redraws any bits changed by
        // a reveal, a reset or a clear.
        setActivePos(iY,iX);
        // When setActivePos did not give the wanted direction, setCurClueDir selects the same cell
        // again, which switches direction at a crossing.
        if (curClueDir != iDir) setCurClueDir(iDir);
        checkCurrentLetters();
    }

    public void keyPressed(int keycode)
    { /* Character keys type letters, other keys navigate */
        // getGameAction can map number keys to game actions, so the four keys that keyNav handles
        // by raw code replace the action code below.
        int keyCode=this.getGameAction(keycode);
        char keyChar=ks.getKeyChar(keycode);
        if ( keyChar == '\0') /* Standard Key */
        {
            if ( keycode==KEY_STAR ) keyCode=keycode;
            if ( keycode==KEY_POUND ) keyCode=keycode;
            if ( keycode==KEY_NUM0 ) keyCode=keycode;
            if ( keycode==KEY_NUM1 ) keyCode=keycode;
            keyNav(keyCode);
        } else { /* Got a character */
            typeChar(keyChar);
        }
    }

    // This hit test needs a little more work
    //  Should be OK for now ...
    //  Note: Screen coords measured from top/left
    public void pointerPressed(int x, int y)
    {
        int txW=xGridShowCells * xCellWidth;
        int txH=yGridShowCells * xCellHeight;
        // The grid offset is removed first, so the bounds test is relative to the centred grid.
        x-= xGridOffset;
        y-= yGridOffset;
        if ( x < 0 || y < 0 || x > (txW) || y > (txH) ) return;
        // Example: a cell width of 14 and x = 45 after removing the offset give column (45-3)/14 =
        // 3, plus xGridCellOffset.
        x = (x-(x%xCellWidth))/xCellWidth + xGridCellOffset;
        y = (y-(y%xCellHeight))/xCellHeight + yGridCellOffset;
        // setActivePos ignores rows and columns outside the grid.
        setActivePos(y,x);
    }

    /**
     * Reads a text resource from the JAR root. Lines starting with '#' are skipped, a "Format:"
     * line comes first, then "Size: X,Y", then one clue per line in the form "x,y/AC/n/ANSWER=clue
     * text" (or DW), with 1-based x and y. Each clue is added to the across or down vectors and
     * written into the grid by insertClueAnswer; guess is then cleared and flags seeded from each
     * cell's initFlags, or from Const.kBlockFlag for blocks.
     */
    public void loadCrossword(String fileName) throws java.io.IOException
    {
        String answer,clue,field;
        int dir=0;
        int p1=0,p2;
        int i;
        int clueX,clueY,clueNum,clueIdx;
        BufferedReader reader = null;
        // The leading '/' makes the name relative to the JAR root rather than to this class's
        // package.
        InputStream is=this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
        if (is != null) reader = new BufferedReader(new InputStreamReader(is));
        else { // No file found
            System.out.println(" ERROR: Unable to locate crossword file - /"+fileName);
            // A missing resource returns before any grid or state arrays are made.
            return;
        }
        int format;
        String data;
        format=0;
        // Look for format tag
        accClues      = new Vector();
        accClueNumbers= new Vector();
        accClueLocs   = new Vector();
        dwnClues      = new Vector();
        dwnClueNumbers= new Vector();
        dwnClueLocs   = new Vector();
        boolean formatFound=false;
        while ( formatFound == false && (data = reader.readLine()) != null )
        {
            if (data.startsWith("#")) continue;
            if (data.startsWith("Format:"))
            {
                p1 = data.indexOf(':');
                format = Integer.parseInt(data.substring(p1+1).trim());
                format++;
                formatFound = true;
            }
        }
        // Look for grid size
        boolean sizeFound=false;
        while ( sizeFound == false && (data = reader.readLine()) != null )
        {
            if (data.startsWith("#")) continue;
            if (data.startsWith("Size:"))
            {
                p1 = data.indexOf(':'); p2 = data.indexOf(',');
                if ( p2 > 0 && p1 > 0 ) {
                    gNCellsX = Integer.parseInt(data.substring(p1+1,p2).trim());
                    // Without a Size line the previous gNCellsX and gNCellsY, 11 by 11 at first,
                    // stay in use.
                    gNCellsY = Integer.parseInt(data.substring(p2+1).trim());
                } else { reader.close(); return; }
                sizeFound = true;
            }
        }
        grid=new GridElement[gNCellsY][];
        for (i=0;i<gNCellsY;++i)
        {
            grid[i]=new GridElement[gNCellsX];
            for (p1=0;p1<gNCellsX;++p1) grid[i][p1]=null;
        }
        while ( (data = reader.readLine()) != null )
        {
            if (data.startsWith("#")) continue;
            // Example: "3,5/AC/12/CAT=Feline" gives clueX 2, clueY 4, across, number 12, answer
            // CAT and clue "Feline". A line missing these separators, or with another direction
            // tag, adds nothing.
            if ( (p1 = data.indexOf(',')) > 0)
            {/* Start number */
                clueX = Integer.parseInt(data.substring(0,p1)) -1;
                data = data.substring(p1+1);
                if ( (p1 = data.indexOf('/')) > 0)
                {
                    clueY = Integer.parseInt(data.substring(0,p1)) - 1;
                    data = data.substring(p1+1);
                    if ( (p1 = data.indexOf('/')) > 0)
                    {
                        field = data.substring(0,p1);
                        if ( "AC".equals(field) ) dir=kDIR_ACROSS;
                        else if ("DW".equals(field) ) dir=kDIR_DOWN;
                        else continue;
                        data=data.substring(p1+1);
                        if ( (p1 = data.indexOf('/')) > 0)
                        {
                            field = data.substring(0,p1);
                            clueNum = Integer.parseInt(field);
                            clue=data.substring(p1+1);
                            // Only lines with an '=' after the number are kept; the answer part is
                            // not trimmed.
                            if ((p1 = clue.indexOf('=')) > 0)
                            {  // Have answer
                                answer = clue.substring(0,p1);
                                clue= clue.substring(p1+1).trim();
                                clueIdx = -1;
                                if (dir==kDIR_ACROSS)
                                {
                                    accClues.addElement(clue);
                                    accClueNumbers.addElement(Integer.toString(clueNum) );
                                    accClueLocs.addElement(new Point(clueX,clueY));
                                    // clueIdx is the clue's position in its vector, and
                                    // registerCurrentClue uses it later to look up the clue's
                                    // location.
                                    clueIdx = accClues.size()-1;
                                }
                                if (dir==kDIR_DOWN)
                                {
                                    dwnClues.addElement(clue);
                                    dwnClueNumbers.addElement(Integer.toString(clueNum) );
                                    dwnClueLocs.addElement(new Point(clueX,clueY));
                                    clueIdx = dwnClues.size()-1;
                                }
                                insertClueAnswer(clue, answer,clueY,clueX,dir,clueNum,clueIdx);
                            }
                        }
                    }
                }
            }
        }
        reader.close();
        // The state arrays are sized from the Size line, so their length is what setXgridUserData
        // compares with the saved element count.
        nStateElements=gNCellsX*gNCellsY; /* Create this-size array */
        guess = new char[nStateElements];
        flags = new int[nStateElements];
        int k;
        for (i=0;i<gNCellsY;++i)
            for(k=0;k<gNCellsX;++k) {
            p1 = k + (i*gNCellsX);
            guess[p1] = '\0';
            if ( grid[i][k] != null) flags[p1]=grid[i][k].initFlags;
            else flags[p1]=Const.kBlockFlag;
        }
        return;
    }

    /* Insert a clue and its answer into the grid */
    protected void insertClueAnswer(String clue, String answer,
                                    int yPos, int xPos, int dir,int clueNum,int accID)
    {
        int j;
        // Example: CAT across at xPos 2, yPos 4 puts the clue, answer and ID on cell (2,4) with
        // the across-begin bit. It creates cells (3,4) and (4,4) from the one-letter substrings A
        // and T with the continue bit, and marks (2,4) and (4,4) with the across end-line bit.
        int cLen=answer.length();
        int flagInit=kFLAG_WORDBEGIN_ACROSS;
        if (dir==kDIR_ACROSS) flagInit=kFLAG_WORDBEGIN_ACROSS;
        if (dir==kDIR_DOWN) flagInit=kFLAG_WORDBEGIN_DOWN;
        // A cell that is already shared with a word in the other direction gets the extra
        // direction bit, so it becomes an intersection (kDIR_BOTH).
        if ( grid[yPos][xPos] != null)
        {
            grid[yPos][xPos].direction=grid[yPos][xPos].direction | dir;
            grid[yPos][xPos].initFlags |= flagInit;
            // A later clue that starts on the same cell overwrites the stored clue number.
            grid[yPos][xPos].clueNumber=clueNum;
        } else {
            GridElement gE=new GridElement(clue, answer, dir, (flagInit),clueNum,accID);
            grid[yPos][xPos]= gE;
        }
        if (dir==kDIR_ACROSS) { /* Across */
            grid[yPos][xPos].initFlags |=kFLAG_DRAW_ACROSS_LLINE;
            grid[yPos][xPos].accAnswer = answer;
            grid[yPos][xPos].accClue   = clue;
            // The accID parameter holds the clue's index in whichever vector it was added to; here
            // it becomes accID, and in the down branch dwnID.
            grid[yPos][xPos].accID     = accID;
            for (j=1; j< cLen; ++j )
            {
                // An existing cell only gains the direction and continue bits; its other data
                // stays as the earlier word set it.
                if ( grid[yPos][xPos+j] != null)
                {
                    grid[yPos][xPos+j].direction |= kDIR_ACROSS;
                    grid[yPos][xPos+j].initFlags  |= kFLAG_WORD_CONTINUE;
                } else {
                    GridElement gE=new GridElement(null,answer.substring(j,j+1), dir, (kFLAG_WORD_CONTINUE),0,accID);
                    grid[yPos][xPos+j]=gE;
                }
            }
            // The last cell gets the end-line bit; for a one-letter answer that is the start cell
            // itself.
            grid[yPos][xPos + cLen-1].initFlags |=kFLAG_DRAW_ACROSS_LLINE;
        }
        if (dir==kDIR_DOWN) { /* Down */
            grid[yPos][xPos].initFlags |= kFLAG_DRAW_DOWN_BLINE;
            grid[yPos][xPos].dwnAnswer = answer;
            grid[yPos][xPos].dwnClue   = clue;
            grid[yPos][xPos].dwnID     = accID;
            for (j=1; j< cLen; ++j )
            {
                if ( grid[yPos+j][xPos] != null)
                {
                    grid[yPos+j][xPos].direction |= kDIR_DOWN;
                    grid[yPos+j][xPos].initFlags |=kFLAG_WORD_CONTINUE;
                } else {
                    GridElement gE=new GridElement(null,answer.substring(j,j+1), dir, (kFLAG_WORD_CONTINUE),0,accID);
                    grid[yPos+j][xPos]=gE;
                }
            }
            grid[yPos + cLen-1][xPos].initFlags |= kFLAG_DRAW_DOWN_BLINE;
        }
        return;
    }
}
