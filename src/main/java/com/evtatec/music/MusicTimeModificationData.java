package com.evtatec.music;

/**
 * The <code>MusicTimeModificationData</code> class provides a data representation of a time-modification.
 */
public final class MusicTimeModificationData
{
   /** The modification type. */
   private MusicTimeModificationType type;
   
   /** The actual count. */
   private int actual;
   
   /** The normal count. */
   private int normal;
   
   /** The dots count. */
   private int dots;

   /*
    * Creation / Disposal
    */

   /** Creates a new <code>MusicTimeModificationData</code> instance. (Internal use only.) */
   MusicTimeModificationData(MusicTimeModificationType type, int actual, int normal, int dots) throws NullPointerException
   {
      // Only the type is checked; the three counts take any int, zero or negative included.
      if (type == null)
        throw new NullPointerException("invalid step: null is not allowed");
      this.type = type;
      this.actual = actual;
      this.normal = normal;
      this.dots = dots;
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
      // Equal only when the type and all three counts match; types are compared by reference.
      return (o == this) ? (true) :
             ((o == null) || (o.getClass() != getClass())) ? (false) :
                (  (getType() == ((MusicTimeModificationData)o).getType())
                && (getActual() == ((MusicTimeModificationData)o).getActual())
                && (getNormal() == ((MusicTimeModificationData)o).getNormal())
                && (getDots() == ((MusicTimeModificationData)o).getDots()));
   }
   
   /** Returns the actual count of the time-modification.
     * <br>
     * The actual count is the numerator of the time-modification.
     * @return An <code>int</code> value.*/
   public final int getActual()
   {
      return actual;
   }
   
   /** Returns the number of dots of the time-modification.
     * @return An <code>int</code> value.*/
   public final int getDots()
   {
      return dots;
   }
   
   /** Returns the normal count of the time-modification.
     * <br>
     * The normal count is the denominator of the time-modification.
     * @return An <code>int</code> value.*/
   public final int getNormal()
   {
      return normal;
   }
   
   /** Returns the type of the time-modification.
     * @return A <a href="MusicTimeModificationType.html"><code>MusicTimeModificationType</code></a> value.*/
   public final MusicTimeModificationType getType()
   {
      return type;
   }
   
   /** Computes the hash of this object.
     * @return The hash code of this object.
     */
   public final int hashCode()
   {
      // getType() is never null here, because the constructor rejects null. Example: type value 3,
      // actual 3, normal 2, dots 0 gives ((632 * 37 + 3) * 37 + 2) * 37 = 32016877; larger counts
      // wrap in int arithmetic.
      return (((((629 + getType().getValue()) * 37 + getActual()) * 37 + getNormal()) * 37) + getDots());
   }
   
   /** Returns the string representation of this object.
     * @return The string representation of this object.
     */
   public final java.lang.String toString()
   {
      return "type: " + getType() + ", actual: " + getActual() + ", normal: " + getNormal() + ", dots: " + getDots();
   }
}
