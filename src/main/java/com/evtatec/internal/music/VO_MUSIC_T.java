/*
 * Defines the VO_MUSIC_T constants, each an instance holding an int value in the TypeSafeEnum
 * parent. VO_MusicDocument is the only constant with an explicit number, 9000. The others are
 * built through the private no-argument constructor, so their values come from TypeSafeEnum.
 * VO_MUSIC_RECOGNIZER_PROP derives its key from VO_MusicRecognizer, so that constant must keep its
 * place in this class.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_MUSIC_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * This initializer runs before the static block, so VO_MusicDocument is built first.
   */
  public static final VO_MUSIC_T VO_MusicDocument = new VO_MUSIC_T(9000);
  public static final VO_MUSIC_T VO_MusicAlphabetKnowledge;
  public static final VO_MUSIC_T VO_MusicGrammar;
  public static final VO_MUSIC_T VO_MusicRecognizer;
  public static final VO_MUSIC_T VO_MusicScore;
  public static final VO_MUSIC_T VO_MusicPart;
  public static final VO_MUSIC_T VO_MusicElement;
  public static final VO_MUSIC_T VO_MusicDecoration;
  public static final VO_MUSIC_T VO_MusicBar;
  public static final VO_MUSIC_T VO_MusicClef;
  public static final VO_MUSIC_T VO_MusicAccidental;
  public static final VO_MUSIC_T VO_MusicKeySignature;
  public static final VO_MUSIC_T VO_MusicAnnotation;
  public static final VO_MUSIC_T VO_MusicTimeSignature;
  public static final VO_MUSIC_T VO_MusicNote;
  public static final VO_MUSIC_T VO_MusicHead;
  public static final VO_MUSIC_T VO_MusicStem;
  public static final VO_MUSIC_T VO_MusicBeam;
  public static final VO_MUSIC_T VO_MusicDots;
  public static final VO_MUSIC_T VO_MusicTie;
  public static final VO_MUSIC_T VO_MusicSlur;
  public static final VO_MUSIC_T VO_MusicLedgerLine;
  public static final VO_MUSIC_T VO_MusicRest;
  public static final VO_MUSIC_T VO_MusicChord;
  public static final VO_MUSIC_T VO_MusicScratchOut;
  public static final VO_MUSIC_T VO_MusicArpeggiate;
  public static final VO_MUSIC_T VO_MusicTuplet;
  public static final VO_MUSIC_T VO_MusicTupletBracket;
  
  /**
   * These assignments create instances top to bottom, after VO_MusicDocument. Reordering,
   * inserting or removing a line changes which instance is constructed at each step.
   */
  static
  {
    VO_MusicAlphabetKnowledge = new VO_MUSIC_T();
    VO_MusicGrammar = new VO_MUSIC_T();
    // VO_MUSIC_RECOGNIZER_PROP shifts this constant's value left by 16 to form its property key,
    // so renaming or removing it breaks that class.
    VO_MusicRecognizer = new VO_MUSIC_T();
    VO_MusicScore = new VO_MUSIC_T();
    VO_MusicPart = new VO_MUSIC_T();
    VO_MusicElement = new VO_MUSIC_T();
    VO_MusicDecoration = new VO_MUSIC_T();
    VO_MusicBar = new VO_MUSIC_T();
    VO_MusicClef = new VO_MUSIC_T();
    VO_MusicAccidental = new VO_MUSIC_T();
    VO_MusicKeySignature = new VO_MUSIC_T();
    VO_MusicAnnotation = new VO_MUSIC_T();
    VO_MusicTimeSignature = new VO_MUSIC_T();
    VO_MusicNote = new VO_MUSIC_T();
    VO_MusicHead = new VO_MUSIC_T();
    VO_MusicStem = new VO_MUSIC_T();
    VO_MusicBeam = new VO_MUSIC_T();
    VO_MusicDots = new VO_MUSIC_T();
    VO_MusicTie = new VO_MUSIC_T();
    VO_MusicSlur = new VO_MUSIC_T();
    VO_MusicLedgerLine = new VO_MUSIC_T();
    VO_MusicRest = new VO_MUSIC_T();
    VO_MusicChord = new VO_MUSIC_T();
    VO_MusicScratchOut = new VO_MUSIC_T();
    VO_MusicArpeggiate = new VO_MUSIC_T();
    VO_MusicTuplet = new VO_MUSIC_T();
    VO_MusicTupletBracket = new VO_MUSIC_T();
  }
  
  /**
   * Calls TypeSafeEnum's no-argument constructor implicitly, so the parent decides the value.
   */
  private VO_MUSIC_T() {}
  
  /**
   * Passes the explicit number straight to the parent.
   */
  private VO_MUSIC_T(int value)
  {
    super(value);
  }
}
