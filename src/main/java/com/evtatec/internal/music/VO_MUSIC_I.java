/*
 * Defines the fixed set of VO_MUSIC_I constants, each an instance carrying an int value kept by
 * the TypeSafeEnum parent. Only VO_IMusicDocument (9050) and VO_IMusicRecognizer (9052) get
 * explicit numbers. The rest use the no-argument constructor, so their values come from
 * TypeSafeEnum. Both constructors are private, so these static fields are the only instances the
 * class creates itself.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_MUSIC_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * The JVM runs static field initializers and static blocks in source order, so this constant
   * exists before the static block below starts.
   */
  public static final VO_MUSIC_I VO_IMusicDocument = new VO_MUSIC_I(9050);
  public static final VO_MUSIC_I VO_IMusicRecognizer;
  public static final VO_MUSIC_I VO_IMusicScore;
  public static final VO_MUSIC_I VO_IMusicPart;
  public static final VO_MUSIC_I VO_IMusicElement;
  public static final VO_MUSIC_I VO_IMusicDecoration;
  public static final VO_MUSIC_I VO_IMusicBar;
  public static final VO_MUSIC_I VO_IMusicClef;
  public static final VO_MUSIC_I VO_IMusicAccidental;
  public static final VO_MUSIC_I VO_IMusicKeySignature;
  public static final VO_MUSIC_I VO_IMusicAnnotation;
  public static final VO_MUSIC_I VO_IMusicTimeSignature;
  public static final VO_MUSIC_I VO_IMusicNote;
  public static final VO_MUSIC_I VO_IMusicHead;
  public static final VO_MUSIC_I VO_IMusicStem;
  public static final VO_MUSIC_I VO_IMusicBeam;
  public static final VO_MUSIC_I VO_IMusicDots;
  public static final VO_MUSIC_I VO_IMusicTie;
  public static final VO_MUSIC_I VO_IMusicSlur;
  public static final VO_MUSIC_I VO_IMusicRest;
  public static final VO_MUSIC_I VO_IMusicChord;
  public static final VO_MUSIC_I VO_IMusicScratchOut;
  public static final VO_MUSIC_I VO_IMusicArpeggiate;
  public static final VO_MUSIC_I VO_IMusicTuplet;
  public static final VO_MUSIC_I VO_IMusicTupletBracket;
  
  /**
   * The assignments run top to bottom, so instances are built in exactly this listed order. Moving
   * a line changes the construction order.
   */
  static
  {
    // The explicit value 9052 leaves 9051 unassigned by this class, two above VO_IMusicDocument's
    // 9050.
    VO_IMusicRecognizer = new VO_MUSIC_I(9052);
    VO_IMusicScore = new VO_MUSIC_I();
    VO_IMusicPart = new VO_MUSIC_I();
    VO_IMusicElement = new VO_MUSIC_I();
    VO_IMusicDecoration = new VO_MUSIC_I();
    VO_IMusicBar = new VO_MUSIC_I();
    VO_IMusicClef = new VO_MUSIC_I();
    VO_IMusicAccidental = new VO_MUSIC_I();
    VO_IMusicKeySignature = new VO_MUSIC_I();
    VO_IMusicAnnotation = new VO_MUSIC_I();
    VO_IMusicTimeSignature = new VO_MUSIC_I();
    VO_IMusicNote = new VO_MUSIC_I();
    VO_IMusicHead = new VO_MUSIC_I();
    VO_IMusicStem = new VO_MUSIC_I();
    VO_IMusicBeam = new VO_MUSIC_I();
    VO_IMusicDots = new VO_MUSIC_I();
    VO_IMusicTie = new VO_MUSIC_I();
    VO_IMusicSlur = new VO_MUSIC_I();
    VO_IMusicRest = new VO_MUSIC_I();
    VO_IMusicChord = new VO_MUSIC_I();
    VO_IMusicScratchOut = new VO_MUSIC_I();
    VO_IMusicArpeggiate = new VO_MUSIC_I();
    VO_IMusicTuplet = new VO_MUSIC_I();
    VO_IMusicTupletBracket = new VO_MUSIC_I();
  }
  
  /**
   * Every constant without an explicit number goes through here, which leaves its value to
   * TypeSafeEnum's no-argument constructor.
   */
  private VO_MUSIC_I() {}
  
  /**
   * The value is handed to the parent unchanged and is read back through getValue().
   */
  private VO_MUSIC_I(int value)
  {
    super(value);
  }
}
