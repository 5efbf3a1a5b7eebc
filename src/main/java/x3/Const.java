package x3;

/** The Const class contains DEFINE constants */

public final class Const
{
  // -------------------------
  // ... crossword file constants
  // -------------------------
  public static final int kMoxieVersion = 5;

  // -------------------------
  // ... element flags
  // -------------------------
  public static final int kHClueFlag        =  0x00000001;	// has horizontal clue
  public static final int kVClueFlag        =  0x00000002;	// has vertical clue
  /**
   * An element with either direction's clue tests non-zero against this mask.
   */
  public static final int kClueFlag         =  (kHClueFlag | kVClueFlag);// has horizontal or vertical clue
  public static final int kLetterFlag       =  0x00000004;	// is a letter

  public static final int kBlockFlag        =  0x00000008;	// is a black square
  public static final int kSpecialFlag      =  0x00000010;
  public static final int kCurPosFlag       =  0x00000100;	// is at current position
  public static final int kCurWordFlag      =  0x00000200;	// is in current word
  /**
   * The masks are the flag inverted, for clearing it with a bitwise AND.
   */
  public static final int kCurWordMask      =  ~kCurWordFlag;
  public static final int kIsWordFlag       =  0x00000400;
  public static final int kIsWordMask       =  ~kIsWordFlag;
  public static final int kCheatWordFlag    =  0x00000800;
  public static final int kCheatWordMask    =  ~kCheatWordFlag;
	
  public static final int kBeginHFlag       =  0x00040000;	// is first square in horizontal word
  public static final int kEndHFlag         =  0x00080000;	// is last square in horizontal word
  public static final int kBeginVFlag       =  0x00100000;	// is first square in vertical word
  public static final int kEndVFlag         =  0x00200000;	// is last square in vertical word
	
  // -------------------------
  // ... directions
  // -------------------------
  public static final int kHoriz		  =  0x04000000;
  public static final int kVert		  =  0x10000000;
  
}
