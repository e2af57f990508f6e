package com.evtatec.internal.engine;

/**
 * A C union seen from Java: its members all start at offset 0 and share its memory, so only the
 * one that was written last reads back what was written.
 */
public abstract class Union extends Structure {

  protected Union() {
    // members register themselves as the fields of the subclass are initialized
  }

  @Override
  final int place(int end, int memberAlignment) {
    return 0;
  }
}
