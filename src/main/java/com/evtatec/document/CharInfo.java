/*
 * Holds one character's word index, line index and grid points, with value equality: equals and
 * hashCode both compare the point array by its elements, so two instances built from distinct
 * arrays holding equal points are equal and hash alike.
 */
package com.evtatec.document;

import com.evtatec.geometry.Point;

import java.util.Arrays;

/**
 * Character information.
 * 
 */
public class CharInfo {
    private final int       wordIndex;
    private final int       lineIndex;
    private final Point[] gridPoints;
    
    /**
     * Class constructor.
     *
     * @param wordIndex
     * @param lineIndex
     * @param gridPointArray
     */
    CharInfo(
            final int wordIndex,
            final int lineIndex,
            final Point[] gridPointArray)
    {
        this.wordIndex = wordIndex;
        this.lineIndex = lineIndex;
        // The array is kept as passed, not copied, and getGridPoints returns this same array.
        gridPoints = gridPointArray;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        
        final CharInfo other = (CharInfo) obj;
        // Arrays.equals compares elements pairwise using Point.equals, and two null arrays count
        // as equal.
        return wordIndex == other.wordIndex &&
               lineIndex == other.lineIndex &&
               Arrays.equals(gridPoints, other.gridPoints);
    }
    
    /**
     * Retrieve the grid points.
     *
     * @return grid point array
     */
    public final Point[] getGridPoints() {
        return gridPoints;
    }
    
    /**
     * Retrieve the line index.
     *
     * @return index
     */
    public final int getLineIndex() {
        return lineIndex;
    }
    
    /**
     * Retrieve the word index.
     *
     * @return index
     */
    public final int getWordIndex() {
        return wordIndex;
    }
    
    @Override
    public final int hashCode() {
        // Example: wordIndex 1, lineIndex 2 and a null array (hash 0) give (630 * 37 + 2) * 37 =
        // 862544.
        return (((629 + wordIndex) * 37 + lineIndex) * 37 + Arrays.hashCode(gridPoints));
    }
    
    @Override
    public final String toString() {
        return new StringBuffer().append("CharInfo(").append(wordIndex).append(", ").append(lineIndex).append(", ").append(Arrays.toString(gridPoints)).append(")").toString();
    }
}
