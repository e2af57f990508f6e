package com.evtatec.document;

/**
 * WordInfo is a data structure that encapsulates word information.
 */
public class WordInfo {
	
	private final int charBeginIndex;
	private final int charEndIndex;
	private final int lineBeginIndex;
	private final int lineEndIndex;

	/**
	 * Package-private, so only this package builds WordInfo values. The indices are stored exactly
	 * as given.
	 */
	WordInfo(int charBeginIndex, int charEndIndex, int lineBeginIndex, int lineEndIndex) {
		this.charBeginIndex = charBeginIndex;
		this.charEndIndex = charEndIndex;
		this.lineBeginIndex = lineBeginIndex;
		this.lineEndIndex = lineEndIndex;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass() is compared, not instanceof, so an instance of a subclass is never equal to a
		// WordInfo.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		WordInfo lhs = (WordInfo) obj;
		return charBeginIndex == lhs.charBeginIndex && charEndIndex == lhs.charEndIndex && lineBeginIndex == lhs.lineBeginIndex && lineEndIndex == lhs.lineEndIndex;
	}
	
	/**
	 * Returns the index of the first character of the word
	 * 
	 * @return 
	 */
	public final int getCharBeginIndex() {
		return charBeginIndex;
	}
	
	/**
	 * Returns the index of the last character of the word
	 * 
	 * @return 
	 */
	public final int getCharEndIndex() {
		return charEndIndex;
	}
	
	/**
	 * Returns the index of the line in which the word begins
	 * 
	 * @return 
	 */
	public final int getLineBeginIndex() {
		return lineBeginIndex;
	}
	
	/**
	 * Returns the index of the line in which the word ends
	 * 
	 * @return 
	 */
	public final int getLineEndIndex() {
		return lineEndIndex;
	}

	public final int hashCode() {
		// This uses the same four fields as equals, so equal objects hash alike. For (0,0,0,0):
		// 629*37=23273, then *37=861101, then *37=31860737. Large indices wrap silently in int
		// arithmetic.
		return (((((charBeginIndex + 629) * 37) + charEndIndex) * 37 + lineBeginIndex) * 37) + lineEndIndex;
	}
	
	public final String toString() {
		return "WordInfo(" +charBeginIndex+ ", " +charEndIndex+ ", " +lineBeginIndex+ ", " +lineEndIndex+ ")";
	}
}
