/*
 * Holds the custom permission names as string constants, so code can refer to them by field
 * instead of repeating the literal text.
 */
package kr.dravevel.moleskinenote;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE 			= "kr.dravevel.moleskinenote.permission.C2D_MESSAGE";
        public static final String READ_DATABASE 		= "kr.moleskinenote.database.READ_DATABASE";
        public static final String WRITE_DATABASE 		= "kr.moleskinenote.database.WRITE_DATABASE";
        public static final String BROADCAST 			= "kr.dravevel.moleskinenote.permission.BROADCAST";
    }
}
