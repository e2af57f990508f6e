/*
 * Converts a parse tree of handwritten or recognized math into a LaTeX string. format acquires the
 * root node and hands it to the overloaded formatInto dispatchers. These pick the selected
 * candidate of each non-terminal node, turn terminal labels into LaTeX through
 * OutputState.toLaTeX, and route each rule node by name to a per-rule formatter that recurses into
 * its children. All formatters append to one shared OutputState. Two of its flags are switched on
 * by an outer formatter while it renders its children, and they change what the inner formatters
 * emit. Children and acquired rules are disposed right after use, and the root is disposed in a
 * finally block.
 */
package com.evtatec.edk.java.math;

import com.evtatec.math.MathBorderData;
import com.evtatec.math.MathBorderNode;
import com.evtatec.math.MathBorderType;
import com.evtatec.math.MathCellData;
import com.evtatec.math.MathCellNode;
import com.evtatec.math.MathNode;
import com.evtatec.math.MathNonTerminalNode;
import com.evtatec.math.MathRuleNode;
import com.evtatec.math.MathTableData;
import com.evtatec.math.MathTableNode;
import com.evtatec.math.MathTerminalNode;

/**
 * Static utility with no instance state; format is the only public entry point, and each call
 * builds its own OutputState.
 */
public final class ParseTreeToLaTeX {
	
	/**
	 * Mutable context for one conversion: the growing output plus flags read by nested formatters.
	 * Overlap and overscript handling also create a fresh instance to render a single child to a
	 * string they can inspect.
	 */
	private static final class OutputState {
		private final StringBuffer destination = new StringBuffer();
		/**
		 * True only while formatColumnarOperationRule renders its cells. It sends horizontal pair,
		 * underscript and overscript rules to their columnar variants, and adds negative thin
		 * spaces (\!) inside scripts.
		 */
		private boolean isColumnarOperation = false;
		/**
		 * True while formatLeftFenceRule renders a cases body. Table and vertical list formatters
		 * then leave out their own matrix or align* wrapper, because the cases environment already
		 * supplies the rows.
		 */
		private boolean isInsideCases = false;
		
		final void append(final String s) {
			destination.append(s);
		}
		
		/**
		 * Scans the label left to right and appends either a mapped LaTeX rendering or the raw
		 * character. Every rendering ends in a space so a following letter cannot merge into the
		 * command name: the labels "α" and "x" give "\alpha x", not "\alphax". Because matching is
		 * by prefix, longer names must come before names they start with. "sinh" is listed ahead
		 * of "sin" and so becomes "\sinh ". If the order were swapped it would become "\sin h".
		 * The table is rebuilt on every call.
		 */
		final void toLaTeX(final String label) {
			// Pairs of {label prefix, LaTeX rendering}; the first matching prefix wins.
			final String[][] knownSymbols = {
				// LaTeX special characters
				{"#", "\\# "},
				{"$", "\\$ "},
				{"%", "\\% "},
				{"&", "\\& "},
				{"_", "\\_ "},
				{"{", "\\{ "},
				{"}", "\\} "},
				{"\\", "\\backslash "},

				// Binary operators
				{"*", "\\ast "},
				{"\u2229", "\\cap "},
				{"\u00b7", "\\cdot "},
				{"\u2218", "\\circ "},
				{"\u222a", "\\cup "},
				{"\u00f7", "\\div "},
				{"\u00b1", "\\pm "},
				{"\u00d7", "\\times "},
				{"\u2227", "\\wedge "},
				{"\u2228", "\\vee "},
				{"\u2295", "\\oplus "},
				{"\u2297", "\\otimes "},
				{"\u2296", "\\ominus "},
				{"\u2299", "\\odot "},
				{"\u22c9", "\\ltimes "},
				{"\u22ca", "\\rtimes "},

				// Large operators
				{"\u222b", "\\int "},
				{"\u222e", "\\oint "},
				{"\u220f", "\\prod "},
				{"\u2211", "\\sum "},
				{"\u222c", "\\iint "},
				{"\u222d", "\\iiint "},
				{"\u2210", "\\coprod "},

				// Binary relations
				{"\u2261", "\\equiv "},
				{"\u2262", "\\not\\equiv "},
				{"\u223c", "\\sim "},
				{"\u2243", "\\simeq "},
				{"\u2225", "\\parallel "},
				{"\u221d", "\\propto "},
				{"\u2252", "\\fallingdotseq "},
				{"\u2244", "\\not\\simeq "},
				{"\u2245", "\\cong "},
				{"\u2247", "\\not\\cong "},
				{"\u2248", "\\approx "},
				{"\u2249", "\\not\\approx "},
				{"\u224a", "\\approxeq "},
				{"\u2226", "\\nparallel "},
				{"\u2286", "\\subseteq "},
				{"\u2288", "\\not\\subseteq "},
				{"\u2287", "\\supseteq "},
				{"\u2289", "\\not\\supseteq "},
				{"\u2282", "\\subset "},
				{"\u2283", "\\supset "},
				{"\u2284", "\\not\\subset "},
				{"\u2285", "\\not\\supset "},
				{"\u2265", "\\geq "},
				{"\u226b", "\\gg "},
				{"\u2264", "\\leq "},
				{"\u226a", "\\ll "},
				{"\u2260", "\\neq "},
				{"\u226e", "\\nless "},
				{"\u226f", "\\ngtr "},
				{"\u2270", "\\nleq "},
				{"\u2271", "\\ngeq "},

				// Arrows
				{"\u2190", "\\leftarrow "},
				{"\u2191", "\\uparrow "},
				{"\u2192", "\\rightarrow "},
				{"\u2193", "\\downarrow "},
				{"\u2194", "\\leftrightarrow "},
				{"\u2195", "\\updownarrow "},
				{"\u2196", "\\nwarrow "},
				{"\u2197", "\\nearrow "},
				{"\u2198", "\\searrow "},
				{"\u2199", "\\swarrow "},
				{"\u21d0", "\\Leftarrow "},
				{"\u21d1", "\\Uparrow "},
				{"\u21d2", "\\Rightarrow "},
				{"\u21d3", "\\Downarrow "},
				{"\u21d4", "\\Leftrightarrow "},
				{"\u21d5", "\\Updownarrow "},
				{"\u21bc", "\\leftharpoonup "},
				{"\u21c0", "\\rightharpoonup "},
				{"\u21bd", "\\leftharpoondown "},
				{"\u21c1", "\\rightharpoondown "},
				{"\u21cb", "\\leftrightharpoons "},
				{"\u21cc", "\\rightleftharpoons "},

				// Functions
				{"arccos", "\\arccos "},
				{"arcos", "\\arccos "},
				{"arcsin", "\\arcsin "},
				{"arctan", "\\arctan "},
				{"arg", "\\arg "},
				{"cosh", "\\cosh "},
				{"cos", "\\cos "},
				{"coth", "\\coth "},
				{"cot", "\\cot "},
				{"csc", "\\csc "},
				{"deg", "\\deg "},
				{"det", "\\det "},
				{"dim", "\\dim "},
				{"exp", "\\exp "},
				{"gcd", "\\gcd "},
				{"hom", "\\hom "},
				{"inf", "\\inf "},
				{"ker", "\\ker "},
				{"lg", "\\lg "},
				{"liminf", "\\liminf "},
				{"limsup", "\\limsup "},
				{"lim", "\\lim "},
				{"ln", "\\ln "},
				{"log", "\\log "},
				{"max", "\\max "},
				{"min", "\\min "},
				{"Pr", "\\Pr "},
				{"sec", "\\sec "},
				{"sinh", "\\sinh "},
				{"sin", "\\sin "},
				{"sup", "\\sup "},
				{"tanh", "\\tanh "},
				{"tan", "\\tan "},

				// Greek
				{"\u03b1", "\\alpha "},
				{"\u03b2", "\\beta "},
				{"\u03b3", "\\gamma "},
				{"\u03b4", "\\delta "},
				{"\u03b5", "\\varepsilon "},
				{"\u03b7", "\\eta "},
				{"\u03b6", "\\zeta "},
				{"\u03b8", "\\theta "},
				{"\u03b9", "\\iota "},
				{"\u03ba", "\\kappa "},
				{"\u03bb", "\\lambda "},
				{"\u00b5", "\\mu "},
				{"\u03bd", "\\nu "},
				{"\u03be", "\\xi "},
				{"\u03c0", "\\pi "},
				{"\u03c1", "\\rho "},
				{"\u03c3", "\\sigma "},
				{"\u03c4", "\\tau "},
				{"\u03c5", "\\upsilon "},
				{"\u03d5", "\\phi "},
				{"\u03c6", "\\varphi "},
				{"\u03c7", "\\chi "},
				{"\u03c8", "\\psi "},
				{"\u03c9", "\\omega "},
				{"\u0393", "\\Gamma "},
				{"\u0394", "\\Delta "},
				{"\u0398", "\\Theta "},
				{"\u039b", "\\Lambda "},
				{"\u039e", "\\Xi "},
				{"\u03a0", "\\Pi "},
				{"\u03a3", "\\Sigma "},
				{"\u03a5", "\\Upsilon "},
				{"\u03a6", "\\Phi "},
				{"\u03a9", "\\Omega "},
				{"\u03a8", "\\Psi "},

				// Set Notations
				{"\u2203", "\\exists "},
				{"\u2204", "\\nexists "},
				{"\u2200", "\\forall "},
				{"\u2208", "\\in "},
				{"\u2209", "\\not\\in "},
				{"\u220b", "\\ni "},
				{"\u220c", "\\not\\ni "},

				// Symbol table
				{"\u2202", "\\partial "},
				{"\u210f", "\\hbar "},
				{"\u22a5", "\\bot "},
				{"\u2111", "\\Im "},
				{"\u211c", "\\Re "},
				{"\u2113", "\\ell "},
				{"\u27e8", "\\langle "},
				{"\u27e9", "\\rangle "},
				{"\u27e9", "\\rangle "},
				{"\u27e6", "\\llbracket "},
				{"\u27e7", "\\rrbracket "},
				{"\u2308", "\\lceil "},
				{"\u2309", "\\rceil "},
				{"\u230a", "\\lfloor "},
				{"\u230b", "\\rfloor "},
	
				// Number sets
				{"\u2102", "\\mathbb{C} "},
				{"\u2115", "\\mathbb{N} "},
				{"\u211a", "\\mathbb{Q} "},
				{"\u211d", "\\mathbb{R} "},
				{"\u2124", "\\mathbb{Z} "},
			
				// Double-shape
				{"\ud835\udd3b", "\\mathbb{D} "},
	
				// Others
				{"\u2220", "\\angle "},
				{"\u221e", "\\infty "},
				{"\u2207", "\\nabla "},
				{"\u2205", "\\emptyset "},
				{"\u00ac", "\\neg "},
				{"<", " < "},
				{"/", " / "},
				{"\u2026", "\\ldots "},
				{"\u22ee", "\\vdots "},
				{"\u22f0", "\\iddots "},
				{"\u22f1", "\\ddots "},
				{"\u25a1", "\\square "},
				{"\u25b3", "\\triangle "},
			};
	
			// Collected separately and added to destination only once the whole label is
			// converted.
			final StringBuffer result = new StringBuffer();
			int i = 0;
			while (i < label.length()) {
				// Takes the rest of the label from position i. With n characters and a table of m
				// entries, each call costs up to n times m startsWith checks.
				final String substring = label.substring(i);
				boolean isFound = false;
				for (int j = 0; j < knownSymbols.length; ++j) {
					if (substring.startsWith(knownSymbols[j][0])) {
						result.append(knownSymbols[j][1]);
						// Advances past the whole matched prefix, so multi-character keys such as
						// "arctan" or the two-char surrogate pair entry are consumed in one step.
						i += knownSymbols[j][0].length();
						isFound = true;
						break;
					}
				}
				// Unmapped text passes through one char at a time. For example, "2x" stays "2x",
				// and "x<y" becomes "x < y" through the "<" entry.
				if (!isFound) {
					result.append(label.charAt(i));
					i += 1;
				}
			}
			destination.append(result);
		}
	
		/**
		 * Returns the accumulated LaTeX. format uses it for the final result, and the overlap and
		 * overscript formatters use it on their scratch states.
		 */
		public final String toString() {
			return destination.toString();
		}
	}

	/**
	 * Border start and stop are zero-based, inclusive column indexes. A border covering every
	 * column becomes \hline; any other becomes \cline with one-based bounds. With 4 columns, a
	 * border from 0 to 3 gives "\hline ", and one from 1 to 2 gives "\cline{2-3}".
	 */
	private static final void addHorizontalLine(
			final MathTableData table,
			final MathBorderData border,
			final OutputState state) {
		if (border.getStart() == 0 && border.getStop() == table.getColumnCount() - 1) {
			state.append("\\hline ");
		}
		else {
			state.append("\\cline{");
			state.append(String.valueOf(border.getStart() + 1));
			state.append("-");
			state.append(String.valueOf(border.getStop() + 1));
			state.append("}");			
		}
	}

	/**
	 * Returns the LaTeX for the tree with no math-mode delimiters around it. The root is acquired
	 * for the duration of the walk and disposed in finally, so the reference is released even when
	 * a formatter throws an AssertionError for an unknown node type or rule name.
	 */
	public final static String format(final MathNode rootNode) {
		final OutputState state = new OutputState();
		final MathNode acquiredRootNode = (MathNode)rootNode.acquire();
		try {
			formatInto(acquiredRootNode, state);
		}
		finally {
			acquiredRootNode.dispose();
		}
		return state.toString();
	}

// Columnar operation
	private final static void formatColumnarOperationHorizontalPairRule(
			final MathRuleNode rule,
			final OutputState state) {
		// Horizontal pair inside a columnar array, where each cell is a narrow fixed-width column,
		// so spacing around scripts is tightened. A pre-script on child 0 puts \! before it. A
		// trailing script puts \! after it; otherwise a thin space \, separates the two children.
		// Example: child 0 is x with superscript 2 and child 1 is 3. The output is "x^{\!2}\!3",
		// because formatSuperscriptRule also adds \! in columnar mode.
		assert rule.getChildCount() == 2;
		// We try to determine if the child has subscript or superscript
		final MathNode child0 = rule.getChildAt(0);
		final boolean isRightAlign;
		{
			// getChildRule returns an acquired rule or null. Only its existence matters here, so
			// it is disposed at once. Superscript and subscript lead to the same result.
			MathRuleNode superscriptRule = getChildRule(child0, "superscript");
			if (superscriptRule != null) {
				superscriptRule.dispose();
				isRightAlign = true;
			}
			else {
				MathRuleNode subscriptRule = getChildRule(child0, "subscript");
				if (subscriptRule != null) {
					subscriptRule.dispose();
					isRightAlign = true;
				}
				else {
					isRightAlign = false;
				}
			}
			
		}
		// We try to determine if the child has presuperscript or presubscript
		final boolean isLeftAlign;
		{
			// Same probe for scripts written before the base, which decide the leading \!.
			final MathRuleNode presuperscriptRule = getChildRule(child0, "presuperscript");
			if (presuperscriptRule != null) {
				presuperscriptRule.dispose();
				isLeftAlign = true;
			}
			else {
				final MathRuleNode presubscriptRule = getChildRule(child0, "presubscript");
				if (presubscriptRule != null) {
					presubscriptRule.dispose();
					isLeftAlign = true;
				}
				else {
					isLeftAlign = false;
				}
			}
		}
		if (isLeftAlign) {
			state.append("\\!");
		}
		formatInto(child0, state);
		child0.dispose();
		
		if (isRightAlign) {
			state.append("\\!");
		}
		else {
			state.append("\\,");
		}
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
	}
	
	/**
	 * Puts child 1 above child 0 with \overset. If child 1 resolves, through identity and
	 * non-terminal wrappers, to a vertical pair, it is wrapped in \substack so the pair's "\\ "
	 * row break stays valid inside the \overset argument. The output is "\overset{A}{B}", or
	 * "\overset{\substack{A\\ B}}{C}" for a stacked script.
	 */
	private final static void formatColumnarOperationOverscriptRule(
			final MathRuleNode rule,
			final OutputState state) {
		assert rule.getChildCount() == 2;
		state.append("\\overset{");
		final MathNode child1 = rule.getChildAt(1);
		final MathRuleNode child1Rule = getChildRule(child1, "vertical pair");
		final boolean isVerticalPair = child1Rule != null;
		if (isVerticalPair) {
			state.append("\\substack{");
		}
		formatInto(child1, state);
		child1.dispose();
		if (isVerticalPair) {
			state.append("}");
			child1Rule.dispose();
		}
		state.append("}");
		
		state.append("{");
		final MathNode child0 = rule.getChildAt(0);
		// With no base, the output is "\overset{A}{}{\vphantom{x}}": an empty base followed by an
		// invisible x, which keeps the line as tall as a letter.
		if (child0 == null) {
			state.append("}{\\vphantom{x}");
		}
		else {
			formatInto(child0, state);
			child0.dispose();
		}
		state.append("}");
	}
	
	/**
	 * Renders a table node as an array laid out for column arithmetic. A first pass over the
	 * children collects border data. A second pass emits the cells row by row, padding skipped
	 * positions with empty entries. The flag set here holds for every nested formatter until the
	 * end of the method. Borders of each orientation are consumed in child order, so their
	 * positions are expected to increase.
	 */
	private final static void formatColumnarOperationRule(final MathTableNode table, final OutputState state) {
		state.isColumnarOperation = true;
		final MathTableData tableData = table.getData();
		
		// Borders and Separators
		final MathBorderData horizontalBorders[] = new MathBorderData[tableData.getRowCount() + 1];
		final MathBorderData verticalBorders[] = new MathBorderData[tableData.getColumnCount() + 1];
		int horizontalBorderCount = 0;
		int verticalBorderCount = 0;
		{
			final int childCount = table.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				final MathNode child = table.getChildAt(i);
				if (child instanceof MathBorderNode) {
					MathBorderData borderData = ((MathBorderNode) child).getData();
					if (borderData.getType() == MathBorderType.HORIZONTAL) {
						horizontalBorders[horizontalBorderCount] = borderData;
						horizontalBorderCount += 1;
					}
					else {
						verticalBorders[verticalBorderCount] = borderData;
						verticalBorderCount += 1;
					}
				}
				// Every child is disposed here, border or not; cells are fetched again in the
				// second pass.
				child.dispose();
			}
		}

		// Column format in array.
		state.append("\\begin{array}{");
		{
			// Each column is a 0.35cm paragraph column. The @{} parts remove inter-column padding,
			// and >{$}...<{$} put the content in math mode. A vertical border at position p below
			// the column count emits plain columns up to p, then a bar and column p, whose content
			// starts with a \: space. Example with 3 columns and a border at 1: plain, then "|"
			// with the spaced column, then the trailing loop adds one plain column.
			int column = 0;
			for (int i = 0; i < verticalBorderCount; ++i) {
				final MathBorderData border = verticalBorders[i];
				if (border.getPosition() < tableData.getColumnCount()) {
					while (column < border.getPosition()) {
						state.append("@{}>{$}p{0.35cm}<{$}@{}");
						++column;
					}
					state.append("|@{}>{$\\:}p{0.35cm}<{$}@{}");
					column += 1;
				}
				else {
					// A border at or past the last column is the right edge. It gets a bare "|",
					// or "|c" when there are no columns, so the array spec still has one column.
					if (tableData.getColumnCount() > 0) {
						state.append("|");
					}
					else {
						state.append("|c");
					}
				}
			}
			while (column < tableData.getColumnCount()) {
				state.append("@{}>{$}p{0.35cm}<{$}@{}");
				++column;
			}
		}
		state.append("}");

		// r and c track the row and column last reached in the output. c is not advanced after a
		// cell is rendered, so the next cell in the same row pads from that column.
		int r = 0;
		int c = 0;
		int horizontalBorderIndex = 0;
		final int childCount = table.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final MathNode child = table.getChildAt(i);
			if (child instanceof MathCellNode) {
				final MathCellData cell = ((MathCellNode) child).getData();
				// Advance row by row up to the cell's row; cells of already passed rows are skipped.
				while (r <= cell.getRowStart()) {
					// Add horizontal line.
					if (horizontalBorderIndex < horizontalBorderCount) {
						// Only the next unused horizontal border is checked. A border whose
						// position equals r is drawn at the start of row r, that is, above it.
						final MathBorderData border = horizontalBorders[horizontalBorderIndex];
						if (border.getPosition() == r) {
							addHorizontalLine(tableData, border, state);
							horizontalBorderIndex += 1;
						}
					}
					// Closes rows before the cell's row. Example with 3 columns, cells A at (0,0)
					// and B at (1,2): after A, row 0 is padded with "& & " and ended with "\\ ".
					// Row 1 then gets "& & " before B, giving "A& & \\ & & B".
					if (r < cell.getRowStart()) {
						while (c < tableData.getColumnCount() - 1) {
							state.append("& ");
							c += 1;
						}
						state.append("\\\\ ");
						r += 1;
						c = 0;
						continue;
					}

					while (c < cell.getColumnStart()) {
						state.append("& ");
						c += 1;
					}

					formatInto(child, state); // render cell
					break;
				}
			}
			child.dispose();
		}
		// Pads the last row so it also has column count − 1 separators.
		while (c < tableData.getColumnCount() - 1) {
			state.append("& ");
			c += 1;
		}
		// Add the rest of the horizontal border.
		while (horizontalBorderIndex < horizontalBorderCount) {
			state.append("\\\\ ");
			final MathBorderData horizontalBorder = horizontalBorders[horizontalBorderIndex];
			addHorizontalLine(tableData, horizontalBorder, state);
			horizontalBorderIndex += 1;
		}
		state.append("\\end{array}");
		state.isColumnarOperation = false;
	}
	
	private final static void formatColumnarOperationUnderscriptRule(
			final MathRuleNode rule,
			final OutputState state) {
		assert rule.getChildCount() == 2;
		
		final boolean IsUHorizontalPair;
		final MathNode child0 = rule.getChildAt(0);
		if (child0 == null) {
			state.append("{\\vphantom{x}}_{");
			IsUHorizontalPair = true;
		}
		else {
			state.append("\\underset");
			state.append("{");
			child0.dispose();
			IsUHorizontalPair = false;
		}

		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
		
		if (!IsUHorizontalPair) {
			state.append("}{");
		}
		final MathNode child2 = rule.getChildAt(0);
		if (child2 != null) {
			formatInto(child2, state);
			child2.dispose();
		}
		state.append("}");
	}
	
// Other rules
	private static final void formatFenceRule(final MathRuleNode rule, final OutputState state) {
		// Children are 0 for the content, 1 for the left delimiter terminal and 2 for the right
		// delimiter terminal. Each delimiter label is the terminal's selected candidate and is
		// mapped to a \left or \right command. A label outside the listed ones appends nothing for
		// that side.
		assert rule.getChildCount() == 3;
		// Left fence handling
		final String leftFenceLabel;
		{
			final MathNode child1 = rule.getChildAt(1);

			// The delimiter child is cast directly, so a node of any other type throws
			// ClassCastException.
			final MathTerminalNode terminalNode = (MathTerminalNode) child1;
			int selectedIndex = terminalNode.getSelectedCandidateIndex();
			leftFenceLabel = terminalNode.getCandidateLabelAt(selectedIndex);
			child1.dispose();
			if ("(".equals(leftFenceLabel)) {
				state.append("\\left( ");
			} else if ("[".equals(leftFenceLabel)) {
				state.append("\\left[ ");
			} else if ("{".equals(leftFenceLabel)) {
				state.append("\\left\\{ ");
			} else if ("|".equals(leftFenceLabel)) {
				state.append("\\left| ");
			} else if ("\u2225".equals(leftFenceLabel)) {
				state.append("\\left\\| ");
			} else if ("\u27E8".equals(leftFenceLabel)) {
				state.append("\\left\\langle ");
			} else if ("\u27E6".equals(leftFenceLabel)) {
				state.append("\\left\\llbracket ");
			} else if ("\u2308".equals(leftFenceLabel)) {
				state.append("\\left\\lceil ");
			} else if ("\u230a".equals(leftFenceLabel)) {
				state.append("\\left\\lfloor ");
			}
		}

		final MathNode child0 = rule.getChildAt(0);
		// Looks through identity and non-terminal wrappers. The rule returned is an acquired
		// reference and is disposed once the content has been rendered.
		final MathRuleNode child0Rule = getChildRule(child0, "vertical pair");
		final boolean isVerticalPair = child0Rule != null; // A vertical pair is wrapped in a matrix environment
		if (isVerticalPair) {
			state.append("\\begin{matrix} ");
		}
		formatInto(child0, state); // Render fence content
		if (isVerticalPair) {
			state.append("\\end{matrix} ");
			child0Rule.dispose();
		}
		child0.dispose();

		// Right fence handling
		{
			final MathNode child2 = rule.getChildAt(2);
			final MathTerminalNode terminalNode = (MathTerminalNode) child2;
			int selectedIndex = terminalNode.getSelectedCandidateIndex();
			final String rightFenceLabel = terminalNode.getCandidateLabelAt(selectedIndex);
			child2.dispose();
			if (")".equals(rightFenceLabel)) {
				state.append("\\right) ");
			} else if ("]".equals(rightFenceLabel)) {
				state.append("\\right] ");
			} else if ("}".equals(rightFenceLabel)) {
				state.append("\\right\\} ");
			} else if ("|".equals(rightFenceLabel)) {
				state.append("\\right| ");
			} else if ("\u2225".equals(rightFenceLabel)) {
				state.append("\\right\\| ");
			} else if ("\u27E9".equals(rightFenceLabel)) {
				state.append("\\right\\rangle ");
			} else if ("\u27E7".equals(rightFenceLabel)) {
				state.append("\\right\\rrbracket ");
			} else if ("\u2309".equals(rightFenceLabel)) {
				state.append("\\right\\rceil ");
			} else if ("\u230b".equals(rightFenceLabel)) {
				state.append("\\right\\rfloor ");
			}
		}
	}

	/**
	 * Child 0 is not rendered. Children 1 and 2 become the numerator and denominator, giving for
	 * example "\dfrac {1} {2}".
	 */
	private static final void formatFractionRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 3;
		state.append("\\dfrac {");
		final MathNode numerator = rule.getChildAt(1);
		formatInto(numerator, state);
		numerator.dispose();
		state.append("} {");
		final MathNode denominator = rule.getChildAt(2);
		formatInto(denominator, state);
		denominator.dispose();
		state.append("}");
	}

	/**
	 * Plain concatenation with no separator. Terminal renderings that are commands already end in
	 * a space, so "2" then "\alpha " then "x" gives "2\alpha x".
	 */
	private static final void formatHorizontalPairRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
	}

	/**
	 * Identity rules are transparent wrappers; getChildRule also looks through them.
	 */
	private static final void formatIdentityRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 1;
		final MathNode child = rule.getChildAt(0);
		formatInto(child, state);
		child.dispose();
	}

	/**
	 * Delimiter on the left only: child 1 holds the symbol and child 0 the content. The invisible
	 * "\right. " closes the \left, since LaTeX needs each \left to have a matching \right. A "{"
	 * whose content is a table, vertical pair or vertical list becomes a cases environment
	 * instead. Example: a two-item vertical list gives "\begin{cases} a\\ b\end{cases} ".
	 */
	private static final void formatLeftFenceRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		// Fence symbol
		final String rightFenceLabel;
		{
			final MathNode child1 = rule.getChildAt(1);

			final MathTerminalNode terminalNode = (MathTerminalNode) child1;
			int selectedIndex = terminalNode.getSelectedCandidateIndex();
			rightFenceLabel = terminalNode.getCandidateLabelAt(selectedIndex);
			child1.dispose();
		}

		// Left fence handling
		{
			final MathNode child0 = rule.getChildAt(0);
			// If cases actual convert to cases environment directly instead of using the left fence operator
			final MathRuleNode vList = getChildRule(child0, "table", "vertical pair", "vertical list");
			if ("{".equals(rightFenceLabel) && vList != null) { // cases
				// First we count the number of column of the table.
				// If this number is greater than two we will use the left fence operator instead of cases environment.
				boolean useFence = false;
				// Only a table carries a column count. Vertical pairs and lists always take the
				// cases branch.
				if (vList instanceof MathTableNode) {
					final MathTableNode table = (MathTableNode) vList;
					final MathTableData tableData = table.getData();
					final int maxColumn = tableData.getColumnCount();
					if (maxColumn >= 3) {
						useFence = true;
					}
				}
				if (useFence) { // Left fence handling
					state.append("\\left\\{ ");
					formatInto(child0, state); // Render fence content
					state.append("\\right. ");
				}
				else {
					state.append("\\begin{cases} ");
					// The flag is set only while the content is rendered. A table of up to two
					// columns then emits bare "& " and "\\ " rows, which cases accepts directly.
					state.isInsideCases = true;
					formatInto(child0, state); // Render fence content
					state.isInsideCases = false;
					state.append("\\end{cases} ");
				}
			}
			else {
				if ("(".equals(rightFenceLabel)) {
					state.append("\\left( ");
				} else if ("[".equals(rightFenceLabel)) {
					state.append("\\left[ ");
				} else if ("{".equals(rightFenceLabel)) {
					state.append("\\left\\{ ");
				} else if ("|".equals(rightFenceLabel)) {
					state.append("\\left| ");
				} else if ("\u2225".equals(rightFenceLabel)) {
					state.append("\\left\\| ");
				} else if ("\u27E8".equals(rightFenceLabel)) {
					state.append("\\left\\langle ");
				} else if ("\u27E6".equals(rightFenceLabel)) {
					state.append("\\left\\llbracket ");
				} else if ("\u2308".equals(rightFenceLabel)) {
					state.append("\\left\\lceil ");
				} else if ("\u230a".equals(rightFenceLabel)) {
					state.append("\\left\\lfloor ");
				}
				formatInto(child0, state); // Render fence content
				state.append("\\right. ");
			}
			// vList was acquired by getChildRule and must be disposed here whether or not the
			// cases branch was taken.
			if (vList != null) {
				vList.dispose();
			}
			child0.dispose();
		}

	}

	/**
	 * Renders child 1, the overlaid mark, into a scratch state and compares its text with toLaTeX
	 * outputs, trailing spaces included. Changing the symbol table therefore changes what matches
	 * here. A recognized mark wraps child 0 in a cancel or strike-out command; any other mark
	 * leaves both children rendered side by side. Example: a "/" mark gives " / ", so child 0 x
	 * becomes "\cancel{x}".
	 */
	private static final void formatOverlapRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode overlap = rule.getChildAt(1);
		// A fresh state starts with both flags false, so the mark is rendered without columnar or
		// cases context.
		final OutputState overlapState = new OutputState();
		formatInto(overlap, overlapState);
		final String overlapLaTeX = overlapState.toString();
		overlap.dispose();
		boolean isCollapsing = true;
		boolean noSymbol = false;
		if ("\\backslash ".equals(overlapLaTeX)) {
			state.append("\\bcancel{");
		}
		else if (" / ".equals(overlapLaTeX)) {
			state.append("\\cancel{");
		}
		else if ("-".equals(overlapLaTeX)) {
			// The strike-out opens two groups, and noSymbol makes the closing step add the second
			// "}".
			state.append("\\text{\\sout{");
			noSymbol = true;
		}
		else if ("\\times ".equals(overlapLaTeX)) {
			state.append("\\xcancel{");
		}
		else if ("X".equals(overlapLaTeX)) {
			state.append("\\xcancel{");
		}
		else {
			isCollapsing = false;
		}
		if (isCollapsing) {
			final MathNode child0 = rule.getChildAt(0);
			formatInto(child0, state);
			child0.dispose();
			state.append("}");
			if (noSymbol) {
				state.append("}");
			}
		}
		else {
			final MathNode child0 = rule.getChildAt(0);
			formatInto(child0, state);
			child0.dispose();
			final MathNode child1 = rule.getChildAt(1);
			formatInto(child1, state);
			child1.dispose();
		}
	}



	/**
	 * Uses the same scratch rendering as formatOverlapRule to classify child 1. Known accents wrap
	 * the base: "-" over x gives "\overline {x}". Any other script is attached as a superscript
	 * and closed by the shared final "}": "*" over x gives "x^{\ast }".
	 */
	private static final void formatOverscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child1 = rule.getChildAt(1);
		final OutputState accentState = new OutputState();
		formatInto(child1, accentState);
		final String accentLaTeX = accentState.toString();
		child1.dispose();
		boolean accent = true;
		if ("-".equals(accentLaTeX)) {
			state.append("\\overline {");
		} else if ("\\wedge ".equals(accentLaTeX)) {
			state.append("\\widehat {");
		} else if ("\\leftarrow ".equals(accentLaTeX)) {
			state.append("\\overleftarrow {");
		} else if ("\\rightarrow ".equals(accentLaTeX)) {
			state.append("\\overrightarrow {");
		} else if ("\\leftrightarrow ".equals(accentLaTeX)) {
			state.append("\\overleftrightarrow {");
		} else {
			accent = false;
		}
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		if (!accent) {
			state.append("^{");
			state.append(accentLaTeX);
		}
		state.append("}");
	}

	/**
	 * Imitates a left subscript. The base is rendered once inside \vphantom, an invisible box of
	 * the base's height that carries the subscript, and then once for real. Example: "\vphantom
	 * {C}_{n} {C}". In columnar mode, \! tightens the space before the phantom and inside the
	 * script.
	 */
	private static final void formatPresubscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		if (state.isColumnarOperation) {
			state.append("\\!");
		}
		state.append("\\vphantom {");
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		state.append("}_{");
		if (state.isColumnarOperation) {
			state.append("\\!");
		}
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
		state.append("} {");
		final MathNode child2 = rule.getChildAt(0);
		formatInto(child2, state);
		child2.dispose();
		state.append("}");
	}

	/**
	 * If the base resolves to a sqrt rule, the pre-superscript is the index of a root: radicand x
	 * with pre-superscript 3 gives "\sqrt [3] {x}", and the radicand is child 1 of that sqrt rule.
	 * Otherwise the phantom technique of formatPresubscriptRule is used with ^. sqrtRule holds its
	 * own acquired reference and is disposed at the end of that branch.
	 */
	private static final void formatPresuperscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child0 = rule.getChildAt(0);
		final MathRuleNode sqrtRule = getChildRule(child0, "sqrt");
		child0.dispose();
		if (sqrtRule != null) {
			final MathNode child1 = rule.getChildAt(1);
			state.append("\\sqrt [");
			formatInto(child1, state); // Render rank.
			child1.dispose();
			state.append("] {");
			final MathNode child = sqrtRule.getChildAt(1);
			formatInto(child, state); // Render radicand
			child.dispose();
			state.append("}");
			sqrtRule.dispose();
		} else {
			if (state.isColumnarOperation) {
				state.append("\\!");
			}
			state.append("\\vphantom {");
			final MathNode child2 = rule.getChildAt(0);
			formatInto(child2, state);
			child2.dispose();
			state.append("}^{");
			final MathNode child3 = rule.getChildAt(1);
			formatInto(child3, state);
			child3.dispose();
			state.append("} {");
			if (state.isColumnarOperation) {
				state.append("\\!");
			}
			final MathNode child4 = rule.getChildAt(0);
			formatInto(child4, state);
			child4.dispose();
			state.append("}");
		}
	}

	/**
	 * Child 0 is not rendered; child 1 is the radicand, giving "\sqrt {x}".
	 */
	private static final void formatSqrtRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		state.append("\\sqrt {");
		final MathNode child = rule.getChildAt(1);
		formatInto(child, state);
		child.dispose();
		state.append("}");
	}

	/**
	 * Produces "x_{i}". In columnar mode the script starts with \! to keep it close to the base.
	 */
	private static final void formatSubscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		state.append("_{");
		if (state.isColumnarOperation) {
			state.append("\\!");
		}
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
		state.append("}");
	}

	/**
	 * Children are base, lower script and upper script, giving "x_{i}^{2}". Underoverscript rules
	 * reuse this, so limits are written as sub- and superscripts and TeX decides where to place
	 * them for operators such as \sum.
	 */
	private static final void formatSubsuperscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 3;
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		state.append("_{");
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
		state.append("}^{");
		final MathNode child2 = rule.getChildAt(2);
		formatInto(child2, state);
		child2.dispose();
		state.append("}");
	}

	private static final void formatSuperscriptRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		state.append("^{");
		if (state.isColumnarOperation) {
			state.append("\\!");
		}
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
		state.append("}");
	}

	/**
	 * Walks the grid row by row and takes cells in child order. A cell is rendered only when its
	 * start matches the current position, and cells must cover exactly one row and one column.
	 * Every child is cast to MathCellNode. Example for a 2×2 table holding a at (0,0) and b at
	 * (1,1): "\begin{matrix} a& \\ & b\end{matrix} ".
	 */
	private static final void formatTableRule(final MathTableNode tableNode, final OutputState state) {
		final boolean isNotInsideCases = !state.isInsideCases;
		if (isNotInsideCases) {
			state.append("\\begin{matrix} ");
		}
		int childIndex = 0;
		final MathTableData tableData = tableNode.getData();
		final int childCount = tableNode.getChildCount();
		for (int r = 0; r < tableData.getRowCount(); ++r) {
			for (int c = 0; c < tableData.getColumnCount(); ++c) {
				if (childIndex < childCount) {
					final MathCellNode cell = (MathCellNode) tableNode.getChildAt(childIndex);
					final MathCellData cellData = cell.getData();
					assert (cellData.getColumnStart() == cellData.getColumnStop());
					assert (cellData.getRowStart() == cellData.getRowStop());
					// A child that does not match is disposed and fetched again at the next
					// position, since childIndex did not move.
					if (r == cellData.getRowStart() && c == cellData.getColumnStart()) {
						formatInto(cell, state);
						childIndex += 1;
					}
					if (c < tableData.getColumnCount() - 1) {
						state.append("& ");
					}
					cell.dispose();
				}
				else {
					if (c < tableData.getColumnCount() - 1) {
						state.append("& ");
					}					
				}
			}
			// Row breaks go only between rows, so no empty row is added at the end.
			if (r < tableData.getRowCount() - 1) {
				state.append("\\\\ ");
			}
		}
		if (isNotInsideCases) {
			state.append("\\end{matrix} ");
		}
	}

	private static final void formatUnderoverscriptRule(final MathRuleNode rule, final OutputState state) {
		formatSubsuperscriptRule(rule, state);
	}

	private static final void formatUnderscriptRule(final MathRuleNode rule, final OutputState state) {
		formatSubscriptRule(rule, state);
	}

	/**
	 * Inside align*, every row begins with "& " so all rows line up at the left. Three items a, b,
	 * c give "\begin{align*} & a\\ & b\\ & c\end{align*} ". Inside cases the same list gives "a\\
	 * b\\ c".
	 */
	private static final void formatVerticalListRule(final MathRuleNode rule, final OutputState state) {
		final int childCount = rule.getChildCount();
		assert childCount > 1;
		final boolean isNotInsideCases = !state.isInsideCases;
		if (isNotInsideCases) {
			state.append("\\begin{align*} & ");
		}
		for (int i = 0; i < childCount; ++i) {
			final MathNode child = rule.getChildAt(i);
			formatInto(child, state);
			child.dispose();
			if (i < childCount - 1) { // add "\\" except to the last one
				state.append("\\\\ ");
				if (isNotInsideCases) {
					state.append("& ");
				}
			}
		}
		if (isNotInsideCases) {
			state.append("\\end{align*} ");
		}
	}

	/**
	 * Emits "a\\ b" with no environment around it. The row break only works where a caller has
	 * opened one, as the fence, left fence and columnar overscript formatters do.
	 */
	private static final void formatVerticalPairRule(final MathRuleNode rule, final OutputState state) {
		assert rule.getChildCount() == 2;
		final MathNode child0 = rule.getChildAt(0);
		formatInto(child0, state);
		child0.dispose();
		state.append("\\\\ ");
		final MathNode child1 = rule.getChildAt(1);
		formatInto(child1, state);
		child1.dispose();
	}

	// Dispatchers
	private final static void formatInto(final MathNode node, final OutputState state) {
		// Calls whose argument has static type MathNode arrive here. The casts then pick the
		// type-specific overload at compile time.
		if (node instanceof MathTerminalNode) {
			formatInto((MathTerminalNode) node, state);
		} else if (node instanceof MathNonTerminalNode) {
			formatInto((MathNonTerminalNode) node, state);
		} else if (node instanceof MathRuleNode) {
			formatInto((MathRuleNode) node, state);
		}
		else {
			throw new AssertionError("unknown node type");
		}
	}

	/**
	 * Only the candidate at the selected index is rendered; other candidates are ignored.
	 */
	private final static void formatInto(final MathNonTerminalNode node, final OutputState state) {
		final MathNode bestCandidate = node.getCandidateAt(node.getSelectedCandidateIndex());
		formatInto(bestCandidate, state);
		bestCandidate.dispose();
	}

	/**
	 * Exact names are tested first, then substrings, and the order matters. A name containing both
	 * "columnar" and "table" is handled as columnar. Names matched by "columnar" or "table" are
	 * cast to MathTableNode. Unknown names throw AssertionError even when assertions are disabled,
	 * whereas the assert checks in the formatters run only with -ea.
	 */
	private final static void formatInto(final MathRuleNode rule, final OutputState state) {
		final String ruleName = rule.getName();
		assert ruleName != null;
		if ("identity".equals(ruleName)) {
			formatIdentityRule(rule, state);
		} else if ("horizontal pair".equals(ruleName)) {
			// Horizontal pair, underscript and overscript rules change form inside a columnar
			// array; all other rules render the same either way.
			if (state.isColumnarOperation) {
				formatColumnarOperationHorizontalPairRule(rule, state);
			}
			else {
				formatHorizontalPairRule(rule, state);
			}
		} else if ("fence".equals(ruleName)) {
			formatFenceRule(rule, state);
		} else if ("fraction".equals(ruleName)) {
			formatFractionRule(rule, state);
		} else if ("sqrt".equals(ruleName)) {
			formatSqrtRule(rule, state);
		} else if ("subscript".equals(ruleName)) {
			formatSubscriptRule(rule, state);
		} else if ("superscript".equals(ruleName)) {
			formatSuperscriptRule(rule, state);
		} else if ("subsuperscript".equals(ruleName)) {
			formatSubsuperscriptRule(rule, state);
		} else if ("underscript".equals(ruleName)) {
			if (state.isColumnarOperation) {
				formatColumnarOperationUnderscriptRule(rule, state);
			}
			else {
				formatUnderscriptRule(rule, state);
			}
		} else if ("overscript".equals(ruleName)) {
			if (state.isColumnarOperation) {
				formatColumnarOperationOverscriptRule(rule, state);
			}
			else {
				formatOverscriptRule(rule, state);
			}
		} else if ("underoverscript".equals(ruleName)) {
			formatUnderoverscriptRule(rule, state);
		} else if ("presuperscript".equals(ruleName)) {
			formatPresuperscriptRule(rule, state);
		} else if ("vertical pair".equals(ruleName)) {
			formatVerticalPairRule(rule, state);
		} else if ("left fence".equals(ruleName)) {
			formatLeftFenceRule(rule, state);
		} else if ("presubscript".equals(ruleName)) {
			formatPresubscriptRule(rule, state);
		} else if ("overlap".equals(ruleName)) {
			formatOverlapRule(rule, state);
		} else if (ruleName.contains("columnar")) {
			formatColumnarOperationRule((MathTableNode) rule, state);
		} else if (ruleName.contains("vertical list")) {
			formatVerticalListRule(rule, state);
		} else if (ruleName.contains("table")) {
			formatTableRule((MathTableNode) rule, state);
		} else {
			throw new AssertionError("unknown rule");
		}
	}
	
	/**
	 * The label of the selected candidate goes through the symbol mapping before it is appended.
	 */
	private final static void formatInto(final MathTerminalNode node, final OutputState state) {
		int selectedIndex = node.getSelectedCandidateIndex();
		final String label = node.getCandidateLabelAt(selectedIndex);
		state.toLaTeX(label);
	}
	
	// Helpers
	private final static MathRuleNode getChildRule(final MathNode node, final String ruleName) {
		// Looks through non-terminals (via their selected candidate) and identity rules to the
		// first other rule. It returns an acquired reference when that rule's name equals
		// ruleName, or whatever rule it reached when ruleName is null. It returns null for
		// terminals, other node types or a name mismatch, and does not search below that first
		// rule. Example: a non-terminal that selects identity over superscript, queried for
		// "superscript", yields the superscript rule. The caller must dispose a non-null result.
		MathRuleNode childRule = null;
		if (node instanceof MathTerminalNode) {
			// Do nothing.
		} else if (node instanceof MathNonTerminalNode) {
			final MathNonTerminalNode nonTerminal = (MathNonTerminalNode) node;
			final MathNode child = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
			childRule = getChildRule(child, ruleName);
			child.dispose();
		} else if (node instanceof MathRuleNode) {
			final MathRuleNode rule = (MathRuleNode) node;
			final String name = rule.getName();
			if  (name.equals("identity")) {
				final MathNode child = rule.getChildAt(0);
				childRule = getChildRule(child, ruleName);
				child.dispose();
			} else if (ruleName != null) { 
				final String guessedRuleName = rule.getName();
				if (guessedRuleName.equals(ruleName)) {
					childRule = (MathRuleNode)rule.acquire();
				}
			} else {
				childRule = (MathRuleNode)rule.acquire();
			}
		}
		return childRule;
	}
	
	/**
	 * Same lookup, matching any of three names. Null names are skipped, so a caller can pass
	 * fewer. A left-fence rule uses it to detect table-like content.
	 */
	private final static MathRuleNode getChildRule(final MathNode node, final String ruleName0,final String ruleName1,final String ruleName2) {
		MathRuleNode childRule = null;
		if (node instanceof MathTerminalNode) {
			// Do nothing.
		} else if (node instanceof MathNonTerminalNode) {
			final MathNonTerminalNode nonTerminal = (MathNonTerminalNode) node;
			final MathNode child = nonTerminal.getCandidateAt(nonTerminal.getSelectedCandidateIndex());
			childRule = getChildRule(child, ruleName0, ruleName1, ruleName2);
			child.dispose();
		} else if (node instanceof MathRuleNode) {
			final MathRuleNode rule = (MathRuleNode) node;
			final String name = rule.getName();
			if  (name.equals("identity")) {
				final MathNode child = rule.getChildAt(0);
				childRule = getChildRule(child, ruleName0, ruleName1, ruleName2);
				child.dispose();
			} else {
				if (
						(ruleName0 != null && rule.getName().equals(ruleName0)) ||
						(ruleName1 != null && rule.getName().equals(ruleName1)) ||
						(ruleName2 != null && rule.getName().equals(ruleName2))) {
					childRule = (MathRuleNode)rule.acquire();
				}
			}
		}
		return childRule;
	}

}
