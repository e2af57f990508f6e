package com.evtatec.internal.math;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Invokes the native <code>IMathGrammar</code> interface functions used to build a math grammar from terminal symbols,
 * non-terminal symbols and rules.
 */
public final class IMathGrammarInvoker
{

	/**
	 * These values are passed as the function index of every interface call below, so each one
	 * picks a native function by position. They follow the native table, not the order of the
	 * methods here. SET_START_SYMBOL sits at 13 between rule indices, and the later rules continue
	 * from 14. Renumbering or regrouping them changes which function runs.
	 */
	private static final int CREATE_TERMINAL_SYMBOL = 0;
	private static final int CREATE_NON_TERMINAL_SYMBOL = 1;
	private static final int ADD_IDENTITY_RULE = 2;
	private static final int ADD_HORIZONTAL_PAIR_RULE = 3;
	private static final int ADD_FENCE_RULE = 4;
	private static final int ADD_FRACTION_RULE = 5;
	private static final int ADD_SQRT_RULE = 6;
	private static final int ADD_SUBSCRIPT_RULE = 7;
	private static final int ADD_SUPERSCRIPT_RULE = 8;
	private static final int ADD_SUBSUPERSCRIPT_RULE = 9;
	private static final int ADD_UNDERSCRIPT_RULE = 10;
	private static final int ADD_OVERSCRIPT_RULE = 11;
	private static final int ADD_UNDEROVERSCRIPT_RULE = 12;
	private static final int SET_START_SYMBOL = 13;
	private static final int ADD_PRESUPERSCRIPT_RULE = 14;
	private static final int ADD_VERTICAL_PAIR_RULE = 15;
	private static final int ADD_LEFT_FENCE_RULE = 16;
	private static final int ADD_PRESUBSCRIPT_RULE = 17;
	private static final int ADD_COLUMNAR_OPERATION_RULE = 18;
	private static final int ADD_VERTICAL_LIST_RULE = 19;
	private static final int ADD_TABLE_RULE = 20;

	/**
	 * This is resolved once when the class loads. Every call then uses it to ask the target for
	 * its IMathGrammar interface.
	 */
	private static final int IFACE = VO_MATH_I.VO_IMathGrammar.getValue();

	/**
	 * Each field holds one argument of the native call. The engine handle and the target handle
	 * come first, followed by the symbols and flags in the same order as the Java method's
	 * parameters. A fresh instance is built on each call, so no two calls share argument state.
	 */
	private static final class AddColumnarOperationRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 digitSymbol = new Int32();
		final Int32 carrySymbol = new Int32();
		/**
		 * The three flag values are passed through as raw ints, with no masking or check here.
		 */
		final Int32 decimalSeparatorFlags = new Int32();
		final Int32 cancelFlags = new Int32();
		final Int32 operationFlags = new Int32();

		private AddColumnarOperationRuleParameters()
		{
		}
	}

	/**
	 * Adds a columnar operation rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the columnar operation rule
	 * @param digitSymbol symbol representing digits
	 * @param carrySymbol symbol representing carries
	 * @param decimalSeparatorFlags decimal separator flags
	 * @param cancelFlags cancel flags
	 * @param operationFlags operation flags
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addColumnarOperationRule(EngineObject target, int targetSymbol, int digitSymbol, int carrySymbol, int decimalSeparatorFlags,
		int cancelFlags, int operationFlags) throws NullPointerException, IllegalStateException, InvalidOperationException,
		IllegalArgumentException
	{
		// This check runs before target.getEngine() is called, so the caller gets a message naming
		// the argument rather than an exception from the chained call.
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		// The engine handle comes from the target itself, so the call always runs on the engine
		// that owns the grammar.
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		// The interface handle is looked up on every call instead of being cached, because it is
		// obtained for this particular hTarget.
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddColumnarOperationRuleParameters parameters = new AddColumnarOperationRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		// Symbol ids are passed through without any range check in Java; the native call alone
		// decides whether they are valid.
		parameters.targetSymbol.set(targetSymbol);
		parameters.digitSymbol.set(digitSymbol);
		parameters.carrySymbol.set(carrySymbol);
		parameters.decimalSeparatorFlags.set(decimalSeparatorFlags);
		parameters.cancelFlags.set(cancelFlags);
		parameters.operationFlags.set(operationFlags);
		// A false return is the only failure signal checked here. On that path, Library.getError
		// is called with the engine, and the method returns nothing either way.
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_COLUMNAR_OPERATION_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * The fenced content comes before the two fence symbols, and the left fence comes before the
	 * right.
	 */
	private static final class AddFenceRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 leftSymbol = new Int32();
		final Int32 rightSymbol = new Int32();

		private AddFenceRuleParameters()
		{
		}
	}

	/**
	 * Adds a fence rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the fence rule
	 * @param sourceSymbol symbol of the fenced object
	 * @param leftSymbol symbol of the left fence
	 * @param rightSymbol symbol of the right fence
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addFenceRule(EngineObject target, int targetSymbol, int sourceSymbol, int leftSymbol, int rightSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddFenceRuleParameters parameters = new AddFenceRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.leftSymbol.set(leftSymbol);
		parameters.rightSymbol.set(rightSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_FENCE_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * The numerator comes before the denominator.
	 */
	private static final class AddFractionRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 numeratorSymbol = new Int32();
		final Int32 denominatorSymbol = new Int32();

		private AddFractionRuleParameters()
		{
		}
	}

	/**
	 * Adds a fraction rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the fraction rule
	 * @param numeratorSymbol symbol of the numerator
	 * @param denominatorSymbol symbol of the denominator
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addFractionRule(EngineObject target, int targetSymbol, int numeratorSymbol, int denominatorSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddFractionRuleParameters parameters = new AddFractionRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.numeratorSymbol.set(numeratorSymbol);
		parameters.denominatorSymbol.set(denominatorSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_FRACTION_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * The left member comes before the right, matching the Java parameter order.
	 */
	private static final class AddHorizontalPairRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 leftSymbol = new Int32();
		final Int32 rightSymbol = new Int32();

		private AddHorizontalPairRuleParameters()
		{
		}
	}

	/**
	 * Adds a horizontal pair rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the horizontal pair rule
	 * @param leftSymbol symbol of the left member of the pair
	 * @param rightSymbol symbol of the right member of the pair
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addHorizontalPairRule(EngineObject target, int targetSymbol, int leftSymbol, int rightSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddHorizontalPairRuleParameters parameters = new AddHorizontalPairRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.leftSymbol.set(leftSymbol);
		parameters.rightSymbol.set(rightSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_HORIZONTAL_PAIR_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Only two symbols are passed, the produced one and the one it may be replaced by. The order
	 * matters, because swapping them reverses the rule.
	 */
	private static final class AddIdentityRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();

		private AddIdentityRuleParameters()
		{
		}
	}

	/**
	 * Adds an identity rule to {@code target}, stating that {@code targetSymbol} can be replaced by {@code sourceSymbol}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the identity rule
	 * @param sourceSymbol symbol of the object
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addIdentityRule(EngineObject target, int targetSymbol, int sourceSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddIdentityRuleParameters parameters = new AddIdentityRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_IDENTITY_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * This is the same layout as AddFenceRuleParameters without the right fence.
	 */
	private static final class AddLeftFenceRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 leftSymbol = new Int32();

		private AddLeftFenceRuleParameters()
		{
		}
	}

	/**
	 * Adds a left fence rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the left fence rule
	 * @param sourceSymbol symbol of the fenced object
	 * @param leftSymbol symbol of the left fence
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addLeftFenceRule(EngineObject target, int targetSymbol, int sourceSymbol, int leftSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddLeftFenceRuleParameters parameters = new AddLeftFenceRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.leftSymbol.set(leftSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_LEFT_FENCE_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddOverscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 topSymbol = new Int32();

		private AddOverscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds an overscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the overscript rule
	 * @param sourceSymbol symbol of the object
	 * @param topSymbol symbol of the object displayed above
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addOverscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int topSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddOverscriptRuleParameters parameters = new AddOverscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.topSymbol.set(topSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_OVERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddPresubscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 indexSymbol = new Int32();

		private AddPresubscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds a presubscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the presubscript rule
	 * @param sourceSymbol symbol of the base
	 * @param indexSymbol symbol of the index
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addPresubscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int indexSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddPresubscriptRuleParameters parameters = new AddPresubscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.indexSymbol.set(indexSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_PRESUBSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddPresuperscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 exponentSymbol = new Int32();

		private AddPresuperscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds a presuperscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the presuperscript rule
	 * @param sourceSymbol symbol of the base
	 * @param exponentSymbol symbol of the exponent
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addPresuperscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int exponentSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddPresuperscriptRuleParameters parameters = new AddPresuperscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.exponentSymbol.set(exponentSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_PRESUPERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Only the radical's content is passed, since this layout has no index symbol.
	 */
	private static final class AddSqrtRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();

		private AddSqrtRuleParameters()
		{
		}
	}

	/**
	 * Adds a square root rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the square root rule
	 * @param sourceSymbol symbol of the radical's content
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addSqrtRule(EngineObject target, int targetSymbol, int sourceSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddSqrtRuleParameters parameters = new AddSqrtRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_SQRT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddSubscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 indexSymbol = new Int32();

		private AddSubscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds a subscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the subscript rule
	 * @param sourceSymbol symbol of the base
	 * @param indexSymbol symbol of the index
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addSubscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int indexSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddSubscriptRuleParameters parameters = new AddSubscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.indexSymbol.set(indexSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_SUBSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddSuperscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 exponentSymbol = new Int32();

		private AddSuperscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds a superscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the superscript rule
	 * @param sourceSymbol symbol of the base
	 * @param exponentSymbol symbol of the exponent
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addSuperscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int exponentSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddSuperscriptRuleParameters parameters = new AddSuperscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.exponentSymbol.set(exponentSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_SUPERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * The index comes before the exponent, in the same order as the Java parameters. Both are
	 * plain ints, so swapping them attaches each symbol to the other position without any error.
	 */
	private static final class AddSubsuperscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 indexSymbol = new Int32();
		final Int32 exponentSymbol = new Int32();

		private AddSubsuperscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds a subsuperscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the subsuperscript rule
	 * @param sourceSymbol symbol of the base
	 * @param indexSymbol symbol of the index
	 * @param exponentSymbol symbol of the exponent
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addSubsuperscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int indexSymbol, int exponentSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddSubsuperscriptRuleParameters parameters = new AddSubsuperscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.indexSymbol.set(indexSymbol);
		parameters.exponentSymbol.set(exponentSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_SUBSUPERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * The table rule takes a single source symbol, like the identity and vertical list rules.
	 */
	private static final class AddTableRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();

		private AddTableRuleParameters()
		{
		}
	}

	/**
	 * Adds a table rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the table rule
	 * @param sourceSymbol symbol of the object
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addTableRule(EngineObject target, int targetSymbol, int sourceSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddTableRuleParameters parameters = new AddTableRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_TABLE_RULE, parameters)) {
			Library.getError(engine);
		}
	}


	/**
	 * Bottom comes before top here, while AddVerticalPairRuleParameters takes top before bottom.
	 * Every symbol is a plain int, so a swapped order still compiles and only shows up as a wrong
	 * grammar.
	 */
	private static final class AddUnderoverscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 bottomSymbol = new Int32();
		final Int32 topSymbol = new Int32();

		private AddUnderoverscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds an underoverscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the underoverscript rule
	 * @param sourceSymbol symbol of the object
	 * @param bottomSymbol symbol of the object displayed below
	 * @param topSymbol symbol of the object displayed above
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addUnderoverscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int bottomSymbol, int topSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddUnderoverscriptRuleParameters parameters = new AddUnderoverscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.bottomSymbol.set(bottomSymbol);
		parameters.topSymbol.set(topSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_UNDEROVERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddUnderscriptRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();
		final Int32 bottomSymbol = new Int32();

		private AddUnderscriptRuleParameters()
		{
		}
	}

	/**
	 * Adds an underscript rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the underscript rule
	 * @param sourceSymbol symbol of the object
	 * @param bottomSymbol symbol of the object displayed below
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addUnderscriptRule(EngineObject target, int targetSymbol, int sourceSymbol, int bottomSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddUnderscriptRuleParameters parameters = new AddUnderscriptRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		parameters.bottomSymbol.set(bottomSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_UNDERSCRIPT_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	private static final class AddVerticalListRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 sourceSymbol = new Int32();

		private AddVerticalListRuleParameters()
		{
		}
	}

	/**
	 * Adds a vertical list rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the vertical list rule
	 * @param sourceSymbol symbol of the object
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addVerticalListRule(EngineObject target, int targetSymbol, int sourceSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddVerticalListRuleParameters parameters = new AddVerticalListRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.sourceSymbol.set(sourceSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_VERTICAL_LIST_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Top comes before bottom here, the reverse of the underscript and underoverscript layouts.
	 */
	private static final class AddVerticalPairRuleParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 targetSymbol = new Int32();
		final Int32 topSymbol = new Int32();
		final Int32 bottomSymbol = new Int32();

		private AddVerticalPairRuleParameters()
		{
		}
	}

	/**
	 * Adds a vertical pair rule to {@code target}.
	 * @param target target grammar the new rule is added to
	 * @param targetSymbol symbol produced by the vertical pair rule
	 * @param topSymbol symbol of the object displayed above
	 * @param bottomSymbol symbol of the object displayed below
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void addVerticalPairRule(EngineObject target, int targetSymbol, int topSymbol, int bottomSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		AddVerticalPairRuleParameters parameters = new AddVerticalPairRuleParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.targetSymbol.set(targetSymbol);
		parameters.topSymbol.set(topSymbol);
		parameters.bottomSymbol.set(bottomSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, ADD_VERTICAL_PAIR_RULE, parameters)) {
			Library.getError(engine);
		}
	}

	/**
	 * Both createNonTerminalSymbol overloads share this layout. The String overload leaves charset
	 * unset and fills only name.
	 */
	private static final class CreateNonTerminalSymbolParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();

		private CreateNonTerminalSymbolParameters()
		{
		}
	}

	/**
	 * Creates a non-terminal symbol.
	 *
	 * @param target target grammar the symbol is created in
	 * @param charset character set encoding of {@code name}
	 * @param name symbol's name
	 * @return id of the newly created symbol
	 * @throws NullPointerException if {@code target} or {@code name} is null
	 * @throws IllegalArgumentException if {@code name} is empty
	 */
	public final int createNonTerminalSymbol(EngineObject target, Charset charset, byte[] name)
		throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException, IllegalArgumentException
	{
		// All argument checks run before any native handle is read or any native call is made.
		// When several arguments are bad, the first failing check in this order decides the
		// exception: target first, then name.
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (name == null) {
			throw new NullPointerException("invalid name: null is not allowed");
		}
		if (name.length == 0) {
			throw new IllegalArgumentException("invalid name: empty string is not allowed");
		}
		// This runs after the argument checks and before any handle is taken from charset. The
		// String overloads take no Charset and do not call it.
		Library.checkEngine(target, charset);
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long hCharset = charset.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		CreateNonTerminalSymbolParameters parameters = new CreateNonTerminalSymbolParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.charset.set(hCharset);
		final voString xname = new voString();
		// Only the first element of the Int8 array is stored, which points at the start of the
		// bytes. The length travels separately in byteCount, so byteCount must stay equal to the
		// length of the array that was wrapped.
		xname.bytes.set(Int8.newArray(name)[0]);
		xname.byteCount.set(name.length);
		parameters.name.set(xname);
		final int result = Library.invokeIntInterfaceFunction(engine, iGrammar, CREATE_NON_TERMINAL_SYMBOL, parameters);
		// Only negative results count as failure, so 0 is a valid symbol id.
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * Creates a non-terminal symbol, its name being passed to the engine in UTF-8.
	 *
	 * @param target target grammar the symbol is created in
	 * @param name symbol's name
	 * @return id of the newly created symbol
	 * @throws NullPointerException if {@code target} or {@code name} is null
	 * @throws IllegalArgumentException if {@code name} is empty
	 */
	public final int createNonTerminalSymbol(EngineObject target, String name)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (name == null) {
			throw new NullPointerException("invalid name: null is not allowed");
		}
		// A non-empty String always encodes to at least one UTF-8 byte, so this check also keeps
		// the byte array below from being empty.
		if (name.length() == 0) {
			throw new IllegalArgumentException("invalid name: empty string is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		CreateNonTerminalSymbolParameters parameters = new CreateNonTerminalSymbolParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		final voString xname = new voString();
		try {
			// byteCount is the UTF-8 length, not name.length(). For "αβ", length() is 2 but the
			// encoded array holds 4 bytes.
			final byte[] bytes = name.getBytes("UTF-8");
			xname.bytes.set(Int8.newArray(bytes)[0]);
			xname.byteCount.set(bytes.length);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. The
			// AssertionError only turns the checked exception into an unchecked one.
			throw new AssertionError("i hate Java checked exceptions !");
		}
		parameters.name.set(xname);
		final int result = Library.invokeIntInterfaceFunction(engine, iGrammar, CREATE_NON_TERMINAL_SYMBOL, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * name comes before str, and each is sent as its own voString with its own byte count.
	 */
	private static final class CreateTerminalSymbolParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
		final Pointer str = new Pointer();

		private CreateTerminalSymbolParameters()
		{
		}
	}

	/**
	 * Creates a terminal symbol with the specified {@code str} representation.
	 *
	 * @param target target grammar the symbol is created in
	 * @param charset character set encoding of {@code str} and {@code name}
	 * @param name symbol's name
	 * @param str string representation of the symbol to be created
	 * @return id of the newly created symbol
	 * @throws NullPointerException if {@code target}, {@code name} or {@code str} is null
	 * @throws IllegalArgumentException if {@code name} or {@code str} is empty
	 */
	public final int createTerminalSymbol(EngineObject target, Charset charset, byte[] name, byte[] str)
		throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (name == null) {
			throw new NullPointerException("invalid name: null is not allowed");
		}
		if (name.length == 0) {
			throw new IllegalArgumentException("invalid name: empty string is not allowed");
		}
		// str is checked only after name has passed both of its checks, so a call with both name
		// and str null reports name.
		if (str == null) {
			throw new NullPointerException("invalid str: null is not allowed");
		}
		if (str.length == 0) {
			throw new IllegalArgumentException("invalid str: empty string is not allowed");
		}
		Library.checkEngine(target, charset);
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long hCharset = charset.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		CreateTerminalSymbolParameters parameters = new CreateTerminalSymbolParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.charset.set(hCharset);
		final voString xname = new voString();
		xname.bytes.set(Int8.newArray(name)[0]);
		xname.byteCount.set(name.length);
		parameters.name.set(xname);
		// str gets its own voString. Reusing xname would make name and str share one pointer and
		// one count.
		final voString xstr = new voString();
		xstr.bytes.set(Int8.newArray(str)[0]);
		xstr.byteCount.set(str.length);
		parameters.str.set(xstr);
		final int result = Library.invokeIntInterfaceFunction(engine, iGrammar, CREATE_TERMINAL_SYMBOL, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * Creates a terminal symbol with the specified {@code str} representation, {@code name} and {@code str} being passed to the
	 * engine in UTF-8.
	 *
	 * @param target target grammar the symbol is created in
	 * @param name symbol's name
	 * @param str string representation of the symbol to be created
	 * @return id of the newly created symbol
	 * @throws NullPointerException if {@code target}, {@code name} or {@code str} is null
	 * @throws IllegalArgumentException if {@code name} or {@code str} is empty
	 */
	public final int createTerminalSymbol(EngineObject target, String name, String str)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException, LimitExceededException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (name == null) {
			throw new NullPointerException("invalid name: null is not allowed");
		}
		if (name.length() == 0) {
			throw new IllegalArgumentException("invalid name: empty string is not allowed");
		}
		if (str == null) {
			throw new NullPointerException("invalid str: null is not allowed");
		}
		if (str.length() == 0) {
			throw new IllegalArgumentException("invalid str: empty string is not allowed");
		}
		// This overload never calls Library.checkEngine and never sets parameters.charset. Both
		// strings reach the engine only as UTF-8 bytes.
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		CreateTerminalSymbolParameters parameters = new CreateTerminalSymbolParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		final voString xname = new voString();
		try {
			final byte[] bytes = name.getBytes("UTF-8");
			xname.bytes.set(Int8.newArray(bytes)[0]);
			xname.byteCount.set(bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("i hate Java checked exceptions !");
		}
		parameters.name.set(xname);
		final voString xstr = new voString();
		try {
			// str is encoded separately from name, and its byteCount also counts UTF-8 bytes. For
			// example, "√" is one char but three bytes.
			final byte[] bytes = str.getBytes("UTF-8");
			xstr.bytes.set(Int8.newArray(bytes)[0]);
			xstr.byteCount.set(bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("i hate Java checked exceptions !");
		}
		parameters.str.set(xstr);
		final int result = Library.invokeIntInterfaceFunction(engine, iGrammar, CREATE_TERMINAL_SYMBOL, parameters);
		if (result < 0) {
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * Besides the two handles, this call takes one argument, the start symbol id, which is passed
	 * without a Java-side check.
	 */
	private static final class SetStartSymbolParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 startSymbol = new Int32();

		private SetStartSymbolParameters()
		{
		}
	}

	/**
	 * Sets the start symbol of the grammar.
	 *
	 * @param target target grammar
	 * @param startSymbol the start symbol
	 * @throws NullPointerException if {@code target} is null
	 */
	public final void setStartSymbol(EngineObject target, int startSymbol)
		throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = target.getEngine().getNativeReference();
		final long hTarget = target.getNativeReference();
		final long iGrammar = Library.getInterface(engine, hTarget, IFACE);
		SetStartSymbolParameters parameters = new SetStartSymbolParameters();
		parameters.engine.set(engine);
		parameters.target.set(hTarget);
		parameters.startSymbol.set(startSymbol);
		if (!Library.invokeBooleanInterfaceFunction(engine, iGrammar, SET_START_SYMBOL, parameters)) {
			Library.getError(engine);
		}
	}
}
