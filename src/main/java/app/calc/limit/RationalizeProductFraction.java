/*
 * Rewrites a fraction with a square or cube root term in its denominator into a single composite
 * step that clears the root. rationalize picks the first unsolved denominator factor for which
 * rationalizeTerm builds a conjugate or cube-completing factor, and multiplies it through with
 * DistributeFactor. It then simplifies the numerator and denominator and lets the evaluator
 * collect further steps on the denominator. Finally it rebuilds the quotient with ReturnQuotient.
 * The evaluator's mode is switched around those collections and set back to its entry value
 * afterwards, including when a StepException aborts the attempt and yields null.
 */
package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.Sum;
import app.model.CancelStep;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.DistributeFactor;
import app.model.RemoveParenthesesStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.solver.ExpressionUtil;

public class RationalizeProductFraction extends CompositeStep2 implements StepFactory
{

    /**
     * The no-argument instance acts as the factory whose apply runs the rewrite; the private
     * constructor holds a finished result and its steps.
     */
    public RationalizeProductFraction()
    {

    }

    // Builds the factor that removes a square or cube root from the term,
    // or returns null if the term has no such root
    public static Expression rationalizeTerm( Expression e )
    {
        // Signs are flipped on dup, not on e, and dup itself is returned as the factor.
        Expression dup = e.copy();
        // s becomes 1 once a square-root child is found, and only then is a factor returned after
        // the loop.
        int s = 0;

        // Only direct children are scanned, and only a root with an integer index counts; an
        // integer index other than 2 or 3 stops the scan.
        for( int i = 0; i != e.getChildCount(); i++ )
        {
            if( e.getChild( i ).getType() == ExpressionType.ROOT )
            {
                if( ((Root) e.getChild( i )).getIndex().getType() == ExpressionType.INTEGER )
                {
                    if( ((Root) e.getChild( i )).getIndex().intValue() == 2 )
                    {
                        // With other than two terms, only the root term's sign is flipped, e.g. a
                        // + √b + c gives a − √b + c.
                        if( dup.getChildCount() != 2 )
                        {
                            dup.getChild( i ).negate();
                            s = 1;
                            break;
                        } else
                        {
                            // A two-term sum is left intact here; one of its terms is flipped
                            // after the loop.
                            s = 1;
                            break;
                        }
                    } else if( ((Root) e.getChild( i )).getIndex().intValue() == 3 )
                    {
                        // Only a two-term sum gets a cube factor: a + b gives a² − ab + b², and a
                        // − b gives a² + ab + b², since the middle term is negative exactly when
                        // both signs match. Otherwise the scan moves on to the next child.
                        if( dup.getChildCount() == 2 )
                        {
                            // a^2 -/+ ab + b^2 completes a sum or difference of cubes
                            return new Sum( new Power( dup.getChild( 0 ).copy().setNegative( false ), 2 ), new Product( dup.getChild( 0 ).copy().setNegative( false ), dup.getChild( 1 ).copy().setNegative( false ) ).setNegative(
                                            dup.getChild( 0 ).isNegative() == dup.getChild( 1 ).isNegative() ), new Power( dup.getChild( 1 ).copy().setNegative( false ), 2 ) );
                        }
                    } else
                    {
                        break;
                    }
                }
            }
        }
        // No square root was found, so there is nothing to multiply by.
        if( s == 0 )
        {
            dup = null;
        } else
        {
            if( dup.getChildCount() != 2 )
            {
                // A negative first term makes the whole copy negated, so the factor starts with a
                // positive term.
                if( dup.getChild( 0 ).isNegative() )
                {
                    dup.negate();
                }
            } else
            {
                // Conjugate of a two-term sum: flip the first term if it is negative, else the
                // second. For example, √x + 1 gives √x − 1, and −√x + 1 gives √x + 1; either
                // product is a difference of squares.
                if( dup.getChild( 0 ).isNegative() )
                {
                    dup.getChild( 0 ).negate();
                } else
                {
                    dup.getChild( 1 ).negate();
                }
            }
        }

        return dup;
    }

    public static RationalizeProductFraction rationalize( Quotient quotient, Evaluator context )
    {
        Expression[] e;

        int currentMode = context.getMode();
        List factors = new ArrayList();
        // Applicable only in a denominator

        if( quotient.getDenominator().getType() == ExpressionType.PRODUCT )
        {
            // A product denominator is searched factor by factor, a single sum is treated as one
            // factor, and any other denominator is rejected.
            e = ((Product) quotient.getDenominator()).getFactors();
        } else
        {
            if( quotient.getDenominator().getType() != ExpressionType.SUM )
            {
                return null;
            }
            e = new Expression[] {
                            quotient.getDenominator()
            };
        }

        for( int i = 0, len = e.length; i < len; i++ )
        {
            Expression expr = e[i].unwrap();
            // Nested fractions inside the denominator are not rationalized.
            if( expr.getType() == ExpressionType.QUOTIENT )
            {
                continue;
            }
            Expression p = rationalizeTerm( expr );
            // The first factor that yields a rationalizing factor and is still unsolved for the
            // evaluator is used; the loop stops there, so at most one factor is multiplied in.
            if( p == null || !context.isUnsolved( expr ) )
            {
                continue;
            }
            factors.add( p );
            break;
        }

        if( factors.isEmpty() )
        {
            return null;
        }

        try
        {

            List steps = new ArrayList();
            steps.add( new DistributeFactor( quotient, factors ) );
            Quotient distributed = (Quotient) ((Step) steps.get( 0 )).getResult();
            Step step;
            Expression num = distributed.getNumerator();
            Expression denom = distributed.getDenominator();
            // A parenthesized numerator has its parentheses removed, otherwise a CarryDownStep is
            // used for it; either way RootSumLimitRule works on the denominator.
            if( num.getType() == ExpressionType.PARENTHESES )
            {
                step = new SimplifyStep( distributed, new Step[] { new RemoveParenthesesStep( (Parentheses) num ), new RootSumLimitRule( denom ) } );
            } else
            {
                step = new SimplifyStep( distributed, new Step[] { new CarryDownStep( num ), new RootSumLimitRule( denom ) } );
            }
            steps.add( step );

            Quotient current = (Quotient) step.getResult();
            num = current.getNumerator();
            denom = current.getDenominator();

            // In alternate mode the denominator is simplified on a copy, and those steps are kept
            // only if evaluating the new quotient produces a step containing CancelStep.
            if( context.isAlternate() )
            {
                // collectSteps gives the final expression in slot 0 and the list of steps in slot
                // 1, or null when nothing applies.
                Object[] alt = context.collectSteps( denom.copy(), context.maxSteps );
                context.setMode( currentMode );
                Expression denom2 = alt == null ? denom : (Expression) alt[0];
                Expression q = new Quotient( num, denom2 );
                if( alt != null && ExpressionUtil.containsFunctionType( context.evaluate( q ), CancelStep.class ) )
                {
                    steps.addAll( (ArrayList) alt[1] );
                    step = new ReturnQuotient( num, denom2, current.isNegative() );
                    steps.add( step );
                    step = context.evaluate( step.getResult() );
                    steps.add( step );
                    Expression r = step.getResult();
                    if( r.getType() == ExpressionType.QUOTIENT )
                    {
                        current = (Quotient) r;
                        num = current.getNumerator();
                        denom = current.getDenominator();
                    } else
                    {

                        // The cancellation left something other than a quotient, so the rewrite
                        // ends with the steps so far.
                        return new RationalizeProductFraction( quotient, (Step[]) steps.toArray( new Step[steps.size()] ) );

                    }
                }
            }
            // Mode 1 is set only for this collection on the denominator, and the entry mode is
            // restored right after.
            context.setMode( 1 );
            Object[] alt = context.collectSteps( denom, context.maxSteps );
            context.setMode( currentMode );
            if( alt != null )
            {
                steps.addAll( (ArrayList) alt[1] );
                denom = (Expression) alt[0];
            }
            // The rebuilt quotient keeps the sign of the simplified quotient.
            step = new ReturnQuotient( num, denom, current.isNegative() );
            steps.add( step );

            return new RationalizeProductFraction( quotient, (Step[]) steps.toArray( new Step[steps.size()] ) );

        } catch( StepException ex )
        {
            context.setMode( currentMode ); // just to be safe
            return null;
        }

    }

    private RationalizeProductFraction( Quotient quotient, Step[] steps )
    {
        super( quotient, steps );
    }

    public RationalizeProductFraction simplify( StepContext context )
    {

        Expression quotient = context.getExpression();
        if( quotient.getType() != ExpressionType.QUOTIENT )
        {
            return null;
        }
        // Any expression that is not a quotient gives null.
        return rationalize( (Quotient) quotient, context.getEvaluator() );
    }

    @Override
    public Step apply( StepContext context )
    {
        return this.simplify( context );
    }

    @Override
    public StatementText describe()
    {
        StatementText text = new StatementText();
        // The text is a translated label followed by the original quotient.
        text.appendTranslated( "RationalizeProductFractionOp", false, true );
        text.appendExpression( firstInput );
        return text;
    }

}
