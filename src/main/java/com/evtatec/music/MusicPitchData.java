package com.evtatec.music;

/**
 * The <code>MusicPitchData</code> class provides a data representation of a note-pitch.
 */
public final class MusicPitchData
{
   /** The step of this pitch. */
   private MusicPitchStep step;
   
   /** The octave of this pitch. */
   private int octave;
   
   /** The alteration of this pitch. */
   private int alteration;

   /*
    * Creation / Disposal
    */

   /** Creates a new <code>MusicPitchData</code> instance. (Internal use only.) */
   MusicPitchData(MusicPitchStep step, int octave, int alteration) throws NullPointerException
   {
      // Only step is required; octave and alteration take any int, a negative alteration meaning a
      // flat.
      if (step == null)
        throw new NullPointerException("invalid step: null is not allowed");
      this.step = step;
      this.octave = octave;
      this.alteration = alteration;
   }

   /*
    * Public methods
    */

   /** Indicates whether another object is equal to this one.
     * @param o The reference object with which to compare.
     * @return <code>true</code> if this object is equal to the specified object; <code>false</code>, otherwise.
     */
   public final boolean equals(java.lang.Object o)
   {
      // The exact class test behaves like instanceof because the class is final; steps are
      // compared by reference.
      return (o == this) ? (true) :
             ((o == null) || (o.getClass() != getClass())) ? (false) : ((getStep() == ((MusicPitchData)o).getStep()) && (getOctave() == ((MusicPitchData)o).getOctave()) && (getAlteration() == ((MusicPitchData)o).getAlteration()));
   }
   
   /** Returns the alteration of the pitch.
     * <br>
     * The alteration defines whether the pitch is to be natural, flat, or sharp.
     * A value of <code>0</code> means no alteration, a <code>negative</code> value means a flat, while a <code>positive</code> value means a sharp.
     * @return An <code>int</code> value.*/
   public final int getAlteration()
   {
      return alteration;
   }
   
   /** Returns the octave of the pitch.
     * @return An <code>int</code> value.*/
   public final int getOctave()
   {
      return octave;
   }
   
   /** Returns the step of the pitch.
     * @return A <a href="MusicPitchStep.html"><code>MusicPitchStep</code></a> value.*/
   public final MusicPitchStep getStep()
   {
      return step;
   }
   
   /** Computes the hash of this object.
     * @return The hash code of this object.
     */
   public final int hashCode()
   {
      // Step is left out, so pitches differing only in step collide, yet equal pitches still hash
      // alike. Example: octave 4, alteration -1 gives (629 + 4) * 37 - 1 = 23420.
      return ((629 + getOctave()) * 37 + getAlteration());
   }
   
   /** Returns the string representation of this object.
     * @return The string representation of this object.
     */
   public final java.lang.String toString()
   {
      return "step: " + getStep() + ", octave: " + getOctave() + ", alteration: " + getAlteration();
   }
}
