/*
 * Reads chord data from a native engine by forwarding each query to the chord interface of a
 * native object. Every public method follows the same path: reject a null target, get the engine
 * and target native references, look up the interface with IFACE, fill a small parameter list, and
 * invoke one numbered interface function. Count and duration queries return an int, where -1 sends
 * the engine to Library.getError. Object queries return a native pointer, which
 * EngineObjectFactory wraps with the engine of the target. The only shared state is the static
 * IFACE constant and a lazily cached MusicBeamType class.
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
import com.evtatec.music.MusicArpeggiate;
import com.evtatec.music.MusicBeam;
import com.evtatec.music.MusicBeamType;
import com.evtatec.music.MusicDecoration;
import com.evtatec.music.MusicLedgerLine;
import com.evtatec.music.MusicNote;
import com.evtatec.music.MusicSlur;
import com.evtatec.music.MusicStem;
import com.evtatec.music.MusicTuplet;

/**
 * Holds no per-instance state, so one instance can serve any number of targets; every method takes
 * the target object explicitly.
 */
public final class IMusicChordInvoker
{

  /**
   * Starts null and is filled by the first getBeamTypeAt call, then reused by later calls so the
   * class is only looked up by name once it has been stored.
   */
  private static Class musicBeamTypeClass;
  /**
   * Interface identifier given to every Library.getInterface call, so each method below reaches
   * the chord interface of whatever native object the target wraps.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicChord.getValue();


  /**
   * Resolves a class by name and turns the checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError, so callers need no try block.
   */
  static Class loadClass(String className)
  {
    Class localClass = null;
    try {
      localClass = Class.forName(className);
    } catch (ClassNotFoundException localClassNotFoundException) {
      // initCause keeps the original ClassNotFoundException, so its message and stack stay visible
      // in the error that is thrown.
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException));
    }

    return localClass;
  }

  /**
   * Asks function 2 for the number of beam types on the chord; valid indices for getBeamTypeAt run
   * from 0 to this count minus one.
   */
  public final int getBeamTypeCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    // The interface is looked up again on every call rather than cached, so it always matches the
    // current native target.
    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    // GetParameters carries only the engine and target pointers, which is all a count query needs.
    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // The third argument selects which interface function runs; across this class the values 0
    // through 18 are each used by exactly one method.
    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 2, parameters);
    // -1 is the failure sentinel, so only then is the engine asked for its error; a count of 0 is
    // a normal result and goes straight back to the caller.
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Returns the beam type at index by taking the int that function 3 gives back and mapping it
   * onto the MusicBeamType enumeration.
   */
  public final MusicBeamType getBeamTypeAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    // The index is not bounds-checked here; it is forwarded as is, and any out-of-range handling
    // comes from the native call and Library.getError.
    parameters.index.set(index);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 3, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    // Loads MusicBeamType by name on first use and stores it in the static field; later calls take
    // the cached class from the other branch of the conditional.
    Class classMusicBeamType = musicBeamTypeClass == null ? (musicBeamTypeClass = loadClass("com.evtatec.music.MusicBeamType")) : musicBeamTypeClass;

    // TypeSafeEnum.valueOf returns an array, and only its first element is used as the matching
    // constant for the native int.
    MusicBeamType beamType = (MusicBeamType)TypeSafeEnum.valueOf(classMusicBeamType, result)[0];

    return beamType;
  }

  /**
   * Returns the beam that starts at this chord, or null when the native call yields a zero
   * pointer, so an absent beam is a normal result rather than an error.
   */
  public final MusicBeam getStartBeam(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // A pointer result is taken here rather than an int; zero means no beam object.
    long nativeBeam = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 4, parameters);

    // getError is called with false on every path, not only when the pointer is zero, before the
    // null check below.
    Library.getError(nativeEngine, false);

    // Library.getType reads the concrete native type so the factory can build the matching
    // wrapper, which is then cast to MusicBeam. Example: a zero pointer returns null without
    // calling getType or the factory.
    return nativeBeam == 0L ? null : (MusicBeam)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeBeam), nativeBeam);
  }

  /**
   * Same steps as getStartBeam but through function 5, giving the beam that stops at this chord,
   * or null if there is none.
   */
  public final MusicBeam getStopBeam(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    long nativeBeam = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 5, parameters);

    Library.getError(nativeEngine, false);

    return nativeBeam == 0L ? null : (MusicBeam)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeBeam), nativeBeam);
  }

  /**
   * Counts the slurs that start at this chord through function 6; the result bounds the index for
   * getStartSlurAt.
   */
  public final int getStartSlurCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 6, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Unlike the start and stop beam getters, there is no null branch: a zero pointer is treated as
   * a failure and routed to getError.
   */
  public final MusicSlur getStartSlurAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);

    // Function 7 takes the index from GetAtParameters and returns a pointer to the slur at that
    // position.
    long nativeSlur = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 7, parameters);
    // Only a zero pointer triggers the error lookup; a non-zero pointer is wrapped directly.
    if (nativeSlur == 0L) {
      Library.getError(nativeEngine);
    }
    // The wrapper is created with the Engine of the target, so the returned slur belongs to the
    // same engine as the chord.
    return (MusicSlur)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeSlur), nativeSlur);
  }

  /**
   * Counts the slurs that stop at this chord through function 8, with -1 handled as a failure like
   * the other count queries.
   */
  public final int getStopSlurCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 8, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Mirror of getStartSlurAt using function 9 for slurs that stop here; indices are expected
   * within getStopSlurCount.
   */
  public final MusicSlur getStopSlurAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);

    long nativeSlur = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 9, parameters);
    if (nativeSlur == 0L) {
      Library.getError(nativeEngine);
    }
    return (MusicSlur)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeSlur), nativeSlur);
  }

  /**
   * Returns the chord's duration expressed in the caller's divisions, computed natively by
   * function 0.
   */
  public final int getDuration(EngineObject target, int divisions)
    throws NullPointerException, IllegalStateException, IllegalArgumentException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // Rejects zero and negative divisions before any native work, so getDuration(target, 0) throws
    // IllegalArgumentException without looking up the interface.
    if (divisions <= 0) {
      throw new IllegalArgumentException("invalid divisions: must be > 0");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetDurationParameters parameters = new GetDurationParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    // divisions travels as an unsigned 32-bit field, and the check above has already made it
    // positive.
    parameters.divisions.set(divisions);

    // As with the counts, -1 is the error sentinel, so a real duration is expected to be zero or
    // more.
    int duration = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 0, parameters);

    if (duration == -1) {
      Library.getError(nativeEngine);
    }
    return duration;
  }

  /**
   * Returns the chord's stem through function 1, or null when the native side returns a zero
   * pointer.
   */
  public final MusicStem getStem(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    long nativeStem = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 1, parameters);

    Library.getError(nativeEngine, false);

    // The cast to MusicStem relies on the factory building a stem wrapper for the type that
    // Library.getType reports.
    return nativeStem == 0L ? null : (MusicStem)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeStem), nativeStem);
  }

  /**
   * Returns the arpeggiate mark through function 16, or null when the chord has none.
   */
  public final MusicArpeggiate getArpeggiate(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    long nativeArpeggiate = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 16, parameters);

    Library.getError(nativeEngine, false);

    return nativeArpeggiate == 0L ? null : (MusicArpeggiate)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeArpeggiate), nativeArpeggiate);
  }

  /**
   * Counts the notes of the chord through function 14; getNoteAt accepts indices from 0 to this
   * count minus one.
   */
  public final int getNoteCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 14, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Fetches one note by index through function 15; a zero pointer is treated as an error, never
   * turned into null here.
   */
  public final MusicNote getNoteAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);

    long result = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 15, parameters);
    if (result == 0L) {
      Library.getError(nativeEngine);
    }
    return (MusicNote)EngineObjectFactory.create(engine, Library.getType(nativeEngine, result), result);
  }

  /**
   * Counts the decorations attached to the chord through function 12, with -1 reported through
   * getError.
   */
  public final int getDecorationCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 12, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Fetches the decoration at index through function 13, building the wrapper with the type that
   * Library.getType reports.
   */
  public final MusicDecoration getDecorationAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);

    long result = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 13, parameters);
    if (result == 0L) {
      Library.getError(nativeEngine);
    }
    return (MusicDecoration)EngineObjectFactory.create(engine, Library.getType(nativeEngine, result), result);
  }

  /**
   * Counts the ledger lines of the chord through function 10, pairing with getLedgerLineAt.
   */
  public final int getLedgerLineCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long nativeEngine = target.getEngine().getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, 10, parameters);
    if (result == -1) {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Fetches the ledger line at index through function 11, with the same zero-pointer error path as
   * the other indexed getters.
   */
  public final MusicLedgerLine getLedgerLineAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetAtParameters parameters = new GetAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);

    long result = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 11, parameters);
    if (result == 0L) {
      Library.getError(nativeEngine);
    }
    return (MusicLedgerLine)EngineObjectFactory.create(engine, Library.getType(nativeEngine, result), result);
  }

  /**
   * Returns the tuplet that starts at this chord through function 17, or null when none starts
   * here.
   */
  public final MusicTuplet getStartTuplet(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    long nativeTuplet = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 17, parameters);

    Library.getError(nativeEngine, false);

    return nativeTuplet == 0L ? null : (MusicTuplet)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeTuplet), nativeTuplet);
  }

  /**
   * Returns the tuplet that stops at this chord through function 18, or null when none stops here.
   */
  public final MusicTuplet getStopTuplet(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    Engine engine = target.getEngine();

    long nativeEngine = engine.getNativeReference();

    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // As in the other optional getters, the error check that follows runs even when a tuplet is
    // found.
    long nativeTuplet = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, 18, parameters);

    Library.getError(nativeEngine, false);

    return nativeTuplet == 0L ? null : (MusicTuplet)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeTuplet), nativeTuplet);
  }

  /**
   * Parameter list for function 0: the engine and target pointers followed by the positive
   * divisions value.
   */
  private static final class GetDurationParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    /**
     * Filled only after getDuration has checked that divisions is above zero.
     */
    final ParameterList.UInt32 divisions = new ParameterList.UInt32();
  }

  /**
   * Parameter list shared by every indexed getter: the engine and target pointers plus the index
   * of the element.
   */
  private static final class GetAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    /**
     * Holds the caller's int index unchanged; no range is checked before it is stored.
     */
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Smallest parameter list, used by the count queries and by the getters that take no index.
   */
  private static final class GetParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }
}
