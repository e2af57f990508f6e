package com.evtatec.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>Version</code> class provides a single version type that
 * can be used as a value type for expressing versions or as a reference
 * type by being passed as an argument.
 */
public final class Version {

  // MAJOR.MINOR.REVISION
  private static final Pattern PATTERN = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})(\\.(\\d{1,5}))?");

  /**
   * Packed as major in bits 24–31, minor in bits 16–23 and revision in bits 0–15, so 7.3.5 is
   * 0x07030005.
   */
  private final int version;

  /**
   * Instantiates a <code>Version</code> object
   * from a 32-bit integer whose byte components
   * store respectively the <code>major</code>,
   * <code>minor</code>, and <code>revision</code>
   * fields.
   *
   * @param version the byte-compound version
   */
  public Version(int version) {
    // Values of at least 1 << 24 already carry a major in the top byte and are kept as is. Smaller
    // values, negatives included, are read as major in bits 8–15 and minor in bits 0–7, with bits
    // 16–31 dropped and revision 0. For example, 0x000703 becomes 0x07030000, that is 7.3.0.
    if (version >= 1 << 24) {
      this.version = version;
    } else {
      this.version = (version & 0x00FF00) << 16 | (version & 0x0000FF) << 16;
    }
  }

  /**
   * Instantiates a <code>Version</code> object
   * by using the specified <code>major</code> and
   * <code>minor</code> values. The revision is set
   * to <code>0</code>.
   *
   * @param major the major version
   * @param minor the minor version
   * @throws IllegalArgumentException If the specified <code>major</code> or
   *                                  <code>minor</code> version
   *                                  is not
   *                                  in the <code>0 ... 127</code> range.
   */
  public Version(int major, int minor) throws IllegalArgumentException {
    // Capping major at 127 keeps major << 24 below the sign bit, so the packed value stays
    // non-negative.
    if (major < 0 || major > 127) {
      throw new IllegalArgumentException("invalid major version number: must lie in the 0 ... 127 range");
    }

    if (minor < 0 || minor > 127) {
      throw new IllegalArgumentException("invalid minor version number: must lie in the 0 ... 127 range");
    }

    this.version = (major << 24) | (minor << 16);
  }

  /**
   * Instantiates a <code>Version</code> object
   * by using the specified <code>major</code>,
   * <code>minor</code>, and <code>revision</code>
   * values.
   *
   * @param major    the major version
   * @param minor    the minor version
   * @param revision the revision version
   * @throws IllegalArgumentException If the specified <code>major</code>,
   *                                  <code>minor</code>, or
   *                                  <code>revision</code> version is not
   *                                  in the range
   *                                  <code>0 ... 127</code> for <code>major</code>
   *                                  and <code>minor</code> or <code>0 ... 32767</code> for
   *                                  <code>revision</code>.
   */
  public Version(int major, int minor, int revision) throws IllegalArgumentException {
    if (major < 0 || major > 127) {
      throw new IllegalArgumentException("invalid major version number: must lie in the 0 ... 127 range");
    }

    if (minor < 0 || minor > 127) {
      throw new IllegalArgumentException("invalid minor version number: must lie in the 0 ... 127 range");
    }

    // The cap keeps the revision inside the low 16 bits, so it cannot spill into minor.
    if (revision < 0 || revision > 32767) {
      throw new IllegalArgumentException("invalid revision version number: must lie in the 0 ... 32767 range");
    }

    this.version = (major << 24) | (minor << 16) | revision;
  }

  /**
   * Returns the version object represented by the <em>MAJOR.MINOR.REVISION</em>
   * string where <code>revision</code> is optional and equal to 0 by default.
   *
   * @param version a string in the format MAJOR.MINOR.REVISION
   * @return the parsed string as a version object
   * @throws NullPointerException     If the <code>version</code> string is equal to <code>null</code>.
   * @throws IllegalArgumentException If the <code>version</code> string is not in the specified format.
   */
  public static final Version valueOf(String version) throws NullPointerException, IllegalArgumentException {
    if (version == null) {
      throw new NullPointerException("invalid version string: null is not allowed");
    }

    // matches() requires the whole string to fit. The digit limits keep parseInt from overflowing.
    // Values such as 200.1 still pass the pattern and are then rejected by the constructor with
    // IllegalArgumentException.
    Matcher matcher = PATTERN.matcher(version);
    if (matcher.matches() == false) {
      throw new IllegalArgumentException("invalid version format: " + version);
    }

    try {
      int major = Integer.parseInt(matcher.group(1));
      int minor = Integer.parseInt(matcher.group(2));
      // Group 3 is the optional ".REVISION" part and group 4 holds its digits, so "7.3" yields
      // revision 0.
      int revision = (matcher.group(3) != null ? Integer.parseInt(matcher.group(4)) : 0);
      return new Version(major, minor, revision);
    } catch (NumberFormatException e) {
      throw (IllegalArgumentException) new IllegalArgumentException("invalid version format: " + version).initCause(e);
    }
  }

  @Override
  public final boolean equals(Object object) {
    return (this == object) || ((object != null) && (object.getClass() == getClass()) && (version == ((Version) object).version));
  }

  /**
   * Returns the major version number.
   *
   * @return the major version number
   */
  public final int getMajor() {
    // The mask drops the sign bits that >> copies in when the top bit is set, which only
    // Version(int) can produce.
    return (version >> 24) & 0xFF;
  }

  /**
   * Returns the minor version number.
   *
   * @return the minor version number
   */
  public final int getMinor() {
    return (version >> 16) & 0xFF;
  }

  /**
   * Returns the revision version number.
   *
   * @return the revision version number
   */
  public final int getRevision() {
    return (version) & 0xFFFF;
  }

  /**
   * Returns an integer value grouping up this
   * <code>Version</code> object.
   *
   * @return an integer value grouping up this Version object
   */
  public final int getValue() {
    return version;
  }

  @Override
  public final int hashCode() {
    return version;
  }

  /**
   * Returns a string representation of this <code>Version</code> object in
   * the MAJOR.MINOR.REVISION format.
   *
   * @return An string representation of this Version object
   */
  @Override
  public final String toString() {
    // The revision is always printed, so "7.3" parses and prints as "7.3.0". The 5 is only the
    // starting capacity.
    return new StringBuffer(5).append(getMajor()).append('.').append(getMinor()).append('.').append(getRevision()).toString();
  }

}
