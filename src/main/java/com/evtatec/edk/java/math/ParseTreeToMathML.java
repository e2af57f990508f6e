/*
 * Converts a parse tree of math nodes into an indented MathML string. format opens the math and
 * mstyle wrappers and hands the root to the format_ overloads, which dispatch on the kind of node:
 * nonterminals follow their selected candidate, rule nodes go by rule name to one formatter per
 * construct, and terminals are decoded from UTF-32 and split into mn, mo, mi and mtext tokens.
 * Columnar rules take a longer path that scans table cells and border lines into mstack or
 * mlongdiv rows with carries and rules. Every formatter writes into one OutputState per call,
 * whose start and end calls must pair to keep indentation balanced. Whoever obtains a node from
 * getChildAt, getCandidateAt or acquire is responsible for its dispose call.
 */
package com.evtatec.edk.java.math;

import com.evtatec.engine.Charset;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.math.MathBorderData;
import com.evtatec.math.MathBorderNode;
import com.evtatec.math.MathBorderType;
import com.evtatec.math.MathCellData;
import com.evtatec.math.MathCellNode;
import com.evtatec.math.MathNode;
import com.evtatec.math.MathNonTerminalNode;
import com.evtatec.math.MathOperationFlag;
import com.evtatec.math.MathRuleNode;
import com.evtatec.math.MathTableData;
import com.evtatec.math.MathTableNode;
import com.evtatec.math.MathTerminalNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * All members are static and each call to format builds its own OutputState, so separate calls
 * share nothing but the two constants below.
 */
public final class ParseTreeToMathML
{
  /**
   * Concatenated into the mstyle displaystyle attribute, so the tag reads displaystyle="true".
   */
  private static final boolean DISPLAY_STYLE =
      true;

  /**
   * Spaces written per indent level; OutputState.append multiplies its indent counter by this
   * before the first character of each line.
   */
  private static final int INDENT_SPACES =
      2;

  /**
   * Entry point: wraps the tree in math and mstyle elements and returns the collected text. The
   * two startElement calls raise the indent to 2 and the two endElement calls bring it back to 0,
   * so the children of mstyle are indented by four spaces.
   */
  public static final String format(final MathNode node)
  {
    final OutputState out = new OutputState();

    // The acquired reference is the one released in the finally block, so it is freed even when a
    // formatter throws AssertionError on an unknown rule or node type.
    final MathNode n = (MathNode) node.acquire();
    try
    {
      out.startElement("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n");
      out.startElement("<mstyle displaystyle=\"" + DISPLAY_STYLE + "\">\n");
      format_(n, out);
      out.endElement("</mstyle>\n");
      // The closing math tag has no newline, so the returned text does not end with a line break.
      out.endElement("</math>");
    }
    finally
    {
      n.dispose();
    }

    return out.toString();
  }

  /**
   * Writes one msline for a horizontal border. A border covering exactly the region's columns
   * gives a bare msline; otherwise the position and length attributes are computed in stack
   * columns, where every column marked in pairColumns counts twice because a horizontal pair takes
   * two columns. Example: region stop 5, border spanning columns 2 to 3, no pairs: position counts
   * columns 4 and 5, giving 2, and length counts 2 and 3, giving 2; if column 3 is a pair column,
   * length becomes 3.
   */
  static void addHorizontalLine(final MathTableData tableData, final MathBorderData borderData, final int horizontalStart, final int horizontalStop, final boolean[] pairColumns, final ParseTreeToMathML.OutputState out)
  {
    // Both ends must match the region bounds for the attribute-free form; a border that is
    // narrower on either side takes the measured form.
    if ((borderData.getStart() != horizontalStart)
        || (borderData.getStop() != horizontalStop))
    {
      // position
      int position = 0;
      // Counts the columns between the right end of the border and the right edge of the region,
      // so a border ending at the region's right edge gets position 0.
      for (int j = (borderData.getStop() + 1); j <= horizontalStop; j++)
      {
        // A null pairColumns means no column holds a pair, so each column adds exactly one.
        if ((pairColumns != null) && pairColumns[j])
        {
          position++;
        }
        position++;
      }

      // length
      int length = 0;
      // Counts the columns the border spans, inclusive at both ends.
      for (int j = borderData.getStart(); j <= borderData.getStop(); j++)
      {
        if ((pairColumns != null) && pairColumns[j])
        {
          length++;
        }
        length++;
      }

      // Both attributes are plain decimal integers built from the two counts above.
      out.addElement("<msline position=\"" + position + "\" length=\"" + length  + "\"/>\n");
    }
    else
    {
      out.addElement("<msline/>\n");
    }
  }

  /**
   * Formats a columnar operation table. The rule name picks a long division style, and any other
   * name containing "columnar" gives a null operation and a plain right-aligned mstack. A first
   * pass over the children records the horizontal and vertical borders in child order, finds the
   * columns of the divisor and factor symbols, the rightmost dividend column and the columns
   * holding horizontal pairs. The second part emits the wrapper elements, the divisor and result
   * regions the chosen style needs, and then the main stack through formatColumnarRegion.
   */
  private static final void formatColumnarOperationRule(final MathTableNode columnarRule, final String name, final ParseTreeToMathML.OutputState out)
  {
    // get the operation type
    MathOperationFlag operation;
    // Names must match these strings exactly; a name such as "columnar addition" leaves operation
    // null.
    if ("columnar division english".equals(name))
    {
      operation = MathOperationFlag.DIVISION_ENGLISH;
    }
    else if ("columnar division french".equals(name))
    {
      operation = MathOperationFlag.DIVISION_FRENCH;
    }
    else if ("columnar division dutch".equals(name))
    {
      operation = MathOperationFlag.DIVISION_DUTCH;
    }
    else if ("columnar division indian".equals(name))
    {
      operation = MathOperationFlag.DIVISION_INDIAN;
    }
    else if ("columnar division german".equals(name))
    {
      operation = MathOperationFlag.DIVISION_GERMAN;
    }
    else
    {
      operation = null;
    }

    // initialize columns used by the operation
    final MathTableData tableData = columnarRule.getData();
    // Indexed by a cell's column stop; true marks a column whose cell holds a horizontal pair and
    // so needs two stack columns.
    final boolean[] pairColumns = new boolean[tableData.getColumnCount()];
    // Capacity is one more line than there are rows and columns; the table must not hold more
    // borders of either direction than that.
    final MathBorderData[] horizontalLines = new MathBorderData[tableData.getRowCount() + 1];
    final MathBorderData[] verticalLines = new MathBorderData[tableData.getColumnCount() + 1];

    // get the columns and lines
    int horizontalLineCount = 0;
    int verticalLineCount = 0;
    // Grows to the largest column stop of any cell classed as dividend, which makes it the
    // rightmost dividend column.
    int dividendStart = 0;
    // The column count acts as a sentinel for "symbol not found yet"; the tests against
    // getColumnCount below let only the first matching symbol cell set the stop.
    int divisorStop = tableData.getColumnCount();
    int factorStop = tableData.getColumnCount();

    final int childCount = columnarRule.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      // get the cell node
      final MathNode child = columnarRule.getChildAt(i);
      if (child instanceof MathCellNode)
      {
        // get the cell data
        final MathCellNode cellNode = (MathCellNode) child;
        final MathCellData cellData = cellNode.getData();

        // check if the cell is at the position of the divisor or factor
        boolean isDividendCell = true;
        if (operation != null)
        {
          if (operation == MathOperationFlag.DIVISION_ENGLISH)
          {
            // English style: the first single-row cell whose terminal is a right parenthesis marks
            // the divisor's right edge. Every cell still counts as dividend in this style,
            // including the divisor cells.
            if ((divisorStop == tableData.getColumnCount())
                && (cellData.getRowStart() == cellData.getRowStop()))
            {
              // getChildTerminal returns an acquired reference or null, so a match must be
              // disposed here.
              final MathTerminalNode rightParenthesisTerminal = getChildTerminal(child, "right parenthesis");
              if (rightParenthesisTerminal != null)
              {
                divisorStop = cellData.getColumnStop();
                rightParenthesisTerminal.dispose();
              }
            }
          }
          else if (operation == MathOperationFlag.DIVISION_FRENCH)
          {
            // French style needs exactly one vertical border to have been collected from an
            // earlier child before the first cell arrives; cells ending left of that border are
            // the dividend, and cells to its right are not.
            assert verticalLineCount == 1;
            isDividendCell = cellData.getColumnStop() < verticalLines[0].getPosition();
          }
          else
          {
            // get divisor and factor symbol names
            String divisorSymbol;
            String factorSymbol;
            // Each style names the terminal that ends the divisor and the one that starts the
            // factor; they are matched by terminal name, not by label.
            if (operation == MathOperationFlag.DIVISION_DUTCH)
            {
              divisorSymbol = "solidus";
              factorSymbol = "reverse solidus";
            }
            else if (operation == MathOperationFlag.DIVISION_INDIAN)
            {
              divisorSymbol = "right parenthesis";
              factorSymbol = "left parenthesis";
            }
            else if (operation == MathOperationFlag.DIVISION_GERMAN)
            {
              divisorSymbol = "colon";
              factorSymbol = "equals sign";
            }
            else
            {
              throw new AssertionError("unknown division type");
            }

            // check if the cell is in a position where the divisor or factor may be
            if ((cellData.getRowStart() == cellData.getRowStop())
                && (cellData.getRowStart() == 0))
            {
              // check if the cell is the symbol of the divisor

              if (divisorStop == tableData.getColumnCount())
              {
                final MathTerminalNode divisorTerminal = getChildTerminal(child, divisorSymbol);
                if (divisorTerminal != null)
                {
                  divisorStop = cellData.getColumnStop();
                  divisorTerminal.dispose();
                }
              }

              // check if the cell is the symbol of the factor
              if (factorStop == tableData.getColumnCount())
              {
                final MathTerminalNode factorTerminal = getChildTerminal(child, factorSymbol);
                if (factorTerminal != null)
                {
                  factorStop = cellData.getColumnStop();
                  factorTerminal.dispose();
                }
              }

              // check if the cell is in a position where the dividend is
              if (operation == MathOperationFlag.DIVISION_DUTCH)
              {
                // Dutch style: the dividend lies strictly between the two symbols. Example:
                // solidus at column 2 and reverse solidus at column 6 give columns 3 to 5; a cell
                // at column 0 fails because 0 is not greater than 2, and before the solidus is
                // seen divisorStop is still the column count, so earlier cells fail too.
                isDividendCell = (cellData.getColumnStart() > divisorStop)
                                 && (cellData.getColumnStop() < factorStop);
              }
              else if (operation == MathOperationFlag.DIVISION_INDIAN)
              {
                // Indian style uses the same bounds as Dutch, with parentheses as the symbols.
                isDividendCell = (cellData.getColumnStart() > divisorStop)
                                 && (cellData.getColumnStop() < factorStop);
              }
              else if (operation == MathOperationFlag.DIVISION_GERMAN)
              {
                // German style: the dividend is everything left of the colon; before the colon is
                // seen, divisorStop is the column count, so every earlier row 0 cell passes.
                isDividendCell = cellData.getColumnStop() < divisorStop;
              }
              else
              {
                throw new AssertionError("unknown division type");
              }
            }
          }
        }

        // Dividend cells, which include every cell outside row 0, widen dividendStart and mark
        // pair columns.
        if (isDividendCell)
        {
          // increase the start of the dividend
          dividendStart = (cellData.getColumnStop() > dividendStart)
                          ? cellData.getColumnStop()
                          : dividendStart;

          // mark the columns holding a horizontal pair
          final MathRuleNode hpRule = getChildRule(child, "horizontal pair");
          if (hpRule != null)
          {
            // The pair is recorded at the cell's last column, the same index formatColumnarRow and
            // addHorizontalLine test.
            pairColumns[cellData.getColumnStop()] = true;
            hpRule.dispose();
          }
        }
      }
      else if (child instanceof MathBorderNode)
      {
        final MathBorderData borderData = ((MathBorderNode) child).getData();
        // Any border whose type is not HORIZONTAL is recorded as vertical.
        if (borderData.getType() == MathBorderType.HORIZONTAL)
        {
          horizontalLines[horizontalLineCount++] = borderData;
        }
        else
        {
          verticalLines[verticalLineCount++] = borderData;
        }
      }
      // Every child from getChildAt is released after inspection; only its border data is kept for
      // later.
      child.dispose();
    }

    // switch off the decimal point
    if (operation != null)
    {
      out.startElement("<mstyle decimalpoint=\"\">\n");
    }
    else
    {
      out.startElement("<mstack stackalign=\"right\">\n");
    }

    // get the underscript
    final int underscriptStart;
    int verticalStart;
    int verticalStop;
    int horizontalStart;
    int horizontalStop;
    if (operation == MathOperationFlag.DIVISION_ENGLISH)
    {
      // True when at least one column lies left of the parenthesis; if no parenthesis was found,
      // divisorStop is still the column count, which is also greater than 0.
      final boolean isDivisor = (divisorStop > 0);
      // The && binds tighter than ?:, so this is false only when the first recorded horizontal
      // border sits at row 0; in that case no result row is taken from above the line.
      final boolean isUnderscript = (horizontalLineCount > 0)
                                    && (horizontalLines[0].getPosition() == 0)
                                    ? false
                                    : true;
      // mlongdiv takes the divisor as its first child and the result as its second, so the next
      // two outputs must stay in this order.
      out.startElement("<mlongdiv longdivstyle=\"lefttop\" stackalign=\"right\">\n");
      if (isDivisor)
      {
        if (isUnderscript)
        {
          // With a result row, the divisor is read from row 1; without one, from row 0. Both use
          // columns 0 to divisorStop - 1, no borders, and empty false, so a missing divisor writes
          // nothing.
          formatColumnarRegion(columnarRule,
                               tableData,
                               childCount,
                               null,
                               0,
                               0,
                               1,
                               1,
                               0,
                               (divisorStop - 1),
                               null,
                               false,
                               out);
        }
        else
        {
          formatColumnarRegion(columnarRule,
                               tableData,
                               childCount,
                               null,
                               0,
                               0,
                               0,
                               0,
                               0,
                               (divisorStop - 1),
                               null,
                               false,
                               out);
        }
      }
      else
      {
        // Keeps a divisor slot when no divisor columns exist, so the result still lands in
        // mlongdiv's second child.
        out.startElement("<msrow>\n");
        out.addElement("<none/>\n");
        out.endElement("</msrow>\n");
      }
      if (isUnderscript)
      {
        // The result row is row 0 across every column of the table.
        formatColumnarRegion(columnarRule,
                             tableData,
                             childCount,
                             null,
                             0,
                             0,
                             0,
                             0,
                             0,
                             (tableData.getColumnCount() - 1),
                             null,
                             false,
                             out);
      }
      else
      {
        // Placeholder result when the first border is at row 0.
        out.startElement("<msrow>\n");
        out.addElement("<none/>\n");
        out.endElement("</msrow>\n");
      }
      // The main stack skips the first recorded border by starting at border index 1, begins at
      // row 1 when a result row was taken, and spans the columns right of the parenthesis up to
      // the rightmost dividend column.
      underscriptStart = 1;
      verticalStart = isUnderscript ? 1 : 0;
      verticalStop = tableData.getRowCount() - 1;
      horizontalStart = divisorStop + 1;
      horizontalStop = dividendStart;
    }
    else if (operation == MathOperationFlag.DIVISION_FRENCH)
    {
      // Same parenthesised test as the English case, but applied to the vertical border's
      // position.
      final boolean isUnderscript = (verticalLineCount > 0)
                                    && (verticalLines[0].getPosition() == 0)
                                    ? false
                                    : true;
      out.startElement("<mlongdiv longdivstyle=\"stackedrightright\" stackalign=\"right\">\n");
      // Divisor from row 0 and result from row 1, both taken from the columns right of the
      // vertical border; empty true writes a none row when a part is missing, so mlongdiv still
      // gets both children.
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           verticalLines[0].getPosition(),
                           (tableData.getColumnCount() - 1),
                           null,
                           true,
                           out);
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           1,
                           1,
                           verticalLines[0].getPosition(),
                           (tableData.getColumnCount() - 1),
                           null,
                           true,
                           out);
      // Rows 0 onward form the main stack, again skipping the first recorded border.
      underscriptStart = 1;
      verticalStart = 0;
      verticalStop = tableData.getRowCount() - 1;
      horizontalStart = 0;
      // Setting dividendStart to -1 makes the main region's column range 0 to -1, so no cell fits
      // it and only the remaining borders are written.
      dividendStart = isUnderscript ? dividendStart : -1;
      horizontalStop = dividendStart;
    }
    else if ((operation == MathOperationFlag.DIVISION_DUTCH)
             || (operation == MathOperationFlag.DIVISION_INDIAN))
    {
      // Dutch and Indian styles differ only in the longdivstyle value.
      if (operation == MathOperationFlag.DIVISION_DUTCH)
      {
        out.startElement("<mlongdiv longdivstyle=\"left/\\right\" stackalign=\"right\">\n");
      }
      else
      {
        out.startElement("<mlongdiv longdivstyle=\"left)(right\" stackalign=\"right\">\n");
      }
      // Divisor: row 0 left of the divisor symbol.
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           0,
                           (divisorStop - 1),
                           null,
                           true,
                           out);
      // Result: row 0 right of the factor symbol; if no factor symbol was found, this range is
      // empty and empty true writes a none row.
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           (factorStop + 1),
                           (tableData.getColumnCount() - 1),
                           null,
                           true,
                           out);
      // The row 0 dividend between the two symbols is written as its own row before the main
      // stack, with pair columns taken into account.
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           (divisorStop + 1),
                           (factorStop - 1),
                           pairColumns,
                           true,
                           out);
      // The main stack starts at row 1, because row 0 was consumed by the three calls above, and
      // uses the borders from index 0.
      underscriptStart = 0;
      verticalStart = 1;
      verticalStop = tableData.getRowCount() - 1;
      horizontalStart = 0;
      horizontalStop = dividendStart;

      // open a new group
      int position = 0;
      for (int j = factorStop; j <= dividendStart; j++)
      {
        if (pairColumns[j])
        {
          position--;
        }
        position--;
      }
      out.startElement("<msgroup position=\"" + position + "\">\n");
    }
    else if (operation == MathOperationFlag.DIVISION_GERMAN)
    {
      // German order: divisor between colon and equals sign, result right of the equals sign, then
      // the row 0 dividend left of the colon.
      out.startElement("<mlongdiv longdivstyle=\":right=right\" stackalign=\"right\">\n");
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           (divisorStop + 1),
                           (factorStop - 1),
                           null,
                           true,
                           out);
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           (factorStop + 1),
                           (tableData.getColumnCount() - 1),
                           null,
                           true,
                           out);
      formatColumnarRegion(columnarRule,
                           tableData,
                           childCount,
                           null,
                           0,
                           0,
                           0,
                           0,
                           0,
                           (divisorStop - 1),
                           pairColumns,
                           true,
                           out);
      underscriptStart = 0;
      verticalStart = 1;
      verticalStop = tableData.getRowCount() - 1;
      horizontalStart = 0;
      horizontalStop = dividendStart;

      // open a new group
      int position = 0;
      // Same shift as the Dutch case, but counted from the colon column.
      for (int j = divisorStop; j <= dividendStart; j++)
      {
        if (pairColumns[j])
        {
          position--;
        }
        position--;
      }
      out.startElement("<msgroup position=\"" + position + "\">\n");
    }
    else
    {
      // Plain stack: every row and column of the table, starting with the first recorded border.
      underscriptStart = 0;
      verticalStart = 0;
      verticalStop = tableData.getRowCount() - 1;
      horizontalStart = 0;
      horizontalStop = (tableData.getColumnCount() - 1);
    }

    // format the columnar region
    formatColumnarRegion(columnarRule,
                         tableData,
                         childCount,
                         horizontalLines,
                         underscriptStart,
                         horizontalLineCount,
                         verticalStart,
                         verticalStop,
                         horizontalStart,
                         horizontalStop,
                         pairColumns,
                         false,
                         out);

    // close the group
    if ((operation == MathOperationFlag.DIVISION_DUTCH)
        || (operation == MathOperationFlag.DIVISION_INDIAN)
        || (operation == MathOperationFlag.DIVISION_GERMAN))
    {
      out.endElement("</msgroup>\n");
    }

    // Closing tags in reverse order of opening: mlongdiv inside mstyle for divisions, mstack
    // otherwise.
    if (operation != null)
    {
      out.endElement("</mlongdiv>\n");
      out.endElement("</mstyle>\n");
    }
    else
    {
      out.endElement("</mstack>\n");
    }
  }

  /**
   * Writes rows verticalStart to verticalStop for the cells whose columns lie within
   * horizontalStart to horizontalStop, and places each border from index underscriptStart before
   * the row whose number equals its position. The children must be ordered by row, with the cells
   * of each row next to each other: one forward scan collects a row's cells and stops at the first
   * in-range cell of another row. A row with no cell in the column range ends the region, because
   * the scan then consumes every later child looking for it. Borders not yet placed are written
   * after the last row.
   */
  private static final void formatColumnarRegion(final MathTableNode columnarRule, final MathTableData tableData, final int childCount, final MathBorderData[] horizontalLines, final int underscriptStart, final int horizontalLineCount, final int verticalStart, final int verticalStop, final int horizontalStart, final int horizontalStop, final boolean[] pairColumns, final boolean empty, final ParseTreeToMathML.OutputState out)
  {
    int currentHorizontalLine;
    int currentRow;
    int currentChild;
    final MathCellNode[] columnarCellNodes;
    final MathCellData[] columnarCellData;
    int columnarCellCount;

    // initialize variables
    currentHorizontalLine = underscriptStart;
    currentRow = verticalStart;
    currentChild = 0;
    // At most one cell per column can be collected per row, so the column count bounds the arrays.
    columnarCellNodes = new MathCellNode[tableData.getColumnCount()];
    columnarCellData = new MathCellData[tableData.getColumnCount()];
    columnarCellCount = 0;

    // for each row
    while (currentRow <= verticalStop)
    {
      // get the next set of columnar cells
      boolean done = false;
      // done becomes true once the current row has cells and an in-range cell of a different row
      // appears.
      while ((currentChild < childCount) && ! done)
      {
        final MathNode child = columnarRule.getChildAt(currentChild);
        if (child instanceof MathCellNode)
        {
          final MathCellNode cellNode = (MathCellNode) child;
          final MathCellData cellData = cellNode.getData();

          // Cells reaching outside the column range are ignored, which is how callers take the
          // divisor, result and dividend as separate regions of the same table.
          if ((cellData.getColumnStart() >= horizontalStart) &&
              (cellData.getColumnStop() <= horizontalStop))
          {
            // check if the cell is in the columnar row
            if (cellData.getRowStart() == currentRow)
            {
              // save the cell of this row
              columnarCellNodes[columnarCellCount] = (MathCellNode) cellNode.acquire();
              // The node was acquired on the line above so it outlives the dispose of child below;
              // it is released after the row is written.
              columnarCellData[columnarCellCount] = cellData;
              columnarCellCount++;
            }
            else // the cell is not in the columnar row
            {
              // we have all the columnar cells for this row if the row started
              done = (columnarCellCount != 0);
            }
          }
        }

        // Leaving currentChild unchanged when done makes the boundary cell the first one examined
        // for the next row.
        if (! done)
        {
          currentChild++;
        }
        child.dispose();
      }

      // A row was collected: write any border at each row up to it, then the row itself.
      if (columnarCellCount != 0)
      {
        // output the lines up to the row, then the row itself
        while (currentRow <= columnarCellData[0].getRowStart())
        {
          // Only the next border in order is checked, so a border whose position matches no
          // written row holds back later ones until the loop that follows the rows.
          if ((currentHorizontalLine < horizontalLineCount)
              && (horizontalLines[currentHorizontalLine].getPosition() == currentRow))
          {
            // add the line
            addHorizontalLine(tableData, horizontalLines[currentHorizontalLine], horizontalStart, horizontalStop, pairColumns, out);
            currentHorizontalLine++;
          }

          // Collected cells always have rowStart equal to currentRow, so this step only advances
          // through rows when that does not hold.
          if (currentRow < columnarCellData[0].getRowStart())
          {
            currentRow++;
            continue;
          }

          // format the row
          formatColumnarRow(tableData,
                            columnarCellNodes,
                            columnarCellData,
                            columnarCellCount,
                            horizontalStart,
                            horizontalStop,
                            pairColumns,
                            out);

          // begin the next line
          for (int i = 0; i < columnarCellCount; i++)
          {
            columnarCellNodes[i].dispose();
          }
          columnarCellCount = 0;
          currentRow++;
          break;
        }
        continue;
      }

      // No cell was found for this row: with empty true a single none row keeps the caller's slot
      // filled, then the region ends.
      if (empty)
      {
        out.startElement("<msrow>\n");
        out.addElement("<none/>\n");
        out.endElement("</msrow>\n");
      }
      break;
    }
    // Borders left over, such as one below the last row, are written after all rows.
    while (currentHorizontalLine < horizontalLineCount)
    {
      addHorizontalLine(tableData, horizontalLines[currentHorizontalLine], horizontalStart, horizontalStop, pairColumns, out);
      currentHorizontalLine++;
    }

    // free the nodes
    for (int i = 0; i < columnarCellCount; i++)
    {
      columnarCellNodes[i].dispose();
    }
  }

  /**
   * Writes one stack row plus its carry rows. Each collected cell is unwrapped to its content:
   * nonterminals follow the selected candidate, identity rules their child, horizontal pairs keep
   * child 1 as a pair cell and continue with child 0, and the six script rules set a carry
   * location, keep child 0 as the digit and gather child 1's carries. Carries are written as
   * maxLevel mscarries rows above the msrow. Gaps between cells, pair columns and the columns
   * after the last cell up to horizontalStop are filled with none, but no filler is written before
   * the first cell.
   */
  private static final void formatColumnarRow(final MathTableData tableData, final MathCellNode[] columnarCellNodes, final MathCellData[] columnarCellData, final int columnarCellCount, final int horizontalStart, final int horizontalStop, final boolean[] pairColumns, final ParseTreeToMathML.OutputState out)
  {
    int currentColumn;

    // get the cell contents
    final CarryLocation[] carryLocations;
    final MathNode[] columnarCells;
    final MathTerminalNode[] pairCells;
    final ArrayList carryCells;
    final int[] carryCounts;
    int maxLevel;
    carryLocations = new CarryLocation[columnarCellCount];
    columnarCells = new MathNode[columnarCellCount];
    pairCells = new MathTerminalNode[columnarCellCount];
    carryCells = new ArrayList();
    // Number of carries gathered for each cell; maxLevel is the largest of these and sets how many
    // carry rows are written.
    carryCounts = new int[columnarCellCount]; // used to draw carries
    maxLevel = 0;
    for (int i = 0; i < columnarCellCount; i++)
    {
      // initialize
      carryLocations[i] = CarryLocation.NONE;
      carryCounts[i] = 0;
      columnarCells[i] = null;
      pairCells[i] = null;

      // loop
      MathNode current = (MathNode) columnarCellNodes[i].acquire();
      while (true)
      {
        if (current instanceof MathTerminalNode)
        {
          columnarCells[i] = current;
          break;
        }
        else if (current instanceof MathNonTerminalNode)
        {
          final MathNonTerminalNode nonTerminalNode = (MathNonTerminalNode) current;
          // The selected candidate replaces the nonterminal, and the old reference is released
          // before moving on.
          final MathNode candidateNode = nonTerminalNode.getCandidateAt(nonTerminalNode.getSelectedCandidateIndex());
          current.dispose();
          current = candidateNode;
        }
        else if (current instanceof MathRuleNode)
        {
          final MathRuleNode ruleNode = (MathRuleNode) current;
          final String name = ruleNode.getName();
          if ("identity".equals(name))
          {
            final MathNode childNode = ruleNode.getChildAt(0);
            current.dispose();
            current = childNode;
          }
          else if ("horizontal pair".equals(name))
          {
            // Child 1 of a horizontal pair is taken to be a terminal and is kept until the cells
            // are freed at the end.
            pairCells[i] = (MathTerminalNode) ruleNode.getChildAt(1);
            final MathNode bodyNode = ruleNode.getChildAt(0);
            current.dispose();
            current = bodyNode;
          }
          else
          {
            if ("presuperscript".equals(name))
            {
              carryLocations[i] = CarryLocation.NW;
            }
            else if ("overscript".equals(name))
            {
              carryLocations[i] = CarryLocation.N;
            }
            else if ("superscript".equals(name))
            {
              carryLocations[i] = CarryLocation.NE;
            }
            else if ("subscript".equals(name))
            {
              carryLocations[i] = CarryLocation.SE;
            }
            else if ("underscript".equals(name))
            {
              carryLocations[i] = CarryLocation.S;
            }
            else if ("presubscript".equals(name))
            {
              carryLocations[i] = CarryLocation.SW;
            }
            else
            {
              // Any other rule becomes the cell content as a whole; it is acquired because current
              // is disposed below.
              columnarCells[i] = (MathNode) current.acquire();
            }

            if (carryLocations[i] != CarryLocation.NONE)
            {
              // For a script rule, child 0 is what the row shows and child 1 holds the carries,
              // appended to carryCells in order after those of earlier cells.
              columnarCells[i] = ruleNode.getChildAt(0);
              final MathNode carryNode = ruleNode.getChildAt(1);
              carryCounts[i] += getCarryNodes(carryNode, carryCells);
              carryNode.dispose();
              if (maxLevel < carryCounts[i])
              {
                maxLevel = carryCounts[i];
              }
            }

            current.dispose();
            break;
          }
        }
        else
        {
          // Anything other than the three node kinds is rejected with an AssertionError, even when
          // assertions are off.
          throw new AssertionError("unknown node type");
        }
      }
    }

    // output the carries
    if (carryCells.size() != 0)
    {
      int currentLevel = 0;
      // Levels run top to bottom. A cell with c carries takes part only in the last c levels, so
      // its carries sit next to the row. Example: maxLevel 2, cell A with 2 carries, cell B with
      // 1: level 0 shows A's first carry and none for B; level 1 shows A's second carry and B's
      // carry.
      for (int i = 0; i < maxLevel; i++, currentLevel++)
      {
        // decide on the output level
        CarryLocation carryLocation = null;
        // The mscarries location comes from the first cell that has a carry; carryCells being
        // non-empty means at least one cell has one.
        for (int j = 0; j < columnarCellCount; j++)
        {
          carryLocation = carryLocations[j];
          if (carryLocation != CarryLocation.NONE)
          {
            break;
          }
        }
        assert carryLocation != CarryLocation.NONE;

        // start the carry
        if (carryLocation == CarryLocation.W)
        {
          out.startElement("<mscarries location=\"w\">\n");
        }
        if (carryLocation == CarryLocation.NW)
        {
          out.startElement("<mscarries location=\"nw\">\n");
        }
        else if (carryLocation == CarryLocation.N)
        {
          out.startElement("<mscarries>\n");
        }
        else if (carryLocation == CarryLocation.NE)
        {
          out.startElement("<mscarries location=\"ne\">\n");
        }
        else if (carryLocation == CarryLocation.E)
        {
          out.startElement("<mscarries location=\"e\">\n");
        }
        else if (carryLocation == CarryLocation.SE)
        {
          out.startElement("<mscarries location=\"se\">\n");
        }
        else if (carryLocation == CarryLocation.S)
        {
          out.startElement("<mscarries location=\"s\">\n");
        }
        else if (carryLocation == CarryLocation.SW)
        {
          out.startElement("<mscarries location=\"sw\">\n");
        }
        else
        {
          throw new AssertionError("unknown carry location");
        }

        // print the carry
        int carryList = 0;
        // One output slot per collected cell, with none fillers between cells exactly as in the
        // msrow below, so carries line up with their digits.
        for (currentColumn = 0; currentColumn < columnarCellCount; currentColumn++)
        {
          if (currentColumn > 0)
          {
            for (int j = (columnarCellData[currentColumn - 1].getColumnStop() + 1); j < columnarCellData[currentColumn].getColumnStart(); j++)
            {
              out.addElement("<none/>\n");
              if ((pairColumns != null) && pairColumns[j])
              {
                out.addElement("<none/>\n");
              }
            }
          }

          // Tests whether this level is within the cell's bottom carryCounts levels.
          if (carryCounts[currentColumn] >= (maxLevel - currentLevel))
          {
            // carryList is the offset of this cell's carries in carryCells, and the rest picks the
            // entry for this level. In the example above, B has offset 2 and count 1, so at level
            // 1 the index is 2 + 1 - (2 - 1) = 2.
            final int index = carryList + currentLevel - (maxLevel - carryCounts[currentColumn]);
            // A cell whose location differs from the row's mscarries location gets its own mscarry
            // wrapper naming that location.
            if (carryLocation != carryLocations[currentColumn])
            {
              if (carryLocations[currentColumn] == CarryLocation.W)
              {
                out.startElement("<mscarry location=\"w\">\n");
              }
              if (carryLocations[currentColumn] == CarryLocation.NW)
              {
                out.startElement("<mscarry location=\"nw\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.N)
              {
                out.startElement("<mscarry location=\"n\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.NE)
              {
                out.startElement("<mscarry location=\"ne\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.E)
              {
                out.startElement("<mscarry location=\"e\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.SE)
              {
                out.startElement("<mscarry location=\"se\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.S)
              {
                out.startElement("<mscarry location=\"s\">\n");
              }
              else if (carryLocations[currentColumn] == CarryLocation.SW)
              {
                out.startElement("<mscarry location=\"sw\">\n");
              }
              else
              {
                throw new AssertionError("unknown carry location");
              }
            }
            format_((MathNode) carryCells.get(index), out);
            // The empty string writes no text but closes any number left open by the carry, so a
            // digit carry ends its mn before the next element.
            out.addElement("");
            if (carryLocation != carryLocations[currentColumn])
            {
              out.endElement("</mscarry>\n");
            }
            // A pair column takes two slots, so the carry row adds one more none to keep alignment
            // with the msrow.
            if ((pairColumns != null) && pairColumns[columnarCellData[currentColumn].getColumnStop()])
            {
              out.addElement("<none/>\n");
            }
          }
          else
          {
            out.addElement("<none/>\n");
            if ((pairColumns != null) && pairColumns[columnarCellData[currentColumn].getColumnStop()])
            {
              out.addElement("<none/>\n");
            }
          }

          // The offset advances by this cell's count whether or not it showed a carry at this
          // level.
          carryList += carryCounts[currentColumn];
        }
        // After the loop currentColumn equals columnarCellCount, so currentColumn - 1 is the last
        // cell; callers pass at least one cell. The columns after it up to horizontalStop get
        // fillers.
        for (int j = (columnarCellData[currentColumn - 1].getColumnStop() + 1); j <= horizontalStop; j++)
        {
          out.addElement("<none/>\n");
          if ((pairColumns != null) && pairColumns[j])
          {
            out.addElement("<none/>\n");
          }
        }

        // end the carry
        out.endElement("</mscarries>\n");
      }
    }

    // start the row
    out.startElement("<msrow>\n");

    // output the cells
    for (currentColumn = 0; currentColumn < columnarCellCount; currentColumn++)
    {
      if (currentColumn > 0)
      {
        for (int i = (columnarCellData[currentColumn - 1].getColumnStop() + 1); i < columnarCellData[currentColumn].getColumnStart(); i++)
        {
          out.addElement("<none/>\n");
          if ((pairColumns != null) && pairColumns[i])
          {
            out.addElement("<none/>\n");
          }
        }
      }
      // A cell without content is written as none so that each column still gets one slot.
      if (columnarCells[currentColumn] != null)
      {
        format_(columnarCells[currentColumn], out);
      }
      else
      {
        out.addElement("<none/>\n");
      }
      // The pair cell follows its body in the next slot; a pair column whose cell has no pair gets
      // none to keep the second slot.
      if (pairCells[currentColumn] != null)
      {
        format_(pairCells[currentColumn], out);
      }
      else if ((pairColumns != null) && pairColumns[columnarCellData[currentColumn].getColumnStop()])
      {
        out.addElement("<none/>\n");
      }
    }
    // Fills the columns after the last cell, pair columns taking two nones.
    for (int i = (columnarCellData[currentColumn - 1].getColumnStop() + 1); i <= horizontalStop; i++)
    {
      out.addElement("<none/>\n");
      if ((pairColumns != null) && pairColumns[i])
      {
        out.addElement("<none/>\n");
      }
    }

    // end the row
    out.endElement("</msrow>\n");

    // free the columnar cells
    for (int i = 0; i < columnarCellCount; i++)
    {
      if (columnarCells[i] != null)
      {
        columnarCells[i].dispose();
      }
      if (pairCells[i] != null)
      {
        pairCells[i].dispose();
      }
    }
    for (int i = 0; i < carryCells.size(); i++)
    {
      ((MathNode) carryCells.get(i)).dispose();
    }
  }

  /**
   * Formats a fence: child 1 is the opening terminal, child 2 the closing one, child 0 the
   * expression. Each delimiter is the label of the terminal's selected candidate, and "(" and ")"
   * are left out because they are the mfenced defaults. An expression that is a vertical pair,
   * looking through nonterminals and identity rules, is wrapped in mtable, because
   * formatVerticalPairRule writes only mtr rows.
   */
  private static final void formatFenceRule(final MathRuleNode fenceRule, final OutputState out)
  {
    assert fenceRule.getChildCount() == 3;

    // get the open operator
    final String open;
    final MathNode openNode = fenceRule.getChildAt(1);
    final MathTerminalNode openTerminal = (MathTerminalNode) openNode;
    open = openTerminal.getCandidateLabelAt(openTerminal.getSelectedCandidateIndex());
    openNode.dispose();

    // output the open operator
    if (! "(".equals(open))
    {
      // The tag is left open here; the close attribute or ">" and the newline are added by append
      // below, and startElement has already raised the indent for the children.
      out.startElement("<mfenced open=\"" + open + "\"");
    }
    else
    {
      out.startElement("<mfenced");
    }

    // get the close operator
    final String close;
    final MathNode closeNode = fenceRule.getChildAt(2);
    final MathTerminalNode closeTerminal = (MathTerminalNode) closeNode;
    close = closeTerminal.getCandidateLabelAt(closeTerminal.getSelectedCandidateIndex());
    closeNode.dispose();

    // output the close operator
    if (! ")".equals(close))
    {
      out.append(" close=\"" + close + "\">\n");
    }
    else
    {
      out.append(">\n");
    }

    // format the expression
    out.startElement("<mrow>\n");
    final MathNode expressionNode = fenceRule.getChildAt(0);
    // Used only as a test; the acquired reference is released once the table is written.
    final MathRuleNode columnRule = getChildRule(expressionNode, "vertical pair");
    if (columnRule != null)
    {
      out.startElement("<mtable>\n");
      format_(expressionNode, out);
      out.endElement("</mtable>\n");
      columnRule.dispose();
    }
    else
    {
      format_(expressionNode, out);
    }
    expressionNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</mfenced>\n");
  }

  /**
   * Formats a fraction from child 1 as numerator and child 2 as denominator; child 0 is not
   * written.
   */
  private static final void formatFractionRule(final MathRuleNode fractionRule, final OutputState out)
  {
    assert fractionRule.getChildCount() == 3;

    // numerator
    out.startElement("<mfrac>\n");
    out.startElement("<mrow>\n");
    final MathNode numeratorNode = fractionRule.getChildAt(1);
    format_(numeratorNode, out);
    numeratorNode.dispose();
    out.endElement("</mrow>\n");

    // denominator
    out.startElement("<mrow>\n");
    final MathNode denominatorNode = fractionRule.getChildAt(2);
    format_(denominatorNode, out);
    denominatorNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</mfrac>\n");
  }

  /**
   * Writes both children one after another with no wrapper, so their tokens become siblings in the
   * enclosing element. Two digit terminals merge into one mn, because OutputState keeps the number
   * open between them.
   */
  private static final void formatHorizontalPairRule(final MathRuleNode pairRule, final ParseTreeToMathML.OutputState out)
  {
    assert pairRule.getChildCount() == 2;

    final MathNode leftNode = pairRule.getChildAt(0);
    format_(leftNode, out);
    leftNode.dispose();

    final MathNode rightNode = pairRule.getChildAt(1);
    format_(rightNode, out);
    rightNode.dispose();
  }

  /**
   * An identity rule adds no markup of its own; only its single child is written.
   */
  private static final void formatIdentityRule(final MathRuleNode identityRule, final ParseTreeToMathML.OutputState out)
  {
    assert identityRule.getChildCount() == 1;

    final MathNode childNode = identityRule.getChildAt(0);
    format_(childNode, out);
    childNode.dispose();
  }

  /**
   * Like formatFenceRule, but the expression has only an opening delimiter, so close is empty and
   * a vertical pair becomes a left-aligned table.
   */
  private static final void formatLeftFenceRule(final MathRuleNode leftFenceRule, final OutputState out)
  {
    assert leftFenceRule.getChildCount() == 2;

    // get the open operator
    final String open;
    final MathNode openNode = leftFenceRule.getChildAt(1);
    final MathTerminalNode openTerminal = (MathTerminalNode) openNode;
    open = openTerminal.getCandidateLabelAt(openTerminal.getSelectedCandidateIndex());
    openNode.dispose();

    // output the open operator
    if (! "(".equals(open))
    {
      out.startElement("<mfenced open=\"" + open + "\"");
    }
    else
    {
      out.startElement("<mfenced");
    }

    // output the close operator
    out.append(" close=\"\">\n");

    // format the expression
    out.startElement("<mrow>\n");
    final MathNode expressionNode = leftFenceRule.getChildAt(0);
    final MathRuleNode columnRule = getChildRule(expressionNode, "vertical pair");
    if (columnRule != null)
    {
      out.startElement("<mtable columnalign=\"left\">\n");
      format_(expressionNode, out);
      out.endElement("</mtable>\n");
      columnRule.dispose();
    }
    else
    {
      format_(expressionNode, out);
    }
    expressionNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</mfenced>\n");
  }

  /**
   * Formats an overlap, child 0 struck through by child 1. The notation child is first written
   * into a scratch OutputState; a fresh state has indent 0 and startOfLine false, so the text is
   * exactly "<mo> symbol </mo>" plus a newline and can be compared with fixed strings. Backslash,
   * solidus, hyphen, the multiplication sign entity and the letter X each map to a menclose
   * notation; any other notation throws AssertionError. Only the body goes to the real output.
   */
  private static final void formatOverlapRule(final MathRuleNode overlapRule, final ParseTreeToMathML.OutputState out)
  {
    assert overlapRule.getChildCount() == 2;

    final MathNode notationNode = overlapRule.getChildAt(1);
    final ParseTreeToMathML.OutputState notationOut = new ParseTreeToMathML.OutputState();
    format_(notationNode, notationOut);
    final String notation = notationOut.toString();
    notationNode.dispose();

    // The keys must match toMathML's output exactly, including the padded upper-case entity and
    // the name comment the operator table adds.
    if ("<mo> \\ </mo>\n".equals(notation))
    {
      out.startElement("<menclose notation=\"updiagonalstrike\">\n");
    }
    else if ("<mo> / </mo>\n".equals(notation))
    {
      out.startElement("<menclose notation=\"downdiagonalstrike\">\n");
    }
    else if ("<mo> - </mo>\n".equals(notation))
    {
      out.startElement("<menclose notation=\"horizontalstrike\">\n");
    }
    else if ("<mo> &#x00D7;<!--multiplication sign--> </mo>\n".equals(notation))
    {
      out.startElement("<menclose notation=\"updiagonalstrike downdiagonalstrike\">\n");
    }
    else if ("<mi> X </mi>\n".equals(notation))
    {
      out.startElement("<menclose notation=\"updiagonalstrike downdiagonalstrike\">\n");
    }
    else
    {
      throw new AssertionError("unknown symbol");
    }

    final MathNode bodyNode = overlapRule.getChildAt(0);
    format_(bodyNode, out);
    bodyNode.dispose();

    out.endElement("</menclose>\n");
  }

  /**
   * Formats an overscript. The body may be null, which leaves an empty mrow. The overscript is
   * first written to scratch output: a hyphen is replaced by an overline operator and logical and
   * by a circumflex accent, and anything else is written again, this time into the real output.
   */
  private static final void formatOverscriptRule(final MathRuleNode overscriptRule, final ParseTreeToMathML.OutputState out)
  {
    assert overscriptRule.getChildCount() == 2;

    out.startElement("<mover>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = overscriptRule.getChildAt(0);
    if (bodyNode != null)
    {
      format_(bodyNode, out);
      bodyNode.dispose();
    }
    out.endElement("</mrow>\n");

    // overscript
    out.startElement("<mrow>\n");
    final MathNode overscriptNode = overscriptRule.getChildAt(1);
    final ParseTreeToMathML.OutputState overscriptOut = new ParseTreeToMathML.OutputState();
    format_(overscriptNode, overscriptOut);
    final String overscript = overscriptOut.toString();
    if ("<mo> - </mo>\n".equals(overscript))
    {
      out.append("<mo> &#x203E;<!--overline--> </mo>\n");
    }
    else if ("<mo> &#x2227;<!--logical and--> </mo>\n".equals(overscript))
    {
      out.append("<mo> &#x005E;<!--circumflex accent--> </mo>\n");
    }
    else
    {
      // The scratch pass served only the comparison, so the node is formatted a second time here.
      format_(overscriptNode, out);
    }
    overscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</mover>\n");
  }

  /**
   * mmultiscripts takes the base, the post subscript and superscript pair, mprescripts, then the
   * pre subscript and superscript pair; both post scripts and the pre superscript are none here.
   */
  private static final void formatPresubscriptRule(final MathRuleNode presubscriptRule, final OutputState out)
  {
    assert presubscriptRule.getChildCount() == 2;

    out.startElement("<mmultiscripts>\n");

    // base
    out.startElement("<mrow>\n");
    final MathNode baseNode = presubscriptRule.getChildAt(0);
    format_(baseNode, out);
    baseNode.dispose();
    out.endElement("</mrow>\n");

    out.addElement("<none/>\n");
    out.addElement("<none/>\n");
    out.addElement("<mprescripts/>\n");

    // subscript
    out.startElement("<mrow>\n");
    final MathNode subscriptNode = presubscriptRule.getChildAt(1);
    format_(subscriptNode, out);
    subscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.addElement("<none/>\n");
    out.endElement("</mmultiscripts>\n");
  }

  /**
   * Formats a presuperscript. When the base is a sqrt rule, looking through nonterminals and
   * identity rules, the pair becomes mroot, with the sqrt's child 1 as base and this rule's child
   * 1 as the root index. Otherwise it becomes mmultiscripts with only a pre superscript.
   */
  private static final void formatPresuperscriptRule(final MathRuleNode presuperscriptRule, final OutputState out)
  {
    assert presuperscriptRule.getChildCount() == 2;

    // check if this is a root
    final MathNode baseNode = presuperscriptRule.getChildAt(0);
    // sqrtRule is a separately acquired reference, so baseNode can be released before it is used.
    final MathRuleNode sqrtRule = getChildRule(baseNode, "sqrt");
    baseNode.dispose();
    if (sqrtRule != null)
    {
      // get the body of the sqrt
      final MathNode bodyNode = sqrtRule.getChildAt(1);
      sqrtRule.dispose();

      out.startElement("<mroot>\n");

      // base
      out.startElement("<mrow>\n");
      format_(bodyNode, out);
      bodyNode.dispose();
      out.endElement("</mrow>\n");

      // degree
      out.startElement("<mrow>\n");
      // Despite its name, this node is the presuperscript child and is written as the index of the
      // root.
      final MathNode radicandNode = presuperscriptRule.getChildAt(1);
      format_(radicandNode, out);
      radicandNode.dispose();
      out.endElement("</mrow>\n");

      out.endElement("</mroot>\n");
    }
    else
    {
      out.startElement("<mmultiscripts>\n");

      // base
      out.startElement("<mrow>\n");
      // The base is fetched again, because the earlier reference was released after the sqrt test.
      final MathNode scriptBaseNode = presuperscriptRule.getChildAt(0);
      format_(scriptBaseNode, out);
      scriptBaseNode.dispose();
      out.endElement("</mrow>\n");

      out.addElement("<none/>\n");
      out.addElement("<none/>\n");
      out.addElement("<mprescripts/>\n");
      // This none is the empty pre subscript, which comes before the pre superscript.
      out.addElement("<none/>\n");

      // superscript
      out.startElement("<mrow>\n");
      final MathNode superscriptNode = presuperscriptRule.getChildAt(1);
      format_(superscriptNode, out);
      superscriptNode.dispose();
      out.endElement("</mrow>\n");

      out.endElement("</mmultiscripts>\n");
    }
  }

  /**
   * Only child 1 is written under the radical; child 0 is not output.
   */
  private static final void formatSqrtRule(final MathRuleNode sqrtRule, final OutputState out)
  {
    assert sqrtRule.getChildCount() == 2;

    out.startElement("<msqrt>\n");

    final MathNode radicandNode = sqrtRule.getChildAt(1);
    format_(radicandNode, out);
    radicandNode.dispose();

    out.endElement("</msqrt>\n");
  }

  /**
   * msub takes the base first, then the subscript.
   */
  private static final void formatSubscriptRule(final MathRuleNode subscriptRule, final OutputState out)
  {
    assert subscriptRule.getChildCount() == 2;

    out.startElement("<msub>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = subscriptRule.getChildAt(0);
    format_(bodyNode, out);
    bodyNode.dispose();
    out.endElement("</mrow>\n");

    // subscript
    out.startElement("<mrow>\n");
    final MathNode subscriptNode = subscriptRule.getChildAt(1);
    format_(subscriptNode, out);
    subscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</msub>\n");
  }

  /**
   * Children 0, 1 and 2 fill msubsup's base, subscript and superscript slots in that order.
   */
  private static final void formatSubsuperscriptRule(final MathRuleNode subsuperscriptRule, final OutputState out)
  {
    assert subsuperscriptRule.getChildCount() == 3;

    out.startElement("<msubsup>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = subsuperscriptRule.getChildAt(0);
    format_(bodyNode, out);
    bodyNode.dispose();
    out.endElement("</mrow>\n");

    // subscript
    out.startElement("<mrow>\n");
    final MathNode subscriptNode = subsuperscriptRule.getChildAt(1);
    format_(subscriptNode, out);
    subscriptNode.dispose();
    out.endElement("</mrow>\n");

    // superscript
    out.startElement("<mrow>\n");
    final MathNode superscriptNode = subsuperscriptRule.getChildAt(2);
    format_(superscriptNode, out);
    superscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</msubsup>\n");
  }

  /**
   * msup takes the base first, then the superscript.
   */
  private static final void formatSuperscriptRule(final MathRuleNode subsuperscriptRule, final OutputState out)
  {
    assert subsuperscriptRule.getChildCount() == 2;

    out.startElement("<msup>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = subsuperscriptRule.getChildAt(0);
    format_(bodyNode, out);
    bodyNode.dispose();
    out.endElement("</mrow>\n");

    // superscript
    out.startElement("<mrow>\n");
    final MathNode superscriptNode = subsuperscriptRule.getChildAt(1);
    format_(superscriptNode, out);
    superscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</msup>\n");
  }

  /**
   * Formats a plain table by walking the grid row by row. The child index advances only when the
   * next cell sits at the current row and column, and every other position gets an empty mtd.
   * Cells must span a single row and column and come in row-major order. Example: a 2 by 2 table
   * with cells at (0,0) and (1,1) writes the first cell, two empty cells, then the second cell.
   */
  private static final void formatTableRule(final MathTableNode tableRule, final ParseTreeToMathML.OutputState out)
  {
    out.startElement("<mtable>\n");

    // get the row and column counts
    final MathTableData tableData = tableRule.getData();

    // for each row
    final int childCount = tableRule.getChildCount();
    // child is the index of the next unused cell and is shared across rows, so a cell never
    // matched blocks every later cell.
    for (int row = 0, child = 0; row < tableData.getRowCount(); row++)
    {
      // begin the row
      out.startElement("<mtr>\n");

      // for each column
      for (int column = 0; column < tableData.getColumnCount(); column++)
      {
        // check if there is a cell at this position
        if (child < childCount)
        {
          // get the cell data
          final MathCellNode cellNode = (MathCellNode) tableRule.getChildAt(child);
          final MathCellData cellData = cellNode.getData();
          assert cellData.getColumnStart() == cellData.getColumnStop();
          assert cellData.getRowStart() == cellData.getRowStop();

          if ((row == cellData.getRowStart())
              && (column == cellData.getColumnStart()))
          {
            // output the cell node
            out.startElement("<mtd>\n");
            // The cell is written through the generic dispatcher, so it must be a terminal,
            // nonterminal or rule node.
            format_(cellNode, out);
            out.endElement("</mtd>\n");

            child++;
          }
          else
          {
            // begin an empty cell
            out.startElement("<mtd>\n");
            out.addElement("<none/>\n");
            out.endElement("</mtd>\n");
          }
          // The cell reference is released whether or not it was written; an unwritten cell is
          // fetched again at the next position.
          cellNode.dispose();
        }
        else
        {
          // begin an empty cell
          out.startElement("<mtd>\n");
          out.addElement("<none/>\n");
          out.endElement("</mtd>\n");
        }
      }

      // end the row
      out.endElement("</mtr>\n");
    }

    out.endElement("</mtable>\n");
  }

  /**
   * munderover takes the base, then the underscript, then the overscript.
   */
  private static final void formatUnderoverscriptRule(final MathRuleNode underoverscriptRule, final OutputState out)
  {
    assert underoverscriptRule.getChildCount() == 3;

    out.startElement("<munderover>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = underoverscriptRule.getChildAt(0);
    format_(bodyNode, out);
    bodyNode.dispose();
    out.endElement("</mrow>\n");

    // underscript
    out.startElement("<mrow>\n");
    final MathNode underscriptNode = underoverscriptRule.getChildAt(1);
    format_(underscriptNode, out);
    underscriptNode.dispose();
    out.endElement("</mrow>\n");

    // overscript
    out.startElement("<mrow>\n");
    final MathNode overscriptNode = underoverscriptRule.getChildAt(2);
    format_(overscriptNode, out);
    overscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</munderover>\n");
  }

  /**
   * As with the overscript, a null body leaves an empty mrow.
   */
  private static final void formatUnderscriptRule(final MathRuleNode underscriptRule, final OutputState out)
  {
    assert underscriptRule.getChildCount() == 2;

    out.startElement("<munder>\n");

    // body
    out.startElement("<mrow>\n");
    final MathNode bodyNode = underscriptRule.getChildAt(0);
    if (bodyNode != null)
    {
      format_(bodyNode, out);
      bodyNode.dispose();
    }
    out.endElement("</mrow>\n");

    // underscript
    out.startElement("<mrow>\n");
    final MathNode underscriptNode = underscriptRule.getChildAt(1);
    format_(underscriptNode, out);
    underscriptNode.dispose();
    out.endElement("</mrow>\n");

    out.endElement("</munder>\n");
  }

  /**
   * Each child becomes one row of a left-aligned single-column table; the list must have more than
   * one child.
   */
  private static final void formatVerticalListRule(final MathRuleNode verticalListRule, final OutputState out)
  {
    final int childCount = verticalListRule.getChildCount();
    assert childCount > 1;

    // start the table
    out.startElement("<mtable columnalign=\"left\">\n");

    // output the children
    for (int i = 0; i < childCount; i++)
    {
      final MathNode child = verticalListRule.getChildAt(i);
      out.startElement("<mtr>\n");
      out.startElement("<mtd>\n");
      format_(child, out);
      out.endElement("</mtd>\n");
      out.endElement("</mtr>\n");
      child.dispose();
    }

    // end the table
    out.endElement("</mtable>\n");
  }

  /**
   * Writes mtr rows for a vertical pair and flattens nesting: a side that is itself a vertical
   * pair is written directly, giving its own rows, instead of being wrapped in one cell. A chain
   * of pairs with three leaves thus gives three sibling mtr elements. The enclosing mtable comes
   * from the caller, as in the fence formatters.
   */
  private static final void formatVerticalPairRule(final MathRuleNode pairRule, final ParseTreeToMathML.OutputState out)
  {
    assert pairRule.getChildCount() == 2;

    final MathNode topNode = pairRule.getChildAt(0);
    final MathRuleNode topPairRule = getChildRule(topNode, "vertical pair");
    if (topPairRule != null)
    {
      // The test reference is released at once; the node is then formatted through the dispatcher,
      // which comes back here for the nested pair.
      topPairRule.dispose();
      format_(topNode, out);
    }
    else
    {
      out.startElement("<mtr>\n");
      out.startElement("<mtd>\n");
      format_(topNode, out);
      out.endElement("</mtd>\n");
      out.endElement("</mtr>\n");
    }
    topNode.dispose();

    final MathNode bottomNode = pairRule.getChildAt(1);
    final MathRuleNode bottomPairRule = getChildRule(bottomNode, "vertical pair");
    if (bottomPairRule != null)
    {
      bottomPairRule.dispose();
      format_(bottomNode, out);
    }
    else
    {
      out.startElement("<mtr>\n");
      out.startElement("<mtd>\n");
      format_(bottomNode, out);
      out.endElement("</mtd>\n");
      out.endElement("</mtr>\n");
    }
    bottomNode.dispose();
  }

  /**
   * Dispatches on the three node kinds; anything else throws AssertionError.
   */
  private static final void format_(final MathNode node, final OutputState out)
  {
    if (node instanceof MathTerminalNode)
    {
      format_((MathTerminalNode) node, out);
    }
    else if (node instanceof MathNonTerminalNode)
    {
      format_((MathNonTerminalNode) node, out);
    }
    else if (node instanceof MathRuleNode)
    {
      format_((MathRuleNode) node, out);
    }
    else
    {
      throw new AssertionError("unknown node type");
    }
  }

  /**
   * Only the selected candidate of a nonterminal is written; the others are ignored.
   */
  private static final void format_(final MathNonTerminalNode node, final OutputState out)
  {
    final MathNode n = node.getCandidateAt(node.getSelectedCandidateIndex());
    format_(n, out);
    n.dispose();
  }

  /**
   * Exact rule names are tried first, then substring tests in the order columnar, vertical list,
   * table, so a name containing both "columnar" and "table" is treated as columnar. Unknown names
   * throw AssertionError.
   */
  private static final void format_(final MathRuleNode node, final OutputState out)
  {
    final String name = node.getName();
    assert name != null;

    if ("identity".equals(name))
    {
      formatIdentityRule(node, out);
    }
    else if ("horizontal pair".equals(name))
    {
      formatHorizontalPairRule(node, out);
    }
    else if ("fence".equals(name))
    {
      formatFenceRule(node, out);
    }
    else if ("fraction".equals(name))
    {
      formatFractionRule(node, out);
    }
    else if ("sqrt".equals(name))
    {
      formatSqrtRule(node, out);
    }
    else if ("subscript".equals(name))
    {
      formatSubscriptRule(node, out);
    }
    else if ("superscript".equals(name))
    {
      formatSuperscriptRule(node, out);
    }
    else if ("subsuperscript".equals(name))
    {
      formatSubsuperscriptRule(node, out);
    }
    else if ("underscript".equals(name))
    {
      formatUnderscriptRule(node, out);
    }
    else if ("overscript".equals(name))
    {
      formatOverscriptRule(node, out);
    }
    else if ("underoverscript".equals(name))
    {
      formatUnderoverscriptRule(node, out);
    }
    else if ("presuperscript".equals(name))
    {
      formatPresuperscriptRule(node, out);
    }
    else if ("vertical pair".equals(name))
    {
      formatVerticalPairRule(node, out);
    }
    else if ("left fence".equals(name))
    {
      formatLeftFenceRule(node, out);
    }
    else if ("presubscript".equals(name))
    {
      formatPresubscriptRule(node, out);
    }
    else if ("overlap".equals(name))
    {
      formatOverlapRule(node, out);
    }
    else
    {
      if (name.contains("columnar"))
      {
        formatColumnarOperationRule((MathTableNode) node, name, out);
      }
      else if (name.contains("vertical list"))
      {
        formatVerticalListRule(node, out);
      }
      else if (name.contains("table"))
      {
        formatTableRule((MathTableNode) node, out);
      }
      else
      {
        throw new AssertionError("unknown rule");
      }
    }
  }

  /**
   * Encodes the selected candidate's label as UTF-32 with the node's engine and reads the bytes as
   * native-order ints; the int count is the byte length divided by four. toMathML treats the first
   * value as a byte order mark U+FEFF and drops it, so the encoder's output must start with one in
   * native order.
   */
  private static final void format_(final MathTerminalNode node, final OutputState out)
  {
    final Charset charset = Charset.create(node.getEngine(), "UTF-32");
    final IntBuffer utf32 = ByteBuffer.wrap(node.getCandidateLabelAt(node.getSelectedCandidateIndex(), charset))
                            .order(ByteOrder.nativeOrder())
                            .asIntBuffer();
    final int[] utf32Characters = new int[utf32.capacity()];
    utf32.get(utf32Characters);
    out.toMathML(utf32Characters);
    charset.dispose();
  }

  /**
   * Gets the carry list for a carry cell.
   *
   * @param   cellNode
   *        The carry cell node.
   * @param   carryList
   *        The list of source nodes for the carry.
   * @return  The number of nodes in the carry list.
   */
  private static final int getCarryNodes(final MathNode cellNode, final ArrayList carryList)
  {
    // Collects the carries under a carry node into carryList and returns how many were added.
    // Nonterminals and identity rules are looked through; for a vertical pair, child 0 is
    // collected by recursion and child 1 by continuing the loop, so carries come out top to
    // bottom. Example: a pair of 1 and a pair of 2 and 3 gives 1, 2, 3 and returns 3. Any terminal
    // or other rule is added as a single carry.
    MathNode current = (MathNode) cellNode.acquire();
    int count = 0;

    while (true)
    {
      if (current instanceof MathTerminalNode)
      {
        // The reference in current is handed to the list instead of being disposed;
        // formatColumnarRow releases list entries after use.
        carryList.add(current);
        count++;
        break;
      }
      else if (current instanceof MathNonTerminalNode)
      {
        final MathNonTerminalNode nonTerminalNode = (MathNonTerminalNode) current;
        final MathNode node = nonTerminalNode.getCandidateAt(nonTerminalNode.getSelectedCandidateIndex());
        current.dispose();
        current = node;
      }
      else if (current instanceof MathRuleNode)
      {
        final MathRuleNode ruleNode = (MathRuleNode) current;
        final String name = ruleNode.getName();
        assert name != null;

        if ("identity".equals(name))
        {
          final MathNode node = ruleNode.getChildAt(0);
          current.dispose();
          current = node;
        }
        else if ("vertical pair".equals(name))
        {
          final MathNode leftNode = ruleNode.getChildAt(0);
          // The recursive call acquires its own reference, so leftNode is released right after.
          count += getCarryNodes(leftNode, carryList);
          leftNode.dispose();

          final MathNode rightNode = ruleNode.getChildAt(1);
          current.dispose();
          current = rightNode;
        }
        else
        {
          carryList.add(current);
          count++;
          break;
        }
      }
      else
      {
        throw new AssertionError("unknown node type");
      }
    }

    return count;
  }

  /**
   * Gets the first rule child node.
   *
   * @param   parent
   *        The parent node.
   * @param   name
   *        The name of the child rule, or null to return the first rule child node.
   * @return  The first rule child node, or null if not found.
   */
  private static final MathRuleNode getChildRule(final MathNode parent, final String name)
  {
    // A found rule is returned as an acquired reference, and the caller must dispose it. The
    // search only looks through nonterminal candidates and identity rules and never enters the
    // children of other rules.
    MathRuleNode rule = null;

    if (parent instanceof MathTerminalNode)
    {
      // do nothing
    }
    else if (parent instanceof MathNonTerminalNode)
    {
      final MathNonTerminalNode nonterminal = (MathNonTerminalNode) parent;
      final MathNode child = nonterminal.getCandidateAt(nonterminal.getSelectedCandidateIndex());
      rule = getChildRule(child, name);
      child.dispose();
    }
    else if (parent instanceof MathRuleNode)
    {
      final MathRuleNode ruleNode = (MathRuleNode) parent;
      if (ruleNode.getName().equals("identity"))
      {
        final MathNode identityChild = ruleNode.getChildAt(0);
        rule = getChildRule(identityChild, name);
        identityChild.dispose();
      }
      else if (name != null)
      {
        if (ruleNode.getName().equals(name))
        {
          rule = (MathRuleNode) ruleNode.acquire();
        }
      }
      else
      {
        rule = (MathRuleNode) ruleNode.acquire();
      }
    }

    return rule;
  }

  /**
   * Gets the first terminal child node.
   *
   * @param   parent
   *        The parent node.
   * @param   name
   *        The name of the child terminal, or null to return the first terminal child node.
   * @return  The first terminal child node, or null if not found.
   */
  private static final MathTerminalNode getChildTerminal(final MathNode parent, final String name)
  {
    // Matching is by terminal name, such as "right parenthesis", not by label. The search only
    // looks through nonterminal candidates and identity rules, so a terminal under any other rule
    // gives null; a match is returned acquired.
    MathTerminalNode terminal = null;

    if (parent instanceof MathTerminalNode)
    {
      final MathTerminalNode terminalNode = (MathTerminalNode) parent;
      if (name != null)
      {
        if (terminalNode.getName().equals(name))
        {
          terminal = (MathTerminalNode) terminalNode.acquire();
        }
      }
      else
      {
        terminal = (MathTerminalNode) terminalNode.acquire();
      }
    }
    else if (parent instanceof MathNonTerminalNode)
    {
      final MathNonTerminalNode nonterminal = (MathNonTerminalNode) parent;
      final MathNode child = nonterminal.getCandidateAt(nonterminal.getSelectedCandidateIndex());
      terminal = getChildTerminal(child, name);
      child.dispose();
    }
    else if (parent instanceof MathRuleNode)
    {
      final MathRuleNode ruleNode = (MathRuleNode) parent;
      if (ruleNode.getName().equals("identity"))
      {
        final MathNode identityChild = ruleNode.getChildAt(0);
        terminal = getChildTerminal(identityChild, name);
        identityChild.dispose();
      }
    }

    return terminal;
  }

  /**
   * Collects the output text, the indent level and the state of an open mn element. number stays
   * true after toMathML returns, so digits from the next terminal join the same mn; the element
   * methods close it first.
   */
  private static final class OutputState
  {
    private final StringBuffer destination;
    private boolean startOfLine;
    private int indent;
    /**
     * True while an mn is open; its closing tag and indent decrement are still owed.
     */
    private boolean number;
    /**
     * True once the open number holds one "." or ","; a second separator is then treated as an
     * operator.
     */
    private boolean dot;

    private OutputState()
    {
      this.destination = new StringBuffer();
      // Starting false means the first line gets no indentation, which the scratch comparisons in
      // the overlap and overscript formatters rely on.
      this.startOfLine = false;
      this.indent = 0;
      this.number = false;
      this.dot = false;
    }

    /**
     * Closes any open number, then writes the element without changing indent, for empty elements
     * such as none and msline.
     */
    final void addElement(final String element)
    {
      if (number)
      {
        number = false;
        dot = false;
        // Closing the number undoes the indent increment its startElement made.
        append(" </mn>\n");
        indent--;
      }
      append(element);
    }

    /**
     * Indentation is inserted before the first character after each newline, using indent at that
     * moment; an empty string writes nothing.
     */
    final void append(final String string)
    {
      for (int i = 0; i < string.length(); i++)
      {
        final char character = string.charAt(i);
        if (character == '\n')
        {
          destination.append(character);
          startOfLine = true;
        }
        else
        {
          if (startOfLine)
          {
            for (int j = 0; j < (indent * ParseTreeToMathML.INDENT_SPACES); j++)
            {
              destination.append(' ');
            }
            startOfLine = false;
          }
          destination.append(character);
        }
      }
    }

    /**
     * The indent is lowered before writing, so the closing tag lines up with its opening tag.
     * Example: mfrac opened at indent 1 puts its children at 2, and the end tag returns to 1.
     */
    final void endElement(final String element)
    {
      if (number)
      {
        number = false;
        dot = false;
        append(" </mn>\n");
        indent--;
      }
      indent--;
      append(element);
    }

    /**
     * Writes the tag, then raises the indent so the element's content is indented one level
     * deeper.
     */
    final void startElement(final String element)
    {
      if (number)
      {
        number = false;
        dot = false;
        append(" </mn>\n");
        indent--;
      }
      append(element);
      indent++;
    }

    /**
     * Converts one terminal's code points in two passes: first into an ASCII string where &, < and
     * > become entities and every other character outside 32 to 126 becomes a hex entity, then
     * into tokens. The tokens are runs of digits as mn, table symbols as mo, mtext or mi, and any
     * other run of characters as one mi.
     */
    final void toMathML(final int[] utf32Characters)
    {
      // convert the characters to MathML
      final StringBuffer mathml = new StringBuffer();
      // Index 0 holds the byte order mark, so conversion starts at index 1.
      assert utf32Characters[0] == '\uFEFF'; // skip byte order mark
      for (int i = 1; i < utf32Characters.length; i++)
      {
        final int character = utf32Characters[i];
        // Escaping here keeps the output well-formed and lets "&amp;", "&lt;" and "&gt;" be
        // matched as operator keys below.
        if (character == '&')
        {
          mathml.append("&amp;");
        }
        else if (character == '<')
        {
          mathml.append("&lt;");
        }
        else if (character == '>')
        {
          mathml.append("&gt;");
        }
        else if ((character >= 32) && (character <= 126))
        {
          mathml.append((char) character);
        }
        else
        {
          // Any character outside printable ASCII becomes an upper-case hex entity padded to at
          // least four digits. For example, 0xD7 gives "&#x00D7;" and 0x1D53B gives "&#x1D53B;".
          // The table keys must use exactly this spelling, or they will never match.
          final String hex = Integer.toHexString(character).toUpperCase();

          mathml.append("&#x");
          for (int j = 0; j < (4 - hex.length()); j++)
          {
            mathml.append('0');
          }
          mathml.append(hex);
          mathml.append(';');
        }
      }

      // cast the strings into the structures
      int j = 0;
      int count = 0;
      while (j < mathml.length())
      {
        // check if this is a number or decimal point
        final char character = mathml.charAt(j);
        // A digit first flushes pending identifier characters as an mi, then opens an mn unless
        // one is already open. Digits go straight to destination, bypassing append's indentation,
        // because they continue the mn line.
        if ((character >= '0') && (character <= '9'))
        {
          if (count > 0)
          {
            startElement("<mi> ");
            append(mathml.substring((j - count), j));
            endElement(" </mi>\n");
            count = 0;
          }
          if (! number)
          {
            startElement("<mn> ");
            number = true;
          }
          destination.append(character);
          j++;
          continue;
        }
        else if (((character == '.') || (character == ','))
            && number
            && ! dot)
        {
          destination.append(character);
          dot = true;
          j++;
          continue;
        }

        // see if the string starts with a known operator
        final String[][] operators =
        {
            { "(", null }, { ")", null }, { "[", null }, { "]", null }, { "{", null }, { "|", null }, { "}", null },
            { ";", null }, { ",", null }, { ":", null }, { "&#x2026;", "horizontal ellipsis" },

            { "&#x220B;", "contains as member" }, { "&#x2227;", "logical and" }, { "&#x2228;", "logical or" },

            { "&#x2200;", "for all" }, { "&#x2203;", "there exists" }, { "&#x2204;", "there does not exist" },
            { "&#x2208;", "element of" }, { "&#x2209;", "not an element of" },
            { "&#x220C;", "does not contain as member" }, { "&#x2282;", "subset of" }, { "&#x2283;", "superset of" },

            { "&#x2284;", "not a subset of" }, { "&#x2285;", "not a superset of" },
            { "&#x2286;", "subset of or equal to" }, { "&#x2287;", "superset of or equal to" },
            { "&#x2288;", "neither a subset of nor equal to" }, { "&#x2289;", "neither a superset of nor equal to" },

            { "&#x2264;", "less-than or equal to" }, { "&#x2265;", "greater-than or equal to" }, { "&gt;", null },
            { "&lt;", null }, { "&#x223C;", "tilde operator" }, { "&#x2262;", "not identical to" },
            { "&#x2260;", "not equal to" }, { "=", null }, { "&#x221D;", "proportional to" },
            { "&#x2225;", "parallel to" }, { "&#x2243;", "asymptotically equal to" }, { "&#x2261;", "identical to" },
            { "&#x226A;", "much less-than" }, { "&#x226B;", "much greater-than" }, { "&#x2218;", "ring operator" },

            { "&#x2190;", "leftwards arrow" }, { "&#x2191;", "upwards arrow" }, { "&#x2192;", "rightwards arrow" },
            { "&#x2193;", "downwards arrow" }, { "&#x2194;", "left right arrow" }, { "&#x2195;", "up down arrow" },
            { "&#x2196;", "north west arrow" }, { "&#x2197;", "north east arrow" }, { "&#x2198;", "south east arrow" },
            { "&#x2199;", "south west arrow" }, { "&#x21D0;", "leftwards double arrow" },
            { "&#x21D1;", "upwards double arrow" }, { "&#x21D2;", "rightwards double arrow" },
            { "&#x21D3;", "downwards double arrow" }, { "&#x21D4;", "left right double arrow" },
            { "&#x21D5;", "up down double arrow" },

            { "+", null }, { "-", null }, { "&#x00B1;", "plus-minus sign" }, { "&#x2210;", "n-ary coproduct" },
            { "&#x2211;", "n-ary summation" }, { "&#x222B;", "integral" }, { "&#x222C;", "double integral" },
            { "&#x222D;", "triple integral" }, { "&#x222E;", "contour integral" }, { "&#x222F;", "surface integral" },
            { "&#x2230;", "volume integral" }, { "&#x220F;", "n-ary product" }, { "&#x2229;", "intersection" },
            { "&#x222A;", "union" },

            { "*", null }, { ".", null }, { "&#x00D7;", "multiplication sign" }, { "&#x00B7;", "middle dot" },

            { "%", null }, { "\\", null }, { "/", null }, { "&#x00F7;", "division sign" },
            { "&#x2220;", "angle" }, { "&#x2202;", "partial differential" }, { "&#x2207;", "nabla" }, { "!", null },
            { "@", null }, { "?", null }, { "&#x221A;", "square root" },

            { "&amp;", null }, { "'", null }, { "_", null }, { "&#x2295;", "circled plus" },
            { "&#x2296;", "circled minus" }, { "&#x2297;", "circled times" },
            { "&#x2299;", "circled dot operator" }, { "&#x27E8;", "mathematical left angle bracket" },
            { "&#x27E9;", "mathematical right angle bracket" }, { "&#x2252;", "approximately equal to or the image of" },
            { "&#x2030;", "per mille sign" }, { "&#x22A5;", "up tack" },

            { "&#x2205;", "empty set" }, { "&#x00AC;", "not sign" },
            { "&#x21BC;", "leftwards harpoon with barb upwards" },
            { "&#x21C0;", "rightwards harpoon with barb upwards" },
            { "&#x21BD;", "leftwards harpoon with barb downwards" },
            { "&#x21C1;", "rightwards harpoon with barb downwards" }, { "&#x21CB;", "leftwards harpoon over rightwards harpoon" }, { "&#x21CC;", "rightwards harpoon over leftwards harpoon" }, { "&#x2110;", "n-ary coproduct" },
            { "&#x2226;", "not parallel to" }, { "&#x2244;", "not asymptotically equal to" },
            { "&#x2245;", "approximately equal to" }, { "&#x2246;", "approximately but not actually equal to" },
            { "&#x2247;", "neither approximately nor actually equal to" },

            { "&#x2248;", "almost equal to" }, { "&#x2249;", "not almost equal to" },
            { "&#x224A;", "almost equal or equal to" }, { "&#x226E;", "not less-than" },
            { "&#x226F;", "not greater-than" }, { "&#x2270;", "not less-than nor equal to" },
            { "&#x2271;", "not greater-than nor equal to" },

            { "&#x22C9;", "left normal factor semidirect product" },
            { "&#x22CA;", "right normal factor semidirect product" },

            { "&#x22EE;", "vertical ellipsis" },

            { "&#x2308;", "left ceiling" }, { "&#x2309;", "right ceiling" }, { "&#x230A;", "left floor" },
            { "&#x230B;", "right floor" },

            { "&#x25A1;", "white square" },

            { "&#x25B3;", "white up-pointing triangle" },

            { "&#x27E6;", "mathematical left white square bracket" },
            { "&#x27E7;", "mathematical right white square bracket" },

            { "&#x299E;", "angle with s inside" }, { "&#x2AFB;", "triple solidus binary relation" },
            { "&#x22F0;", "up right diagonal ellipsis" }, { "&#x22F1;", "down right diagonal ellipsis" },
        };
        // Symbols in this table are written as mtext, not mo.
        final String[][] textSymbols =
        {
            { "&#x20AC;", "euro sign" }, { "&#x00A5;", "yen sign" }, { "&#x00A2;", "cent sign" },
            { "&#x00A3;", "pound sign" }, { "&#x20A9;", "won sign" }, { "#", null }, { "$", null },

            { "&#x00A9;", "copyright sign" },

            { "&#x2102;", "double-struck capital C" }, { "&#x2115;", "double-struck capital N" },
            { "&#x211A;", "double-struck capital Q" }, { "&#x211D;", "double-struck capital R" },
            { "&#x2124;", "double-struck capital Z" }, { "&#x1D53B;", "mathematical double-struck capital d" },
            { "&#x2111;", "black-letter capital i" }, { "&#x211C;", "black-letter capital r" },
            { "&#x2113;", "script small l" },
        };
        // Symbols in this table are written as single mi elements, each with its name comment.
        final String[][] identifiers =
        {
            { "&#x221E;", "infinity" }, { "&#x210F;", "planck constant over two pi" },

            { "&#x03B1;", "greek small letter alpha" }, { "&#x03B2;", "greek small letter beta" },
            { "&#x03B3;", "greek small letter gamma" }, { "&#x03B4;", "greek small letter delta" },
            { "&#x03B5;", "greek small letter epsilon" }, { "&#x03B7;", "greek small letter eta" },
            { "&#x03B6;", "greek small letter zeta" }, { "&#x03B8;", "greek small letter theta" },
            { "&#x03B9;", "greek small letter iota" }, { "&#x03BA;", "greek small letter kappa" },
            { "&#x03BB;", "gree small letter lambda" }, { "&#x00B5;", "micro sign" },
            { "&#x03BD;", "greek small letter nu" }, { "&#x03BE;", "greek small letter xi" },

            { "&#x03C0;", "greek small letter pi" }, { "&#x03C1;", "greek small letter rho" },
            { "&#x03C3;", "greek small letter sigma" }, { "&#x03C4;", "greek small letter tau" },
            { "&#x03C5;", "greek small letter upsilon" }, { "&#x03D5;", "greek phi symbol" },
            { "&#x03C6;", "greek small letter phi" }, { "&#x03C7;", "greek small letter chi" },

            { "&#x03C8;", "greek small letter psi " }, { "&#x03C9;", "greek small letter omega" },

            { "&#x0393;", "greek capital letter gamma" }, { "&#x0394;", "greek capital letter delta" },
            { "&#x0398;", "greek capital letter theta" }, { "&#x039B;", "greek capital letter lambda" },
            { "&#x039E;", "greek capital letter xi" }, { "&#x03A0;", "greek capital letter pi" },
            { "&#x03A3;", "greek capital letter sigma" }, { "&#x03A5;", "greek capital letter upsilon" },
            { "&#x03A6;", "greek capital letter phi" }, { "&#x03A9;", "greek capital letter omega" },
            { "&#x03A8;", "greek capital leter psi" }
        };

        boolean found = false;
        // The tables are tried in order (operators, then text symbols, then identifiers), and the
        // first key that is a prefix of the remaining text wins. Because of the earlier escaping,
        // an input '&', '<' or '>' matches the "&amp;", "&lt;" or "&gt;" entries.
        final String remainder = mathml.substring(j);

        // check if the string starts with a known operator
        for (int i = 0; i < operators.length; i++)
        {
          if (remainder.startsWith(operators[i][0]))
          {
            // Letters gathered before the operator are written first as one mi, so a run such as
            // "sin" before "(" stays together.
            if (count > 0)
            {
              startElement("<mi> ");
              append(mathml.substring((j - count), j));
              endElement(" </mi>\n");
              count = 0;
            }

            startElement("<mo> ");
            append(operators[i][0]);
            // Named entries add their name as an XML comment after the symbol; plain ASCII entries
            // have null and get none.
            if (operators[i][1] != null)
            {
              append("<!--");
              append(operators[i][1]);
              append("-->");
            }
            endElement(" </mo>\n");

            // Skips the whole matched key, so a multi-character entity is consumed as one symbol.
            j += operators[i][0].length();
            found = true;
            break;
          }
        }

        // check if the string starts with a known text symbol
        if (! found)
        {
          for (int i = 0; i < textSymbols.length; i++)
          {
            if (remainder.startsWith(textSymbols[i][0]))
            {
              if (count > 0)
              {
                startElement("<mi> ");
                append(mathml.substring((j - count), j));
                endElement(" </mi>\n");
                count = 0;
              }

              startElement("<mtext> ");
              append(textSymbols[i][0]);
              if (textSymbols[i][1] != null)
              {
                append("<!--");
                append(textSymbols[i][1]);
                append("-->");
              }
              endElement(" </mtext>\n");

              j += textSymbols[i][0].length();
              found = true;
              break;
            }
          }
        }

        // check if the string starts with a known identifier
        if (! found)
        {
          for (int i = 0; i < identifiers.length; i++)
          {
            if (remainder.startsWith(identifiers[i][0]))
            {
              if (count > 0)
              {
                startElement("<mi> ");
                append(mathml.substring((j - count), j));
                endElement(" </mi>\n");
                count = 0;
              }

              startElement("<mi> ");
              append(identifiers[i][0]);
              if (identifiers[i][1] != null)
              {
                append("<!--");
                append(identifiers[i][1]);
                append("-->");
              }
              endElement(" </mi>\n");

              j += identifiers[i][0].length();
              found = true;
              break;
            }
          }
        }

        // string starts with regular characters
        if (! found)
        {
          // No key matched: the character joins the pending identifier run, written when the next
          // token starts or at the end.
          j++;
          count++;
        }
      }
      // Flushes a trailing identifier run. An open number is not closed here, so the next element
      // call or the next terminal's digits continue from it.
      if (count > 0)
      {
        startElement("<mi> ");
        append(mathml.substring((j - count), j));
        endElement(" </mi>\n");
      }
    }

    /**
     * Returns the collected text; the scratch states in the overlap and overscript formatters are
     * read this way for comparison.
     */
    @Override
    public final String toString()
    {
      return destination.toString();
    }
  }

  /**
   * Carry positions compared by identity with == and !=; formatColumnarRow maps each non-NONE
   * value to the matching mscarries or mscarry location attribute.
   */
  private static final class CarryLocation
      extends TypeSafeEnum
  {
    private static final long serialVersionUID = 1L;

    /**
     * The location from which the carry is output.
     * Corresponds to the mscarries/@location attribute.
     */
    public static final CarryLocation NONE = new CarryLocation();
    public static final CarryLocation W = new CarryLocation();
    public static final CarryLocation NW = new CarryLocation();
    public static final CarryLocation N = new CarryLocation();
    public static final CarryLocation NE = new CarryLocation();
    public static final CarryLocation E = new CarryLocation();
    public static final CarryLocation SE = new CarryLocation();
    public static final CarryLocation S = new CarryLocation();
    public static final CarryLocation SW = new CarryLocation();
  }
}
