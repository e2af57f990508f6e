/*
 * Reads the properties of a note object that lives in a native engine, such as its type, pitch,
 * duration, head, stem, beams, slurs, ties, tuplets, decorations and ledger lines. Every accessor
 * follows the same path: check the target, take the engine and target native handles, resolve the
 * note interface with Library.getInterface, fill a small ParameterList record, and invoke one
 * numbered function of that interface. Int and boolean results are checked against a failure
 * sentinel before Library.getError is consulted, while object references are wrapped through
 * EngineObjectFactory. The only shared state is the two lazily loaded enum classes, and each count
 * method pairs with the indexed accessor of the same collection.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.music.MusicAccidental;
import com.evtatec.music.MusicBeam;
import com.evtatec.music.MusicBeamType;
import com.evtatec.music.MusicDecoration;
import com.evtatec.music.MusicDots;
import com.evtatec.music.MusicHead;
import com.evtatec.music.MusicLedgerLine;
import com.evtatec.music.MusicNoteType;
import com.evtatec.music.MusicSlur;
import com.evtatec.music.MusicStem;
import com.evtatec.music.MusicTie;
import com.evtatec.music.MusicTuplet;

/**
 * Holds no instance fields, so one instance can serve any number of targets and engines, and the
 * interface pointer is looked up again on every call rather than cached.
 */
public final class IMusicNoteInvoker
{
  /**
   * These constants are function slot numbers for the invoke calls, listed alphabetically rather
   * than by slot; the 25 values cover 0 through 24 with no gaps or repeats, so a new function must
   * use a number not already taken here.
   */
  private static final int GET_ACCIDENTAL = 6;

  private static final int GET_BEAM_TYPE_AT = 9;

  private static final int GET_BEAM_TYPE_COUNT = 8;

  private static final int GET_DECORATION_AT = 21;

  private static final int GET_DECORATION_COUNT = 20;

  private static final int GET_DOTS = 7;

  private static final int GET_DURATION = 2;

  private static final int GET_HEAD = 4;

  private static final int GET_LEDGER_LINE_AT = 19;

  private static final int GET_LEDGER_LINE_COUNT = 18;

  private static final int GET_LINE = 3;

  private static final int GET_PITCH = 1;

  private static final int GET_START_BEAM = 10;

  private static final int GET_START_SLUR_AT = 15;

  private static final int GET_START_SLUR_COUNT = 14;

  private static final int GET_START_TIE = 12;

  private static final int GET_START_TUPLET = 22;

  private static final int GET_STEM = 5;

  private static final int GET_STOP_BEAM = 11;

  private static final int GET_STOP_SLUR_AT = 17;

  private static final int GET_STOP_SLUR_COUNT = 16;

  private static final int GET_STOP_TIE = 13;

  private static final int GET_STOP_TUPLET = 23;

  private static final int GET_TIME_MODIFICATION = 24;

  private static final int GET_TYPE = 0;

  /**
   * Lazily loaded enum classes for getBeamTypeAt and getType, filled on first use by loadClass and
   * reused afterwards.
   */
  static Class beamTypeClass;
  static Class noteTypeClass;

  /**
   * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError that keeps
   * the original as its cause, so callers see an error instead of a checked exception.
   */
  static Class loadClass(String className)
  {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        NoClassDefFoundError err = new NoClassDefFoundError();
        err.initCause(e);
        throw err;
      }
    } catch (Throwable thrown) {
      // Any Throwable, including the NoClassDefFoundError built above, is rethrown as is through
      // rethrow, so nothing is wrapped twice.
      throw rethrow(thrown);
    }
  }

  /**
   * Rethrows any Throwable without declaring it, because the unchecked generic cast is erased at
   * runtime; the RuntimeException return type only lets callers write "throw rethrow(t)" so the
   * compiler sees the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T
  {
    throw (T) t;
  }

  /**
   * Identifier of the note interface, passed to Library.getInterface to get the interface pointer
   * of each target.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicNote.getValue();

  /**
   * Returns the accidental, or null when the native function returns a zero reference, which
   * counts as "no accidental" rather than as an error.
   */
  public final MusicAccidental getAccidental(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    // The interface pointer is resolved against both the engine and the target, so it must be
    // fetched before the parameter record is invoked.
    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    // The marker argument only selects the package-visible constructor; null is the expected
    // value.
    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_ACCIDENTAL, parameters);

    // The error status is checked unconditionally here, not only on a zero reference, because zero
    // is a valid "absent" result and cannot signal a failure by itself.
    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicAccidental)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the beam type at an index; pairs with getBeamTypeCount, and the raw int result is
   * mapped to a MusicBeamType constant.
   */
  public final MusicBeamType getBeamTypeAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetAtParameters parameters = new GetAtParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // The int index is stored in an unsigned 32-bit slot.
    parameters.index.set(index);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_BEAM_TYPE_AT, parameters);

    // -1 is the failure sentinel for this function, so only that value triggers the error check.
    if (result == -1) {
      Library.getError(engineRef);
    }
    // The class is loaded once and cached in the static field; later calls skip loadClass.
    Class clazz = beamTypeClass;
    if (clazz == null) {
      beamTypeClass = (clazz = loadClass("com.evtatec.music.MusicBeamType"));
    }

    // TypeSafeEnum.valueOf returns an array, and the constant for the numeric result is its first
    // element.
    return (MusicBeamType)TypeSafeEnum.valueOf(clazz, result)[0];
  }

  /**
   * Returns how many beam types the note has, which is the count that getBeamTypeAt indexes into;
   * -1 from the native call triggers the error check.
   */
  public final int getBeamTypeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_BEAM_TYPE_COUNT, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the decoration at an index; pairs with getDecorationCount, and unlike the optional
   * getters a zero reference here means failure.
   */
  public final MusicDecoration getDecorationAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetAtParameters parameters = new GetAtParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_DECORATION_AT, parameters);

    // A zero reference is checked before wrapping, because the result is treated as required and
    // zero can only mean the call failed.
    if (ref == 0L) {
      Library.getError(engineRef);
    }
    // EngineObjectFactory builds the Java wrapper from the native type reported by Library.getType
    // for this reference.
    return (MusicDecoration)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the number of decorations, used to bound indexes for getDecorationAt.
   */
  public final int getDecorationCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_DECORATION_COUNT, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the dots object, or null when the note has none, following the same optional pattern
   * as getAccidental.
   */
  public final MusicDots getDots(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_DOTS, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicDots)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the note duration expressed in the given divisions, and divisions must be positive.
   */
  public final int getDuration(EngineObject target, int divisions)
    throws NullPointerException, IllegalStateException, IllegalArgumentException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The divisions argument is rejected before any native work, so for example 0 or -4 throws
    // IllegalArgumentException without touching the engine.
    if (divisions <= 0) {
      throw new IllegalArgumentException("invalid divisions: must be > 0");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetDurationParameters parameters = new GetDurationParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // Divisions has already passed the positive check, so it fits the unsigned slot unchanged.
    parameters.divisions.set(divisions);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_DURATION, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the note head, which is required: a zero reference is treated as failure rather than
   * returned as null.
   */
  public final MusicHead getHead(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_HEAD, parameters);

    if (ref == 0L) {
      Library.getError(engineRef);
    }
    return (MusicHead)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the ledger line at an index; pairs with getLedgerLineCount and treats a zero reference
   * as failure.
   */
  public final MusicLedgerLine getLedgerLineAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetAtParameters parameters = new GetAtParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_LEDGER_LINE_AT, parameters);

    if (ref == 0L) {
      Library.getError(engineRef);
    }
    return (MusicLedgerLine)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the number of ledger lines, used to bound indexes for getLedgerLineAt.
   */
  public final int getLedgerLineCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_LEDGER_LINE_COUNT, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the staff line of the note.
   */
  public final int getLine(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_LINE, parameters);

    // The sentinel here is Integer.MAX_VALUE rather than -1, so -1 and other negative values pass
    // through as ordinary line numbers.
    if (result == 2147483647) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns pitch data filled in by the native function through a pointer to a freshly allocated
   * voMusicPitchData.
   */
  public final voMusicPitchData getPitch(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetPitchParameters parameters = new GetPitchParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    // A new data object is made on every call, so callers never share the returned instance.
    voMusicPitchData data = new voMusicPitchData();
    parameters.data.set(data);

    // The boolean result only reports success; the pitch values themselves are written into data.
    boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, GET_PITCH, parameters);

    if (!result) {
      Library.getError(engineRef);
    }
    // The same object whose pointer was passed in is returned, now holding the values the native
    // call wrote.
    return data;
  }

  /**
   * Returns the beam that starts on this note, or null when none does; the error status is checked
   * on every call.
   */
  public final MusicBeam getStartBeam(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_START_BEAM, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicBeam)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the slur starting at this note at an index; pairs with getStartSlurCount and treats a
   * zero reference as failure.
   */
  public final MusicSlur getStartSlurAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetAtParameters parameters = new GetAtParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_START_SLUR_AT, parameters);

    if (ref == 0L) {
      Library.getError(engineRef);
    }
    return (MusicSlur)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the number of slurs starting at this note, used to bound indexes for getStartSlurAt.
   */
  public final int getStartSlurCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_START_SLUR_COUNT, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the tie starting at this note, or null if there is none.
   */
  public final MusicTie getStartTie(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_START_TIE, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicTie)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the tuplet starting at this note, or null if there is none.
   */
  public final MusicTuplet getStartTuplet(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_START_TUPLET, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicTuplet)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the stem, or null when the note has none; unlike getHead a zero reference is not an
   * error here.
   */
  public final MusicStem getStem(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STEM, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicStem)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the beam that stops on this note, or null, mirroring getStartBeam.
   */
  public final MusicBeam getStopBeam(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STOP_BEAM, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicBeam)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the slur stopping at this note at an index; pairs with getStopSlurCount and treats a
   * zero reference as failure.
   */
  public final MusicSlur getStopSlurAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetAtParameters parameters = new GetAtParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STOP_SLUR_AT, parameters);

    if (ref == 0L) {
      Library.getError(engineRef);
    }
    return (MusicSlur)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the number of slurs stopping at this note, used to bound indexes for getStopSlurAt.
   */
  public final int getStopSlurCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_STOP_SLUR_COUNT, parameters);

    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Returns the tie stopping at this note, or null, mirroring getStartTie.
   */
  public final MusicTie getStopTie(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STOP_TIE, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicTie)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns the tuplet stopping at this note, or null, mirroring getStartTuplet.
   */
  public final MusicTuplet getStopTuplet(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    long ref = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STOP_TUPLET, parameters);

    Library.getError(engineRef, false);
    return (ref == 0L) ? null : (MusicTuplet)EngineObjectFactory.create(engine, Library.getType(engineRef, ref), ref);
  }

  /**
   * Returns time modification data filled in by the native function, or null when the note has
   * none.
   */
  public final voMusicTimeModificationData getTimeModification(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetTimeModificationParameters parameters = new GetTimeModificationParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    // Allocated per call and passed by pointer so the native function can write its fields
    // directly.
    voMusicTimeModificationData data = new voMusicTimeModificationData();
    parameters.data.set(data);

    boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, GET_TIME_MODIFICATION, parameters);

    // The error check comes before the type field is read, so the zero test below only runs on
    // data from a call that reported success.
    if (!result) {
      Library.getError(engineRef);
    }
    // a type of 0 means no time modification; other values are shifted down by one
    if (data.type.get() == 0)
      data = null;
    else {
      // For example, a native type of 3 is returned as 2, while a native type of 0 returns null.
      data.type.set(data.type.get() - 1);
    }
    return data;
  }

  /**
   * Returns the note type, mapping the raw int to a MusicNoteType constant in the same way that
   * getBeamTypeAt maps beam types.
   */
  public final MusicNoteType getType(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engineRef, targetRef, IFACE);

    GetParameters parameters = new GetParameters(null);
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);

    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_TYPE, parameters);

    // -1 is the failure sentinel for the type function.
    if (result == -1) {
      Library.getError(engineRef);
    }
    // The note type class is loaded once and cached, independently of beamTypeClass.
    Class clazz = noteTypeClass;
    if (clazz == null) {
      noteTypeClass = (clazz = loadClass("com.evtatec.music.MusicNoteType"));
    }

    // The first element of the array from TypeSafeEnum.valueOf is the constant for this result.
    return (MusicNoteType)TypeSafeEnum.valueOf(clazz, result)[0];
  }

  /**
   * Parameter record for the indexed getters: engine and target handles plus the index.
   */
  private static final class GetAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();

    private GetAtParameters() {}

    /**
     * Package-visible constructor keyed by the marker type; the argument is ignored and callers
     * pass null.
     */
    GetAtParameters(IMusicNoteInvokerMarker marker)
    {
      this();
    }
  }

  /**
   * Parameter record for getDuration, holding the handles plus the divisions value.
   */
  private static final class GetDurationParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    /**
     * Set by getDuration only after divisions has passed the positive check.
     */
    final ParameterList.UInt32 divisions = new ParameterList.UInt32();

    private GetDurationParameters() {}

    GetDurationParameters(IMusicNoteInvokerMarker marker)
    {
      this();
    }
  }

  /**
   * Parameter record for every getter that needs only the engine and target handles.
   */
  private static final class GetParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

    private GetParameters() {}

    GetParameters(IMusicNoteInvokerMarker marker)
    {
      this();
    }
  }

  /**
   * Parameter record for getPitch, which adds a pointer to the output data.
   */
  private static final class GetPitchParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    /**
     * Holds the voMusicPitchData that the native function fills.
     */
    final ParameterList.Pointer data = new ParameterList.Pointer();

    private GetPitchParameters() {}

    GetPitchParameters(IMusicNoteInvokerMarker marker)
    {
      this();
    }
  }

  /**
   * Parameter record for getTimeModification, which adds a pointer to the output data.
   */
  private static final class GetTimeModificationParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    /**
     * Holds the voMusicTimeModificationData whose type field is adjusted after the call.
     */
    final ParameterList.Pointer data = new ParameterList.Pointer();

    private GetTimeModificationParameters() {}

    GetTimeModificationParameters(IMusicNoteInvokerMarker marker)
    {
      this();
    }
  }
}
