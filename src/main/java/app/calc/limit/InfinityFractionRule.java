/*
 * Rewrites a limit at infinity of a quotient by multiplying it through by one over a term taken
 * from the exponent reported by the quotient's numerator, then simplifies the result. After a
 * first simplification, each side's terms are evaluated one by one, for up to ten rounds, until
 * every term only carries down. The result is wrapped back into a limit, which must differ from
 * the original. The static flags on ExpandTermRule, CollectPowerQuotientRule and
 * RationalizeDenominator, and the inProgress guard, are shared with other rules and are reset
 * before this rule returns from the working path.
 */
package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.trig.TrigFunction;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.DistributeFactor;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.CollectPowerQuotientRule;
import mm.rules.algebra.ExpandTermRule;
import algebra.fractions.RationalizeDenominator;
import app.rules.algebra.ConvertToExponent;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;

public class InfinityFractionRule extends CompositeStep2 implements
		StepFactory, LimitOperation {
	/**
	 * Static, so shared by all calls; create clears it to null before each attempt.
	 */
	private static Expression variable;
	/**
	 * Set while simplifyUntilMatch runs so that nested calls to create return null at once.
	 */
	public static boolean inProgress =false;
	private Expression limit;
	
	public InfinityFractionRule() {}

	private InfinityFractionRule(LimitExpression eq,Expression limit, Step[] steps) {
		super(eq, steps);
		this.limit=limit;
	}

	/**
	 * Returns null unless the limit point is infinity, the expression has no differentiation and
	 * holds no root of a sum.
	 */
	public static InfinityFractionRule create(LimitExpression eq,Evaluator eval) {
		if(inProgress||eq.getPoint().getType()!=ExpressionType.INFINITY||eq.hasType(ExpressionType.DIFFERENTATION))
			return null;
		Expression expr=eq.getLeftSide();
		if(ExpressionUtil.containsRootOfSum(expr))
			return null;
		if(expr.getType()==ExpressionType.PARENTHESES)
			expr=expr.getChild(0);
		variable=null;
		List<Step> steps=new ArrayList<Step>();
		
		if(expr.getType()==ExpressionType.QUOTIENT){
			Quotient quot=(Quotient) expr;
			if(!new Evaluator().isUnsolved((Expression)quot))
				return null;
			// Despite its name, this holds the numerator; the dividing term comes from its
			// exponent.
			Expression denom=quot.getNumerator();
			Expression variablecandidate=denom.getExponent();
			// A raised-expression exponent enables power collection and quotient expansion for the
			// simplification below.
			if(variablecandidate!=null&&variablecandidate.getType()==ExpressionType.RAISEDEXPRESSION){
				CollectPowerQuotientRule.enabled=true;
				ExpandTermRule.skipQuotients=false;
			}
			// variable was cleared just above, so only a missing exponent leads to this early
			// exit.
			if(variable==null&&variablecandidate==null){
				ExpandTermRule.skipQuotients=true;
				CollectPowerQuotientRule.enabled=false;
				return null;
			}
			variable=variablecandidate;
			variable=ExpressionCompare.normalizeTerm(variable);
			// The divisor must contain a variable, must not be a trig function, and must not be
			// the integer 1 or -1.
			if(variable.hasType(ExpressionType.VARIABLE)&&!(variable instanceof TrigFunction)&&(variable.getType()!=ExpressionType.INTEGER ||(variable.getValue()!=1&&variable.getValue()!=-1))){
				List<Expression> factors=new ArrayList<Expression>();

				// Gives up when the divisor matches the whole numerator, unless the denominator's
				// parent is a sum and the numerator is a variable term.
				if(ExpressionCompare.isEquivalent(variable,ExpressionCompare.normalizeTerm(denom))&&(quot.getDenominator().getParent().getType()!=ExpressionType.SUM||!ExpressionUtil.isVariableTerm(denom))){
					ExpandTermRule.skipQuotients=true;
					CollectPowerQuotientRule.enabled=false;
					return null;
				}
					
				factors.add(new Quotient(new IntegerConstant(1),variable));

				// Applies the single factor 1/variable to the quotient.
				DistributeFactor dist=new DistributeFactor(quot, factors);

				try {
					steps.add(dist);
					Expression advDist=dist.advance();
					// The evaluator's mode is set to 1 only for this simplification and then
					// restored; rationalizing stays disabled until the loop ends.
					int mode=eval.getMode();
					eval.setMode(1);
					RationalizeDenominator.disabled=true;
					Step simp=SimplifyStep.create(advDist, eval);
					steps.add(simp);
					eval.setMode(mode);
					Expression advSimp=simp.advance();
					Step[] stepsA,stepsB;
					// Evaluate both sides term by term until every term is only carried down.
					for(int i=0;i<10;++i){
						Step[] parts=new Step[2];
						boolean leftEnded=false,rightEnded=false;
						if(advSimp.getChild(0).getType()==ExpressionType.SUM||advSimp.getChild(0).getType()==ExpressionType.PRODUCT){
							stepsA=new Step[advSimp.getChild(0).getChildCount()];
							for(int j=0;j<stepsA.length;++j){
								
								Expression child=advSimp.getChild(0).getChild(j);
								
								stepsA[j]=eval.evaluate(child);
								// A non-reversible result for a quotient with a root in its
								// numerator is replaced by wrapTerm's root-to-exponent rewrite.
								if(!stepsA[j].isReversible()&&child.getType()==ExpressionType.QUOTIENT&&child.getChild(0).getType()==ExpressionType.ROOT)
									stepsA[j]=wrapTerm((Quotient)child,eval,eq.getPoint());
							}
						}
						else{
							stepsA=new Step[1];
							Expression child=advSimp.getChild(0);
								
								stepsA[0]=eval.evaluate(child);
								if(!stepsA[0].isReversible()&&child.getType()==ExpressionType.QUOTIENT&&child.getChild(0).getType()==ExpressionType.ROOT)
									stepsA[0]=wrapTerm((Quotient)child,eval,eq.getPoint());
								if(child instanceof CompositeExpression){
									
								}
								// Marks a one-term side so that, after advancing, its one-child
								// wrapper is unwrapped back to the bare term.
								leftEnded=true;
						}
						if(advSimp.getChild(1).getType()==ExpressionType.SUM||advSimp.getChild(1).getType()==ExpressionType.PRODUCT){
							stepsB=new Step[advSimp.getChild(1).getChildCount()];
							
							for(int j=0;j<stepsB.length;++j){
								Expression child=advSimp.getChild(1).getChild(j);
								
								stepsB[j]=eval.evaluate(child);
								if(!stepsB[j].isReversible()&&child.getType()==ExpressionType.QUOTIENT&&child.getChild(0).getType()==ExpressionType.ROOT)
									stepsB[j]=wrapTerm((Quotient)child,eval,eq.getPoint());
								
							}
							
						}else{
							stepsB=new Step[1];
							Expression child=advSimp.getChild(1);
							
							stepsB[0]=eval.evaluate(advSimp.getChild(1));
							
							if(!stepsB[0].isReversible()&&child.getType()==ExpressionType.QUOTIENT&&child.getChild(0).getType()==ExpressionType.ROOT)
								stepsB[0]=wrapTerm((Quotient)child,eval,eq.getPoint());
							rightEnded=true;
							
						}
						
						// One step stands alone; several are grouped under one SimplifyStep on
						// that side.
						if(stepsA.length==1)
							parts[0]=stepsA[0];
						else
							parts[0]=new SimplifyStep(advSimp.getChild(0), stepsA);
						if(stepsB.length==1)
							parts[1]=stepsB[0];
						else
							parts[1]=new SimplifyStep(advSimp.getChild(1), stepsB);
						
						// If every step on both sides is a carry-down, the round would change
						// nothing, so the loop stops before recording it.
						boolean allCarryDown=true;
						for(int j=0;j<stepsB.length;++j){
							if(!(stepsB[j] instanceof CarryDownStep))
								allCarryDown=false;
						}
						for(int j=0;j<stepsA.length;++j){
							if(!(stepsA[j] instanceof CarryDownStep))
								allCarryDown=false;
						}
						if(allCarryDown)
							break;

						simp=new SimplifyStep(advSimp, parts);
						advSimp=simp.advance();
						if(leftEnded&&advSimp.getChild(0).getChildCount()==1)
							advSimp.setChild(0, advSimp.getChild(0).getChild(0));
						if(rightEnded&&advSimp.getChild(1).getChildCount()==1)
							advSimp.setChild(1, advSimp.getChild(1).getChild(0));
						
						steps.add(simp);
					}
					ExpandTermRule.skipQuotients=true;
					CollectPowerQuotientRule.enabled=false;
					RationalizeDenominator.disabled=false;
					// Rebuilds the limit with the original variable and point around the
					// simplified expression.
					Step lim=new ReturnLimit(eq.getVariable(), eq.getPoint(), advSimp);
					Expression limitEq=lim.advance();
					
					steps.add(lim);
					// When LimitStep cannot handle the new limit, the rule fails if evaluating it
					// gives back the original, or if simplifyUntilMatch finds no match.
					if(LimitStep.create((LimitExpression)limitEq, eval)==null){
						if(ExpressionCompare.isEquivalent(eq.getCopy(), eval.evaluate(limitEq).advance()))
							return null;
						inProgress=true;
						Expression eq2=LimitStep.simplifyUntilMatch((LimitExpression)eq.getCopy(),(LimitExpression) limitEq.getCopy(), eval,InfinityFractionRule.class.getName(),false);
						inProgress=false;
						if(eq2==null)
							return null;
					}
					try{
						// Fails when the new left side evaluates to the original left side; a
						// StepException here is ignored and the rule proceeds.
						if(ExpressionCompare.isEquivalent(eq.getLeftSide().getCopy(), eval.evaluate(((LimitExpression)limitEq).getLeftSide()).advance()))
							return null;
					}
					catch(StepException ex){}

					return new InfinityFractionRule(eq,limitEq, steps.toArray(new Step[steps.size()]));
				
				} catch (Exception e) {
					// Any failure clears the re-entry guard and resets the shared flags.
					e.printStackTrace();
					inProgress=false;
					ExpandTermRule.skipQuotients=true;
					CollectPowerQuotientRule.enabled=false;
					RationalizeDenominator.disabled=false;
					return null;
				}	
			}
			else {
				ExpandTermRule.skipQuotients=true;
				CollectPowerQuotientRule.enabled=false;
				return null;
			}
		}
		return null;
	}



	/**
	 * Turns the numerator root into exponent form and carries the denominator down unchanged.
	 */
	private static Step wrapTerm(Quotient child,Evaluator eval, Expression point) {
		Step[] steps=new Step[]{new ConvertToExponent((Root)child.getChild(0)),
				new CarryDownStep(child.getChild(1))};
		return new SimplifyStep(child,steps);
	}

	/**
	 * Only a limit expression is handled; any other expression gives null.
	 */
	public InfinityFractionRule simplify(StepContext ctxt) {
		Expression expr=ctxt.getExpression();
		if(expr.getType()==ExpressionType.LIMITEXPRESSION)
			return create((LimitExpression)expr,ctxt.getEvaluator());
		return null;
	}

	@Override
	public Step apply(StepContext ctxt) {
		return this.simplify(ctxt);
	}

	@Override
	public StatementText describe() {
		StatementText text=new StatementText();
		text.appendTranslated("InfinitFractionsOp", false,true);
		return text;
	}
	
}
