package app.solve;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import math.base.WorksheetFragment;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Variable;
import app.model.CombineInequalities;
import app.model.JunctionStep;
import app.model.RangeStep;
import app.model.ReplacePlusMinusStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import logarithm.rules.LogCommonBaseOp;
import logarithm.rules.LogEquationOp;
import algebra.steps.AbsoluteValueEquation;
import algebra.steps.ClearDenominator;
import algebra.steps.ClearFractionsStep;
import algebra.steps.ContradictionOrIdentity;
import algebra.steps.CrossMultiply;
import algebra.steps.EliminateBothRoots;
import algebra.steps.EvenPowerBaseZero;
import algebra.steps.FactorQuadraticStep;
import algebra.steps.FactorToZeroStep;
import algebra.steps.FlipSignStep;
import algebra.steps.InequalityRule;
import algebra.steps.MoveFactors;
import algebra.steps.MoveTerm;
import algebra.steps.PowerCollectStep;
import algebra.steps.PowerSubstitutionStep;
import algebra.steps.QuadraticFormatStep;
import algebra.steps.QuadraticFormula;
import algebra.steps.ReciprocalPower;
import algebra.steps.RemoveParentheses;
import algebra.steps.RootEliminationStep;
import algebra.steps.SwapSides;
import algebra.steps.TakeRootBothSides;
import algebra.steps.ZeroFactorPrinciple;
import mm.rules.trig.QuadraticSubstitution;
import mm.rules.trig.TrigEquationSolver;
import mm.ui.ExpressionScreen;

/**
 * Screen that solves an equation by searching the shared step factories, caching the search result
 * for each expression it is asked about.
 */
public class EquationSolver extends ExpressionScreen {

	/**
	 * Passed unchanged to every SolveSearch. The instances are static and shared by all solvers,
	 * so any state they hold is shared too.
	 */
	private static final StepFactory[] factories = {
		new ReciprocalPower(), new CrossMultiply(), new SwapSides(),
		new QuadraticFormatStep(), new ClearFractionsStep(), new FactorToZeroStep(),
		new FactorQuadraticStep(), new TrigEquationSolver(), new QuadraticSubstitution(),
		new QuadraticFormula(), new PowerCollectStep(), new LogEquationOp(),
		new LogCommonBaseOp(), new EliminateBothRoots(), new MoveTerm(),
		new ClearDenominator(), new MoveFactors(), new FlipSignStep(),
		new AbsoluteValueEquation(), new TakeRootBothSides(), new RootEliminationStep(),
		new ZeroFactorPrinciple(), new EvenPowerBaseZero(), new JunctionStep(),
		new SimplifyStep(), new ReplacePlusMinusStep(), new RangeStep(),
		new CombineInequalities(), new ContradictionOrIdentity(), new InequalityRule(),
		new PowerSubstitutionStep(), new RemoveParentheses()};

	// Solutions already found, keyed by expression at the same index.
	private final List cacheKeys = new ArrayList();
	/**
	 * Kept index-aligned with cacheKeys: entries are appended to both lists together and never
	 * removed.
	 */
	private final List cacheValues = new ArrayList();

	/**
	 * Read by SolveContext for every context it creates.
	 */
	final Variable environment;

	public EquationSolver(Expression expr, WorksheetFragment frag, Variable env) {
		super(expr, frag);
		environment = env;
	}

	/**
	 * Keys are matched with equals by a linear search. An empty result is cached too, so a
	 * repeated request returns null without searching again.
	 */
	public Step solve(StepContext ctx) {
		Step step = null;
		Expression expr = ctx.getExpression();
		List values;
		if (this.cacheKeys.contains(expr)) {
			values = (List) this.cacheValues.get(this.cacheKeys.indexOf(expr));
		} else {
			values = new SolveSearch(factories).solve(ctx);
			this.cacheKeys.add(expr);
			this.cacheValues.add(values);
		}
		// Returns null when the search found nothing.
		if (!values.isEmpty()) {
			step = new SolveStep(this, ctx.getExpression(), (Step[]) values.toArray(new Step[0]));
		}
		return step;
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Solve", false, true);
		text.appendExpression(this.expression);
		return text;
	}

	@Override
	public void prepare() {
		super.prepare();
		// Builds the root step with a fresh search, bypassing the cache.
		this.steps = new SolveSearch(factories).solve(new SolveContext(this, this.expression));
	}

	@Override
	public void afterStep() {
		// A check runs only for a non-constant expression whose form after the last step (the
		// stack then holds one more entry than there are steps) is an equation or disjunction.
		// Either path calls proceed exactly once, before the check, so the step is shown first.
		if (!this.expression.isConstant() && this.stack.size() > this.steps.size()
			&& (this.result.getType() == ExpressionType.EQUATION || this.result.getType() == ExpressionType.DISJUNCTION)) {
			EquationCheck check = EquationCheck.create(this.expression, this.result, worksheet);
			if (check != null && !check.isValid()) {
				proceed();
				// setParent runs the check at once.
				check.setParent(this);
				return;
			}
		}
		proceed();
	}

	/**
	 * Searches a solution of this solver's own expression (through the cache, so the found steps
	 * are the first cached value) and tells whether one was found.
	 */
	public boolean isSolvable() {
		return solve(new SolveContext(this, this.expression)) != null;
	}

	/**
	 * The solved form of the expression: the result of the last found step, or null.
	 */
	public Expression getSolution() throws StepException {
		Step step = solve(new SolveContext(this, this.expression));
		return step == null ? null : step.advance();
	}

	public Expression getResult() throws StepException {
		return getSolution();
	}

	/**
	 * Returns the live list, so callers see later additions and any change they make alters the
	 * cache.
	 */
	public List getCacheValues() {
		return this.cacheValues;
	}

}
