package com.evtatec.math;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.math.IMathGrammarInvoker;
import com.evtatec.internal.math.ServiceInitializer;
import com.evtatec.internal.math.VO_MATH_T;

/**
 * The mathematical grammar built with rules and non terminal symbols. To complete the grammar,
 * non terminal and terminal symbols must be created.
 */
public final class MathGrammar extends EngineObject
{
	/**
	 * A single invoker is shared by every grammar. Each call passes the grammar itself, so the
	 * invoker knows which native object to work on.
	 */
	private static final IMathGrammarInvoker iMathGrammarInvoker = new IMathGrammarInvoker();

	/**
	 * This runs once, when the class loads. Static initializers run in textual order, so the
	 * invoker above already exists, and no method below can run before
	 * ServiceInitializer.initialize() has returned.
	 */
	static
	{
		ServiceInitializer.initialize();
	}

	/**
	 * Package-private, so outside code goes through create(Engine). The native reference is bound
	 * to the engine by the superclass.
	 */
	MathGrammar(Engine engine, long nativeReference)
		throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}

	/**
	 * Creates an empty grammar. Symbols, rules and the start symbol are all added afterwards
	 * through the methods below.
	 */
	public static final MathGrammar create(Engine engine)
		throws NullPointerException, IllegalStateException, LimitExceededException,
		OutOfMemoryException
	{
		// Checked first so that a null engine fails with this message rather than with a bare
		// NullPointerException from getNativeReference().
		if (engine == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		// The native object is created before the Java wrapper. If createObject throws for a limit
		// or for memory, no wrapper is built. VO_MathGrammar selects the kind of native object.
		return new MathGrammar(engine, Library.createObject(engine.getNativeReference(), VO_MATH_T.VO_MathGrammar.getValue()));
	}

	/**
	 * Adds a correction for multiple operation rule when the expression is columnar.
	 * @param symbol The non terminal symbol created for the operation.
	 * @param operator The symbol created terminal for the operator.
	 * @param expression The non terminal symbol created for the expression.
	 * @param decimalSeparatorFlag Decimal separator flag.
	 * @param cancelFlag Cancel correction flag.
	 * @param operationFlag Operation correction flag.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a parameter is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 * @throws IllegalArgumentException When the flag does not correspond to a specific flag.
	 */
	public final void addColumnarOperationRule(MathSymbol symbol, MathSymbol operator,
		MathSymbol expression, MathDecimalSeparatorFlag decimalSeparatorFlag,
		MathCancelFlag cancelFlag, MathOperationFlag operationFlag)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// All arguments are unwrapped with getValue() from left to right before the invoker runs.
		// A null symbol or flag therefore throws NullPointerException here and nothing reaches the
		// native grammar. Only positions identify the values: symbol, operator, expression, then
		// the decimal separator, cancel and operation flags.
		iMathGrammarInvoker.addColumnarOperationRule(this, symbol.getValue(), operator.getValue(),
			expression.getValue(), decimalSeparatorFlag.getValue(), cancelFlag.getValue(),
			operationFlag.getValue());
	}

	/**
	 * Adds a correction for multiple fence rule.
	 * @param symbol The non terminal symbol created for the fence.
	 * @param openParenthesis The symbol created terminal for the open left fence.
	 * @param expression The non terminal symbol created for the expression.
	 * @param closeParenthesis The symbol created terminal for the close right fence.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addFenceRule(MathSymbol symbol, MathSymbol openParenthesis,
		MathSymbol expression, MathSymbol closeParenthesis)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The order is positional: rule symbol, opening fence, inner expression, closing fence.
		// Swapping the two fences is not detected here.
		iMathGrammarInvoker.addFenceRule(this, symbol.getValue(), openParenthesis.getValue(),
			expression.getValue(), closeParenthesis.getValue());
	}

	/**
	 * Adds a correction for multiple fraction rule.
	 * @param symbol The non terminal symbol created for the fraction.
	 * @param numerator The non terminal symbol created for the expression at the numerator.
	 * @param denominator The non terminal symbol created for the expression at the denominator.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addFractionRule(MathSymbol symbol, MathSymbol numerator,
		MathSymbol denominator)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The numerator goes before the denominator. Both are plain ints once unwrapped, so an
		// exchange is not caught at this level.
		iMathGrammarInvoker.addFractionRule(this, symbol.getValue(), numerator.getValue(),
			denominator.getValue());
	}

	/**
	 * Adds a correction for multiple horizontal pair rule.
	 * @param symbol The non terminal symbol created for the horizontal pair between the symbols.
	 * @param left The non terminal symbol created for the left symbol.
	 * @param right The non terminal symbol created for the right symbol.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addHorizontalPairRule(MathSymbol symbol, MathSymbol left,
		MathSymbol right)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Left and right are passed in reading order. Exchanging them changes the rule without any
		// check here.
		iMathGrammarInvoker.addHorizontalPairRule(this, symbol.getValue(), left.getValue(),
			right.getValue());
	}

	/**
	 * Adds a correction for multiple identity rule.
	 * @param symbol The non terminal symbol created for the identification.
	 * @param expression The non terminal symbol created for the expression.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addIdentityRule(MathSymbol symbol, MathSymbol expression)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Takes one operand only. The rule symbol stands directly for the expression.
		iMathGrammarInvoker.addIdentityRule(this, symbol.getValue(), expression.getValue());
	}

	/**
	 * Adds a correction for multiple left fence rule.
	 * @param symbol The non terminal symbol created for the left fence.
	 * @param openParenthesis The symbol created terminal for the open left fence.
	 * @param expression The non terminal symbol created for the expression.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addLeftFenceRule(MathSymbol symbol, MathSymbol openParenthesis,
		MathSymbol expression)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Unlike addFenceRule, this takes no closing symbol. Only the opening fence and the
		// expression follow the rule symbol.
		iMathGrammarInvoker.addLeftFenceRule(this, symbol.getValue(), openParenthesis.getValue(),
			expression.getValue());
	}

	/**
	 * Adds a correction for multiple overscript rule.
	 * @param symbol The non terminal symbol created for the overscript.
	 * @param base The non terminal symbol created for the base.
	 * @param over The non terminal symbol created for the symbol at the top.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addOverscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol over)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the symbol written above it. A null argument fails on getValue()
		// before the invoker is called.
		iMathGrammarInvoker.addOverscriptRule(this, symbol.getValue(), base.getValue(),
			over.getValue());
	}

	/**
	 * Adds a correction for multiple presubscript rule.
	 * @param symbol The non terminal symbol created for the presubscript.
	 * @param base The non terminal symbol created for the base.
	 * @param presub The non terminal symbol created for the symbol at the bottom left.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addPresubscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol presub)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the script written at its lower left.
		iMathGrammarInvoker.addPresubscriptRule(this, symbol.getValue(), base.getValue(), presub.getValue());
	}

	/**
	 * Adds a correction for multiple presuperscript rule.
	 * @param symbol The non terminal symbol created for the presuperscript.
	 * @param base The non terminal symbol created for the base.
	 * @param presup The non terminal symbol created for the symbol at the top left.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addPresuperscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol presup)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the script written at its upper left.
		iMathGrammarInvoker.addPresuperscriptRule(this, symbol.getValue(), base.getValue(), presup.getValue());
	}

	/**
	 * Adds a correction for multiple square root rule.
	 * @param symbol The non terminal symbol created for the square root.
	 * @param base The non terminal symbol created for the expression under the square root.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addSqrtRule(MathSymbol symbol, MathSymbol base)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Takes a single operand, the expression under the root.
		iMathGrammarInvoker.addSqrtRule(this, symbol.getValue(), base.getValue());
	}

	/**
	 * Adds a correction for multiple subscript rule.
	 * @param symbol The non terminal symbol created for the subscript.
	 * @param base The non terminal symbol created for the base.
	 * @param sub The non terminal symbol created for the symbol at the bottom right.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addSubscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol sub)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the script written at its lower right.
		iMathGrammarInvoker.addSubscriptRule(this, symbol.getValue(), base.getValue(), sub.getValue());
	}

	/**
	 * Adds a correction for multiple subsuperscript rule.
	 * @param symbol The non terminal symbol created for the subsuperscript.
	 * @param base The non terminal symbol created for the base.
	 * @param sub The non terminal symbol created for the symbol at the bottom right.
	 * @param sup The non terminal symbol created for the symbol at the top right.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addSubsuperscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol sub,
		MathSymbol sup) throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The subscript precedes the superscript. Both are unwrapped before the call, so either
		// one being null stops the call here.
		iMathGrammarInvoker.addSubsuperscriptRule(this, symbol.getValue(), base.getValue(),
			sub.getValue(), sup.getValue());
	}

	/**
	 * Adds a correction for multiple superscript rule.
	 * @param symbol The non terminal symbol created for the superscript.
	 * @param base The non terminal symbol created for the base.
	 * @param sup The non terminal symbol created for the symbol at the top right.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addSuperscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol sup)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the script written at its upper right.
		iMathGrammarInvoker.addSuperscriptRule(this, symbol.getValue(), base.getValue(), sup.getValue());
	}

	/**
	 * Adds a correction for multiple table rule.
	 * @param symbol The non terminal symbol created for the table.
	 * @param base The non terminal symbol created for the base.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addTableRule(MathSymbol symbol, MathSymbol base)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Takes only the rule symbol and one base symbol. Rows and columns are not passed here.
		iMathGrammarInvoker.addTableRule(this, symbol.getValue(), base.getValue());
	}

	/**
	 * Adds a correction for multiple underoverscript rule.
	 * @param symbol The non terminal symbol created for the underoverscript.
	 * @param base The non terminal symbol created for the base.
	 * @param under The non terminal symbol created for the symbol at the bottom.
	 * @param over The non terminal symbol created for the symbol at the top.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addUnderoverscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol under,
		MathSymbol over) throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The symbol below comes before the symbol above, which is the reverse of the
		// top-then-bottom order in addVerticalPairRule.
		iMathGrammarInvoker.addUnderoverscriptRule(this, symbol.getValue(), base.getValue(),
			under.getValue(), over.getValue());
	}

	/**
	 * Adds a correction for multiple underscript rule.
	 * @param symbol The non terminal symbol created for the underscript.
	 * @param base The non terminal symbol created for the base.
	 * @param under The non terminal symbol created for the symbol at the bottom.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addUnderscriptRule(MathSymbol symbol, MathSymbol base, MathSymbol under)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// The base comes before the script written beneath it.
		iMathGrammarInvoker.addUnderscriptRule(this, symbol.getValue(), base.getValue(), under.getValue());
	}

	/**
	 * Adds a correction for multiple vertical list rule.
	 * @param symbol The non terminal symbol created for the vertical list.
	 * @param base The non terminal symbol created for the base.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addVerticalListRule(MathSymbol symbol, MathSymbol base)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Takes only the rule symbol and one base symbol. The number of entries is not passed
		// here.
		iMathGrammarInvoker.addVerticalListRule(this, symbol.getValue(), base.getValue());
	}

	/**
	 * Adds a correction for multiple vertical pair rule.
	 * @param symbol The non terminal symbol created for the vertical pair.
	 * @param top The non terminal symbol created for the symbol at the top.
	 * @param bottom The non terminal symbol created for the symbol at the bottom.
	 * @throws IllegalStateException When the instance is already released.
	 * @throws NullPointerException When a symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol does not correspond to a specific symbol.
	 */
	public final void addVerticalPairRule(MathSymbol symbol, MathSymbol top, MathSymbol bottom)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Top goes before bottom, the opposite of the under-then-over order in
		// addUnderoverscriptRule.
		iMathGrammarInvoker.addVerticalPairRule(this, symbol.getValue(), top.getValue(), bottom.getValue());
	}

	/**
	 * Adds a non terminal symbol, a semantic symbol created using other symbols defined by rules
	 * or math symbol defined with shape recognition.
	 * @param charset The character encoding of the stored symbol.
	 * @param labelOctets The label octets.
	 * @return A freshly created non terminal symbol.
	 * @throws NullPointerException When the charset is {@code null}.
	 * @throws IllegalArgumentException When the charset is unknown.
	 * @throws IllegalStateException When the instance has already been released.
	 * @throws InvalidObjectException When the label is invalid.
	 */
	public final MathSymbol createNonTerminalSymbol(Charset charset, byte[] labelOctets)
		throws NullPointerException, IllegalArgumentException, IllegalStateException,
		InvalidObjectException
	{
		// The charset and the octets are forwarded as given, with no local check on labelOctets.
		// The invoker returns an int id.
		int value = iMathGrammarInvoker.createNonTerminalSymbol(this, charset, labelOctets);
		// Each call builds a new MathSymbol wrapper around the id. Rule methods later pass only
		// this int back through getValue().
		return new MathSymbol(value);
	}

	/**
	 * Adds a non terminal symbol, a semantic symbol created using other symbols defined by rules
	 * or math symbol defined with shape recognition.
	 * @param label The stored symbol label.
	 * @return A freshly created non terminal symbol.
	 * @throws NullPointerException When the label is {@code null}.
	 * @throws IllegalArgumentException When the label is invalid.
	 * @throws IllegalStateException When the instance has already been released.
	 */
	public final MathSymbol createNonTerminalSymbol(String label)
		throws NullPointerException, IllegalArgumentException, IllegalStateException
	{
		// The String overload needs no Charset and declares no InvalidObjectException. Bad labels
		// surface as IllegalArgumentException instead.
		int value = iMathGrammarInvoker.createNonTerminalSymbol(this, label);
		return new MathSymbol(value);
	}

	/**
	 * Adds a terminal symbol.
	 * @param charset The character encoding of the stored symbol.
	 * @param labelOctets The label octets.
	 * @param shapeOctets The shape octets.
	 * @return A freshly created terminal symbol.
	 * @throws NullPointerException When the charset is {@code null}.
	 * @throws IllegalArgumentException When the charset is unknown.
	 * @throws IllegalStateException When the instance has already been released.
	 * @throws InvalidObjectException When the label is invalid.
	 */
	public final MathSymbol createTerminalSymbol(Charset charset, byte[] labelOctets,
		byte[] shapeOctets)
		throws NullPointerException, IllegalArgumentException, LimitExceededException,
		IllegalStateException, InvalidObjectException
	{
		// Unlike the non-terminal overloads, this one also declares LimitExceededException, so
		// creating terminals can hit a limit.
		int value = iMathGrammarInvoker.createTerminalSymbol(this, charset, labelOctets, shapeOctets);
		return new MathSymbol(value);
	}

	/**
	 * Adds a terminal symbol.
	 * @param label The stored symbol label.
	 * @param shape The shape.
	 * @return A freshly created terminal symbol.
	 * @throws NullPointerException When the label is {@code null}.
	 * @throws IllegalArgumentException When the label is invalid.
	 * @throws IllegalStateException When the instance has already been released.
	 */
	public final MathSymbol createTerminalSymbol(String label, String shape)
		throws NullPointerException, IllegalArgumentException, LimitExceededException,
		IllegalStateException
	{
		// The label and shape strings are forwarded unchanged, and the id is wrapped just as for
		// non-terminals.
		int value = iMathGrammarInvoker.createTerminalSymbol(this, label, shape);
		return new MathSymbol(value);
	}

	/**
	 * Sets the start symbol of the grammar.
	 * @param symbol The start symbol (non terminal symbol).
	 * @throws IllegalStateException When the instance has already been released.
	 * @throws NullPointerException When the symbol is {@code null}.
	 * @throws IllegalArgumentException When the symbol is invalid.
	 */
	public final void setStartSymbol(MathSymbol symbol)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// Only the symbol's int value is handed over. The grammar keeps no reference to the
		// MathSymbol object.
		iMathGrammarInvoker.setStartSymbol(this, symbol.getValue());
	}
}
