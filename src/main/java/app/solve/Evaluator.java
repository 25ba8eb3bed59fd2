/*
 * Picks one rewrite step per expression node: evaluate(Expression) checks the shared deadline and
 * dispatches through accept to the visit method for the node's class, which usually calls that
 * type's evaluate overload. Each overload tries its rule factories in a fixed order and returns
 * the first non-null step, falling back to a CarryDownStep, so visits never yield null.
 * collectSteps and simplify apply evaluate repeatedly, advancing the expression after each step,
 * until a CarryDownStep, a StepException or the limit stops them. Static flags set on rule classes
 * by integral, limit and derivative evaluation outlive each call and are shared by every instance.
 */
package app.solve;

import java.util.ArrayList;
import java.util.List;

import math.base.Logger;
import math.expr.AbsoluteValue;
import math.expr.Conjunction;
import math.expr.Disjunction;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Pi;
import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionVisitor;
import math.expr.Infinity;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.Negation;
import math.expr.Parentheses;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Root;
import math.expr.SolutionSet;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.TrigFunction;
import app.model.AbsoluteValueStep;
import app.model.AbsoluteValueStep2;
import app.model.BreakRootStep;
import app.model.CarryDownStep;
import app.model.FactorStep;
import app.model.RootSimplifier;
import app.model.RootStepFactory;
import app.model.RootWithinRootStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import mm.rules.algebra.CollectPowerQuotientRule;
import mm.rules.algebra.CombineRootPower;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.ExpLogInverse;
import mm.rules.algebra.ExpandBinomialRule;
import mm.rules.algebra.ExpandPolynomialRule;
import mm.rules.algebra.ExpandTermRule;
import mm.rules.algebra.IntegerPowerRule;
import mm.rules.algebra.MoveToOtherSideRule;
import mm.rules.algebra.NegativeBasePower;
import mm.rules.algebra.RemoveAbsEvenPower;
import mm.rules.algebra.TrigSquareIdentity;
import mm.e.chainrule.ChainRuleDerivative;
import mm.e.chainrule.DerivativeOfExpression;
import mm.e.chainrule.DerivativeRule;
import mm.e.chainrule.ProductQuotientRule;
import mm.e.chainrule.SimplifyDerivativeRule;
import app.integral.rules.AbsoluteValueIntegral;
import app.integral.rules.ChainRule;
import app.integral.rules.ChebyshevOp;
import app.integral.rules.DefiniteIntegralOp;
import app.integral.rules.DistributeFractionsOp;
import app.integral.rules.InfiniteBoundsRule;
import app.integral.rules.IntegralBySubstitution;
import app.integral.rules.IntegralSolver;
import app.integral.rules.IntegrationByParts;
import app.integral.rules.RationalFractionIntegral;
import app.calc.limit.AbsoluteValueRule;
import app.calc.limit.EvenRootLimitOp;
import app.calc.limit.ExponentialLimitOp;
import app.calc.limit.InfinityFractionRule;
import app.calc.limit.LHopitalRule;
import app.calc.limit.LimitDefinitionRule;
import app.calc.limit.LimitRule;
import app.calc.limit.PolynomialLimitRule;
import app.calc.limit.RootQuotientLimitRule;
import app.calc.limit.SimplifyFunctionOfLimit;
import app.calc.limit.SimplifyLimit;
import app.calc.limit.SqueezingTheoremOp;
import app.calc.limit.SubstitutionOp;
import app.calc.limit.SumLimitRule;
import logarithm.rules.LogOfPowerOp;
import logarithm.rules.LogPowerBaseRule;
import logarithm.rules.LogRaisedToProductRule;
import logarithm.rules.LogDistributionOp;
import app.rules.algebra.ExpandProduct;
import app.rules.algebra.ExpandTerm;
import app.rules.algebra.FactorOrderRule;
import app.rules.algebra.FractionCombiner;
import app.rules.algebra.PowerLogRule;
import app.rules.algebra.ProductSimplifier;
import app.rules.algebra.TrigProductRule;
import app.rules.algebra.ZeroFactorRule;
import algebra.fractions.DivideQuotient;
import algebra.fractions.DropUnitDenominator;
import algebra.fractions.MultiplyByInverse;
import algebra.fractions.RationalizeDenominator;
import algebra.fractions.ReduceFraction;
import algebra.fractions.ResolveFractionSigns;
import algebra.fractions.SimplifyQuotient;
import algebra.factor.FactorOutCommon;
import algebra.factor.FactorOutFactor;
import algebra.factor.LcdCombine;
import algebra.factor.LogarithmCombination;
import algebra.factor.ReorderStep;
import algebra.factor.SimplifySum;
import algebra.factor.SinCosProductRule;
import algebra.factor.SumFactorization;
import mm.rules.trig.ReciprocalRule;
import mm.model.trig.TrigAngleSumRule;
import mm.model.trig.TrigDegreeRule;
import mm.rules.trig.TrigIdentityRule;
import mm.model.trig.TrigPythagoreanRule;
import mm.rules.trig.TrigSubstitution;
import mm.ui.ExpressionScreen;
import algebra.solver.DecimalToFraction;
import algebra.solver.ExpressionUtil;

public class Evaluator implements ExpressionVisitor {
	
	/**
	 * Set by the first evaluate(Expression) call that finds the deadline passed; while it stays
	 * set, later time-outs return a CarryDownStep without logging again.
	 */
	public static boolean timedOut;

	/**
	 * Step budget used when collectSteps gets a limit of 0, or simplify a limit of 0 or -1; being
	 * public and static, a change affects every instance.
	 */
	public static int maxSteps = 30;

	/**
	 * Starts at 1. Only 2 makes isEnabled false and isAlternate true; isIntegralMode is true for
	 * every value except 1 and 3, so the default reports false.
	 */
	private int	mode	= 1;

	/**
	 * Each visit returns an Object that is always a Step; most pass obj to the evaluate overload
	 * for its static type, which needs no further dispatch. Differentiation and Logarithm keep
	 * their rule chains here instead.
	 */
	@Override
	public Object visit(TrigFunction obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(AbsoluteValue obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Product obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Quotient obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Power obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Range obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Root obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Sum obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(SolutionSet obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Variable obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Conjunction obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Constant obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Decimal obj) {
		return evaluate(obj);
	}

	@Override
	public Object visit(Differentiation obj) {
		// Derivative rules are tried in order; the first non-null step wins, and later factories
		// run only when every earlier one returned null.
		Step step = DerivativeOfExpression.create(obj, this);
		if (step == null) {
			// Turned on before the simplification fallback and left on afterwards.
			// evaluate(LimitExpression) switches it off again, so whichever of the two ran last decides.
			EliminateFractionalExponentRule.enabled = true;
			step = SimplifyDerivativeRule.simplifyDerivative(obj, this);
			if (step == null) {
				step = DerivativeRule.createDerivativeStep(obj);
				if (step == null) {
					step = ProductQuotientRule.fromExpression(obj);
					if (step == null) {
						step = ChainRuleDerivative.create(obj, this);
						if (step == null) {
							// CarryDownStep marks that no rule applied, which is what makes
							// collectSteps and simplify stop on this node.
							step = new CarryDownStep(obj);
						}
					}
				}
			}
		}
		return step;
	}

	@Override
	public Object visit(Disjunction obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(EulerConstant obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Equation obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Infinity obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(IntegerConstant obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Integral obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(LimitExpression obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Logarithm obj) {
		// The four logarithm rules come before the generic SimplifyStep, so a logarithm gets one
		// of their steps whenever any of them matches.
		Step step = LogOfPowerOp.create(obj);
		if (step == null) {
			step = LogRaisedToProductRule.createRule(obj, this);
			if (step == null) {
				step = LogPowerBaseRule.createRule(obj);
				if (step == null) {
					step = LogDistributionOp.tryCreate(obj, this);
					if (step == null) {
						step = SimplifyStep.create(obj, this, false);
						if (step == null) {
							step = new CarryDownStep(obj);
						}
					}
				}
			}
		}
		return step;
	}
	@Override
	public Object visit(Parentheses obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Pi obj) {
		return evaluate(obj);
	}
	@Override
	public Object visit(Negation obj) {
		return evaluate(obj);
	}

	/**
	 * Returns this so a mode can be chosen while constructing, e.g. new Evaluator().setMode(2) for
	 * the alternate mode.
	 */
	public Evaluator setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public boolean isEnabled() {
		return mode != 2;
	}

	/**
	 * Mode 2 is the alternate (factoring) mode.
	 */
	public boolean isAlternate() {
		return mode == 2;
	}
	
	/**
	 * Calls accept directly, so unlike evaluate(Expression) it ignores the deadline; true when the
	 * step chosen for the node reports itself not reversible. isEvaluated and isSimplified run
	 * exactly this test.
	 */
	public boolean isUnsolved(Expression expression) {
		return !((Step) expression.accept(this)).isReversible();
	}

	public boolean isEvaluated(Expression expression) { return isUnsolved(expression); }

	public boolean isSimplified(Expression expression) { return isUnsolved(expression); }
	
	/**
	 * Applies up to {@code limit} steps (or {@link #maxSteps} when 0) and returns
	 * the final expression together with the applied steps, or null if none applied.
	 */
	public Object[] collectSteps(Expression expr, int limit) {
		// Stays null both when no step applied and when a StepException interrupts the run; in the
		// latter case the steps already collected are not returned.
		Object[] result = null;
		List steps = new ArrayList();
		// Only 0 selects maxSteps here; a negative limit fails the first loop test, so null is
		// returned.
		if (limit == 0) {
			limit = maxSteps;
		}
		int n = 0;
		// n is incremented on each test, including the failing one: with limit 3 the body runs for
		// n = 0, 1, 2 and the final test leaves n at 4.
		for (; (n++ < limit); ) {
			Step step = evaluate(expr);
			// A CarryDownStep is not recorded, since it means the expression cannot be rewritten
			// further.
			if (step == null || step instanceof CarryDownStep) break;
			steps.add(step);
			try {
				expr = step.advance();
			} catch (StepException e) {
				return result;
			}
		}
		// n reaches limit + 1 only when all limit iterations ran without a break, i.e. the budget
		// was used up; a break on the last iteration leaves n at limit and logs nothing.
		if (n == limit + 1) {
			Logger.logWarnWithTag(Evaluator.class.getSimpleName(), new StringBuilder(String.valueOf(n)).append(", expression: ").append(expr.toString()).append("; input: ").append(ExpressionScreen.currentExpression).toString());
		}
		if (steps.size() != 0) {
			// The pair holds the last expression reached and the list of applied steps in order;
			// the caller must cast both elements.
			result = new Object[] { expr , steps };
		}
		return result;
	}

	/**
	 * Same loop as collectSteps, but only the last expression is kept: on a StepException the
	 * expression before the failing step is returned instead of null, and with no applicable step
	 * the input comes back unchanged.
	 */
	public Expression simplify(Expression expr, int limit) {
		// -1 is treated like 0 here; any other negative limit skips the loop and returns expr as
		// it is.
		if (limit == 0 || limit == -1) {
			limit = maxSteps;
		}
		int n = 0;
		Expression expr2 = expr;
		for (; (n++ < limit); ) {
			Step step = evaluate(expr2);
			if (step == null || step instanceof CarryDownStep) break;
			try {
				expr2 = step.advance();
			} catch (StepException e) {
				return expr2;
			}
		}
		// Logs only when the loop ran all limit iterations without stopping, by the same n ==
		// limit + 1 test as collectSteps, under a distinct tag.
		if (n == limit + 1) {
			Logger.logWarnWithTag(new StringBuilder(String.valueOf(Evaluator.class.getSimpleName())).append("2 ").toString(), new StringBuilder(String.valueOf(n)).append(", expression: ").append(expr2.toString()).append("; input: ").append(ExpressionScreen.currentExpression).toString());
		}
		return expr2;
	}
	
	/**
	 * Earlier factories shadow later ones: SimplifyStep is reached only when none of the six
	 * trigonometric rules returns a step.
	 */
	public Step evaluate(TrigFunction obj) {
		Step step = TrigPythagoreanRule.create(obj, this);
		if (step == null) {
			step = TrigDegreeRule.create(obj);
			if (step == null) {
				step = TrigIdentityRule.tryCreate(obj, this);
				if (step == null) {
					step = TrigSubstitution.forExpression(obj);
					if (step == null) {
						step = ReciprocalRule.create(obj);
						if (step == null) {
							step = TrigAngleSumRule.create(obj);
							if (step == null) {
								step = SimplifyStep.create(obj, this);
								if (step == null) {
									step = new CarryDownStep(obj);
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(AbsoluteValue obj) {
		// EvenRootLimitOp.simplify is the first factory for absolute values, products, quotients,
		// roots and sums, so it takes precedence over every type-specific rule there.
		Step step = EvenRootLimitOp.simplify(obj, this);
		if (step == null) {
			step = AbsoluteValueStep.create(obj);
			if (step == null) {
				step = SimplifyStep.create(obj, this, false);
				if (step == null) {
					step = AbsoluteValueStep2.create(obj);
					if (step == null) {
						step = new CarryDownStep(obj);
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(Product obj) {
		Step step = EvenRootLimitOp.simplify(obj, this);
		if (step == null) {
			// ZeroFactorRule runs before all other product rewrites, so a product it matches gets
			// its step instead of any expansion or reordering.
			step = ZeroFactorRule.create(obj);
			if (step == null) {
				step = TrigProductRule.create(obj, this);
				if (step == null) {
					step = PowerLogRule.create(obj);
					if (step == null) {
						step = ProductSimplifier.simplifyProduct(obj, this);
						if (step == null) {
							step = ExpandProduct.tryExpand(obj, this);
							if (step == null) {
								step = ExpandTerm.tryExpand(obj, this);
								if (step == null) {
									step = FractionCombiner.tryCreate(obj);
									if (step == null) {
										step = SimplifyStep.create(obj, this);
										if (step == null) {
											step = FactorOrderRule.create(obj);
											if (step == null) {
												step = new CarryDownStep(obj);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	/**
	 * FactorStep and CollectPowerQuotientRule are tried only after all earlier quotient factories
	 * returned null.
	 */
	public Step evaluate(Quotient obj) {
		Step step = EvenRootLimitOp.simplify(obj, this);
		if (step == null) {
			step = DivideQuotient.tryCreate(obj);
			if (step == null) {
				step = TrigSubstitution.forExpression(obj);
				if (step == null) {
					step = SimplifyQuotient.tryCreate(obj);
					if (step == null) {
						step = DropUnitDenominator.tryCreate(obj);
						if (step == null) {
							step = MultiplyByInverse.tryCreate(obj);
							if (step == null) {
								step = SimplifyStep.create(obj, this, true);
								if (step == null) {
									step = ReduceFraction.tryCreate(obj, this);
									if (step == null) {
										step = RationalizeDenominator.tryCreate(obj, this);
										if (step == null) {
											step = ResolveFractionSigns.tryCreate(obj);
											if (step == null) {
												step = FactorStep.create(obj, this);
												if (step == null) {
													step = CollectPowerQuotientRule.tryCreate(obj);
													if (step == null) {
														step = new CarryDownStep(obj);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(Power obj) {
		// For powers ExpandTermRule.match precedes EvenRootLimitOp; MoveToOtherSideRule comes
		// last, and its static enabled flag is switched by evaluate(Integral) and
		// evaluate(LimitExpression).
		Step step = ExpandTermRule.match(obj);
		if (step == null) {
			step = EvenRootLimitOp.simplify(obj, this);
			if (step == null) {
				step = TrigSquareIdentity.create(obj, this);
				if (step == null) {
					step = IntegerPowerRule.match(obj, this);
					if (step == null) {
						step = ExpLogInverse.create(obj, this);
						if (step == null) {
							step = RemoveAbsEvenPower.create(obj, this);
							if (step == null) {
								step = SimplifyStep.create(obj, this, true);
								if (step == null) {
									step = EliminateFractionalExponentRule.match(obj);
									if (step == null) {
										step = ExpandBinomialRule.match(obj, this);
										if (step == null) {
											step = ExpandPolynomialRule.match(obj, this);
											if (step == null) {
												step = NegativeBasePower.create(obj);
												if (step == null) {
													step = CombineRootPower.create(obj);
													if (step == null) {
														step = MoveToOtherSideRule.match(obj);
														if (step == null) {
															step = new CarryDownStep(obj);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(Range obj) {
		// Range, Conjunction, Disjunction, Equation and Parentheses each try only SimplifyStep
		// with true as last argument before carrying down.
		Step step = SimplifyStep.create(obj, this, true);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(Root obj) {
		Step step = EvenRootLimitOp.simplify(obj, this);
		if (step == null) {
			step = RootSimplifier.createSimplifier(obj, this);
			if (step == null) {
				step = SimplifyStep.create(obj, this, true);
				if (step == null) {
					step = BreakRootStep.create(obj);
					if (step == null) {
						step = RootStepFactory.create(obj);
						if (step == null) {
							step = RootWithinRootStep.create(obj);
							if (step == null) {
								step = new CarryDownStep(obj);
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(Sum obj) {
		Step step = EvenRootLimitOp.simplify(obj, this);
		if (step == null) {
			step = SinCosProductRule.create(obj);
			if (step == null) {
				step = LogarithmCombination.tryCreate(obj, this);
				if (step == null) {
					step = SimplifySum.buildSum(obj, this);
					if (step == null) {
						step = LcdCombine.combine(obj, this);
						if (step == null) {
							step = FactorOutFactor.create(obj, this);
							if (step == null) {
								step = SumFactorization.tryCreate(obj, this);
								if (step == null) {
									step = FactorOutCommon.factorOut(obj, this);
									if (step == null) {
										step = ReorderStep.reorder(obj);
										if (step == null) {
											step = new CarryDownStep(obj);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	/**
	 * No rule applies to this node, nor to Variable, Decimal, EulerConstant, Infinity, IntegerConstant
	 * or Pi; they always carry down.
	 */
	public Step evaluate(SolutionSet obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Variable obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Conjunction obj) {
		Step step = SimplifyStep.create(obj, this, true);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(Constant obj) {
		// DecimalToFraction.parseDecimal is the only rule for a Constant; a null result carries
		// the constant down.
		Step step = DecimalToFraction.parseDecimal(obj);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(Decimal obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Disjunction obj) {
		Step step = SimplifyStep.create(obj, this, true);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(EulerConstant obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Equation obj) {
		Step step = SimplifyStep.create(obj, this, true);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(Infinity obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(IntegerConstant obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Integral obj) {
		// These static flags stay set after this call and also affect evaluations of other node
		// types. evaluate(LimitExpression) turns MoveToOtherSideRule off again.
		MoveToOtherSideRule.enabled = true;
		RootSimplifier.checkAbsoluteValue = true;
		RootSimplifier.allowVariables = true;
		// Dedicated integration rules run first; the first non-null step is returned directly,
		// skipping the simplification checks below.
		Step step = DefiniteIntegralOp.tryCreate(obj);
		if (step == null) {
			step = InfiniteBoundsRule.match(obj, this);
			if (step == null) {
				step = IntegralSolver.integrateTerm(obj, this);
				if (step == null) {
					step = ChainRule.applyChainRule(obj, this);
					if (step == null) {
						step = ChebyshevOp.solve(obj, this);
						if (step == null) {
							// A plain simplification is only taken when no dedicated integration rule fits better.
							Step simplified = SimplifyStep.create(obj, this);
							if (simplified != null) {
								try {
									// The condition is false only when the simplification uses one
									// of the five listed rule types, DistributeFractionsOp finds
									// nothing in the simplified integral, and
									// IntegralBySubstitution returns a step, which is then
									// returned below; by short-circuiting, substitution is
									// attempted only in that case. advance may throw, which the
									// catch handles.
									if (!ExpressionUtil.containsFunctionType(simplified, ExpandBinomialRule.class) && !ExpressionUtil.containsFunctionType(simplified, RationalizeDenominator.class) && !ExpressionUtil.containsFunctionType(simplified, TrigSubstitution.class) && !ExpressionUtil.containsFunctionType(simplified, TrigSquareIdentity.class) && !ExpressionUtil.containsFunctionType(simplified, EliminateFractionalExponentRule.class) || DistributeFractionsOp.distribute((Integral) simplified.advance(), this) != null || (step = IntegralBySubstitution.solve(obj, this, false, null, null, null)) == null) {
										// A simplification that did not expand terms or products
										// is returned as it is; an expanding one is kept only if
										// neither a rational-fraction nor an absolute-value
										// integral applies.
										if (!ExpressionUtil.containsFunctionType(simplified, ExpandTerm.class) && !ExpressionUtil.containsFunctionType(simplified, ExpandProduct.class)) {
											return simplified;
										}
										step = RationalFractionIntegral.integrateRationalFraction(obj, this);
										if (step == null) {
											AbsoluteValueIntegral absStep = AbsoluteValueIntegral.integrateAbsoluteValue(obj, this);
											// Returns the simplification when no absolute-value
											// integral applies and the simplified integral yields
											// a step; this casts the advanced result to Integral.
											if (absStep == null && ((Integral) simplified.advance()).accept(this) != null) {
												return simplified;
											}
											step = absStep;
										}
									}
									// Non-null here when substitution, the rational-fraction rule
									// or the absolute-value rule produced a step; otherwise the
									// fallback chain below runs.
									if (step != null) {
										return step;
									}
								} catch (StepException e) {
									// A failed advance is only printed; control then falls through
									// to the fallback chain.
									e.printStackTrace();
								}
							}
							// Fallback order after a rejected or absent simplification;
							// IntegrationByParts is tried last.
							step = AbsoluteValueIntegral.integrateAbsoluteValue(obj, this);
							if (step == null) {
								step = IntegralBySubstitution.solve(obj, this, false, null, null, null);
								if (step == null) {
									step = RationalFractionIntegral.integrateRationalFraction(obj, this);
									if (step == null) {
										step = DistributeFractionsOp.distribute(obj, this);
										if (step == null) {
											step = IntegrationByParts.integrateByParts(obj, this);
											if (step == null) {
												step = new CarryDownStep(obj);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(LimitExpression obj) {
		// Resets the static flags that evaluate(Differentiation) and evaluate(Integral) may have
		// left on, and clears ExpLogInverse.disabled, before any limit rule runs.
		EliminateFractionalExponentRule.enabled = false;
		MoveToOtherSideRule.enabled = false;
		ExpLogInverse.disabled = false;
		Step step = LimitRule.create(obj, this);
		if (step == null) {
			step = AbsoluteValueRule.create(obj, this);
			if (step == null) {
				step = LimitDefinitionRule.create(obj, this);
				if (step == null) {
					step = SqueezingTheoremOp.tryApply(obj, this);
					if (step == null) {
						step = SubstitutionOp.trySubstitute(obj, this);
						if (step == null) {
							step = InfinityFractionRule.create(obj, this);
							if (step == null) {
								step = SumLimitRule.create(obj, this);
								if (step == null) {
									step = SimplifyLimit.trySimplify(obj, this);
									if (step == null) {
										step = PolynomialLimitRule.create(obj, this);
										if (step == null) {
											// This is app.calc.limit.SimplifyStep, a different
											// class from the imported app.model.SimplifyStep used
											// a few factories later.
											step = app.calc.limit.SimplifyStep.trySimplify(obj, this);
											if (step == null) {
												step = ExponentialLimitOp.tryExponentialLimit(obj, this);
												if (step == null) {
													step = SimplifyFunctionOfLimit.trySimplify(obj, this);
													if (step == null) {
														step = SimplifyStep.create(obj, this);
														// The general SimplifyStep is rejected when null, or
														// when it uses TrigSubstitution or
														// RationalizeDenominator while L'Hôpital's rule
														// applies; then RootQuotientLimitRule is preferred
														// and LHopitalRule is created again as the last
														// option.
														if (step == null || (ExpressionUtil.containsFunctionType(step, TrigSubstitution.class) && LHopitalRule.create(obj, this) != null) || (ExpressionUtil.containsFunctionType(step, RationalizeDenominator.class) && LHopitalRule.create(obj, this) != null)) {
															step = RootQuotientLimitRule.create(obj, this);
															if (step == null) {
																step = LHopitalRule.create(obj, this);
																if (step == null) {
																	step = new CarryDownStep(obj);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return step;
	}

	public Step evaluate(Parentheses obj) {
		Step step = SimplifyStep.create(obj, this, true);
		return step == null ? new CarryDownStep(obj) : step;
	}

	public Step evaluate(Pi obj) {
		return new CarryDownStep(obj);
	}

	public Step evaluate(Negation obj) {
		Step step = SimplifyStep.create(obj, this, false);
		return step == null ? new CarryDownStep(obj) : step;
	}

	// Once the solving deadline has passed, no further steps are produced.
	public Step evaluate(Expression obj) {
		// Only this overload checks ExpressionScreen.deadline; after it passes, every node carries
		// down, so a running collectSteps or simplify loop stops at its next evaluation.
		if (System.currentTimeMillis() > ExpressionScreen.deadline) {
			if (!timedOut) {
				timedOut = true;
				Logger.logError("Time out", "");
			}
			return new CarryDownStep(obj);
		} else {
			return (Step) obj.accept(this);
		}
	}

	public boolean isIntegralMode() {
		// E.g. mode 2 gives true, modes 1 and 3 false.
		return mode != 1 && mode != 3;
	}

	public int getMode() {
		return mode;
	}

}
