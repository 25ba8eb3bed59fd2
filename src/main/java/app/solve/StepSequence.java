package app.solve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import mm.animation.AnimationManager;
import math.base.Logger;
import math.base.WorksheetFragment;
import app.model.RootSimplifier;
import app.model.Step;
import app.model.StepException;
import mm.rules.algebra.CollectPowerQuotientRule;
import mm.rules.algebra.EliminateFractionalExponentRule;
import mm.rules.algebra.ExpLogInverse;
import mm.rules.algebra.ExpandTermRule;
import mm.rules.algebra.MoveToOtherSideRule;
import mm.rules.algebra.TrigSquareIdentity;
import mm.e.chainrule.DerivativeOfExpression;
import algebra.factor.FactorOutCommon;
import algebra.factor.LcdCombine;
import algebra.factor.LogarithmCombination;
import algebra.factor.SinCosProductRule;
import algebra.fractions.RationalizeDenominator;
import app.rules.algebra.PowerLogRule;
import app.rules.algebra.TrigProductRule;
import app.integral.rules.ChainRule;
import app.integral.rules.CompleteSquareSolver;
import app.integral.rules.IntegralBySubstitution;
import app.integral.rules.Substitution;
import app.calc.limit.InfinityFractionRule;
import app.calc.limit.LHopitalRule;
import app.calc.limit.LimitStep;
import app.calc.limit.SimplifyFunctionOfLimit;
import app.calc.limit.SimplifyLimit;
import logarithm.rules.LogDistributionOp;
import logarithm.rules.LogEquationOp;
import logarithm.rules.LogPowerBaseRule;
import logarithm.rules.LogRaisedToProductRule;
import mm.engine.trig.TrigConversionRule;
import mm.rules.trig.TrigIdentityRule;
import mm.rules.trig.TrigSubstitution;
import math.expr.Differentiation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Variable;
import mm.ui.ExpressionScreen;
import algebra.solver.ExpressionUtil;

/**
 * Base for a sequence of solving steps over one expression. It keeps the steps in order and a
 * stack of the expressions produced so far. The step list, stack, worksheet and flags are
 * transient, so after deserialization they hold their Java defaults and prepare() runs again.
 */
public abstract class StepSequence implements Serializable, app.solve.Step {

    private static boolean inverted;
    public static boolean matched = false;
    protected  transient boolean initialized = false;
    protected transient boolean finished = false;
    public transient List<Step> steps;

    public transient Stack stack;
    private  boolean skipLast = false;

    protected transient WorksheetFragment worksheet;


    /**
     * Builds candidate sequences: simplify and then, unless the expression is an integral, factor
     * when v is null; equation solving otherwise. Only sequences whose extend() succeeds are
     * returned, so the list can be empty.
     */
    public static List findSteps(Expression expression, Variable v, WorksheetFragment worksheet) {


        List  list = new ArrayList();

        // currentExpression must be set before resetRules(), because configureRules() reads its
        // type.
        currentExpression = expression.copy();
        if (expression.hasTag())
            currentExpression.setTag(expression.getTag());

        // Rule switches are static and shared, so they are restored before each sequence is built.
        // Otherwise flags left over from an earlier run would change which rules fire.
        resetRules();

        if(v==null ) {

            //first step
            ExpressionScreen s = new SimplifyStep(expression, worksheet);
            if(s.extend())
            {
                matched = hasFunctionStep(s.steps);
                 list.add(s);
            }



            if(expression.getType() != ExpressionType.INTEGRAL) {

                //reset rules
                resetRules();
                // Flags changed while the simplify step was being built would otherwise carry over
                // into the factoring attempt.
                Logger.logDebug("FACTORER");
                //second factoring step to see if expression can be factored
                ExpressionScreen factorStepResult = new FactorStep(expression, worksheet);

                if (factorStepResult.extend()) {

                    list.add(factorStepResult);

                }
            }
        }else
        {
            ExpressionScreen s = new EquationSolver(expression, worksheet, v);

            if(s.extend())
                list.add(s);
        }
        return  list;
    }

    public static int depthLimit = 5;

    protected StepSequence(Expression expression, WorksheetFragment worksheet) {
        this.expression = expression;
        this.worksheet = worksheet;
    }


    public Expression result = null;
    public Expression expression;
    public static  long startedAt;
    protected static StepSequence current;

    /**
     * Solving stops producing steps after this time (ms); the budget is maxSteps seconds.
     */
    public static long deadline;
    public static int maxSteps;
    public static int timeout = 15;
    /**
     * Set once EquationCheck has seeded its stack, so later runs add to it.
     */
    protected transient boolean stackInitialized = false;
    /**
     * When set, the next factor screen with steps counts as factored.
     */
    public static boolean stepsVisible = false;
    public static Throwable lastError;
    /**
     * Class of the step being executed and its input, for log messages.
     */
    public static String label = "";
    public static String debugInfo = "";
    private static boolean limitMode = false;
    private static boolean signNotation = false;

    public static void startTimer() {
        startedAt = System.currentTimeMillis();
    }

    /**
     * Limit mode is on while FunctionAnalysis computes limits; it also serves as the exact mode.
     */
    public static void setLimitMode(boolean enabled) {
        limitMode = enabled;
    }

    public static boolean isModeEnabled() {
        return limitMode;
    }

    public static boolean isExactMode() {
        return limitMode;
    }

    /**
     * The parser turns sign notation on for a one-sided limit (x->7+), and it is turned off before
     * each parse; the renderer then writes the side as a superscript sign.
     */
    public static void setActive(boolean active) {
        signNotation = active;
    }

    public static void setRecordingSteps(boolean recording) {
        signNotation = recording;
    }

    public static boolean isSignNotationEnabled() {
        return signNotation;
    }

    public static void setInverted(boolean inverted)
    {
        StepSequence.inverted = inverted;
    }

    /**
     * True if any step contains a FunctionStep; false for an empty list.
     */
    private static boolean hasFunctionStep(List steps)
    {
        boolean hasLog = false;
        for(int i=0;i<steps.size();i++)
        {
            if(ExpressionUtil.containsFunctionType((Step)steps.get(i), FunctionStep.class)){
                hasLog = true;
                break;
            }
        }
        return hasLog;
    }


    private static void configureRules()
    {
        // For plain expressions (not limits, derivatives or integrals), trig substitution, trig
        // conversion and log/power rewrites are switched off.
        if(currentExpression.getType() != ExpressionType.LIMITEXPRESSION&& currentExpression.getType() != ExpressionType.DIFFERENTATION && currentExpression.getType()!=ExpressionType.INTEGRAL) {
            RootSimplifier.wrapResult = true;

            TrigSubstitution.skipNonVariable =false;

            TrigSubstitution.cosinusAllowed =false;
            TrigSubstitution.sinusAllowed = false;
            TrigSubstitution.tangentAllowed =false;
            TrigSubstitution.cosinusQuotientAllowed =false;
            TrigSubstitution.sinusQuotientAllowed =false;
            TrigSubstitution.tangentQuotientAllowed =false;

            TrigConversionRule.enabled = false;
            PowerLogRule.enabled = false;
            LogPowerBaseRule.disabled = false;
            LogDistributionOp.enabled = false;

        }
        if(currentExpression.getType()== ExpressionType.PRODUCT)
        {
            Product p = (Product)currentExpression;
            if(TrigProductRule.isSinCosProduct(p))
            {
                TrigProductRule.enabled = false;
                SinCosProductRule.disabled = true;

            }

        }


        if(currentExpression.getType() == ExpressionType.SUM)
        {
            // Reads children 0 and 1, so a SUM is expected to have at least two children.
            if(currentExpression.getChild(0).getType()==currentExpression.getChild(1).getType()) {
                if (currentExpression.getChild(0).getType() == ExpressionType.SINUS || currentExpression.getChild(0).getType() == ExpressionType.COSINUS) {
                    //a sum of two sines or of two cosines
                    SinCosProductRule.skipTrigForms = false;
                }
            }
        }

    }

    /**
     * Restores every static rule switch to its default and then applies configureRules().
     * currentExpression must be non-null.
     */
    public static void resetRules()
    {


        ExpressionScreen.init();
        // In integral mode every call flips inverted; outside it the value is kept. For example,
        // starting from false in integral mode, one call gives true and a second gives false
        // again.
        inverted = ExpressionUtil.isIntegralMode() ^ inverted;

        LcdCombine.running = false;
        CollectPowerQuotientRule.enabled = true;

        RootSimplifier.disabled = false;
        RootSimplifier.checkAbsoluteValue = true;
        RootSimplifier.wrapResult = false;
        RootSimplifier.allowVariables = false;

        Differentiation.cached = null;
        ExpandTermRule.skipQuotients=false;

        FactorOutCommon.running = false;

        LimitStep.skipLogarithm = false;
        LogRaisedToProductRule.disabled = false;
        EliminateFractionalExponentRule.enabled = false;

        TrigConversionRule.enabled = true;
        InfinityFractionRule.inProgress = false;
        IntegralBySubstitution.reset();
        ChainRule.inProgress = false;

        TrigIdentityRule.applied = false;

        LHopitalRule.inProgress = false;
        LHopitalRule.suppressed = false;
        PowerLogRule.enabled = true;

        LogDistributionOp.enabled = true;
        LogPowerBaseRule.disabled = false;
        LogarithmCombination.disabled=false;

        LogEquationOp.applied = false;

        MoveToOtherSideRule.enabled = false;

        DerivativeOfExpression.inProgress = false;

        SolveSearch.allSolved = false;

        RationalizeDenominator.disabled = false;

        ExpLogInverse.disabled = false;

        SinCosProductRule.skipTrigForms=false;
        SinCosProductRule.disabled = false;
        SinCosProductRule.tangentRuleOff = true;
        SinCosProductRule.secantRuleOff = true;

        SimplifyFunctionOfLimit.inProgress 	= false;

        SimplifyLimit.inProgress = false;


        Evaluator.timedOut = false;


        TrigSquareIdentity.disabled = false;
        TrigSquareIdentity.allowCosine =false;
        TrigSquareIdentity.allowSine = false;
        TrigSquareIdentity.allowCosecant = true;
        TrigSquareIdentity.allowSecant = true;
        TrigSquareIdentity.allowSineSquare = true;
        TrigSquareIdentity.allowCosineSquare = true;
        TrigSubstitution.skipNonVariable =false;
        //enable trigonometric substitution
        TrigSubstitution.cotangentBlocked = false;
        TrigSubstitution.secantBlocked = false;
        TrigSubstitution.cosineDone = true;
        TrigSubstitution.sineDone = true;
        TrigSubstitution.sinusAllowed = true;
        TrigSubstitution.cosinusAllowed = true;
        TrigSubstitution.tangentAllowed =true;
        TrigSubstitution.cosinusQuotientAllowed =true;
        TrigSubstitution.sinusQuotientAllowed =true;
        TrigSubstitution.tangentQuotientAllowed =true;

        TrigProductRule.enabled = true;
        Substitution.searching = false;
        CompleteSquareSolver.busy = false;


        // Runs last so the per-expression overrides replace the defaults set above.
        configureRules();

    }


    public static boolean isInverted()
    {
        return inverted;
    }

    public static Expression currentExpression;

    /**
     * Follows the model CalculateStep from e, feeding each result back in while it is non-constant. It stops
     * when no step is found, the result is constant, or advance() throws. No step returns null,
     * one step is returned as is, and several are wrapped in a CalculateStep.
     */
    public Step buildChain(Expression e)
    {
       ArrayList<Step> arr = new ArrayList<>();
        Step s0 = (app.model.CalculateStep.create(e));
        Expression y;
        while (s0 != null)
        {
            try {
                // The step is recorded before advancing, so a step whose advance() throws still
                // ends the chain as its last entry.
                arr.add(s0);

                y = s0.advance();
                if (ExpressionUtil.isNonConstantValue(y)) {
                    s0 = (app.model.CalculateStep.create(y));
                    continue;
                }
            }
            catch (Exception ex)
            {
            }
            break;
        }

        if(arr.size()==1)
            return arr.get(0);
        if(arr.size()==0)
            return null;

        return new CalculateStep(this, e, arr.toArray(new Step[0]));

    }

    protected abstract void showError(String message);

    public boolean containsStep(Class clazz)
    {
       boolean hasLog = false;
        for(int i=0;i<steps.size();i++)
        {
            if(ExpressionUtil.containsFunctionType((Step) steps.get(i), LHopitalRule.class)){
                hasLog = true;
                break;
            }
        }
        return hasLog;

    }


    /**
     * Starts the sequence and runs its steps.
     */
    public void execute() {

        current = this;
        if (!initialized) prepare();

        worksheet.setFlagged(true);

        runAll();

    }


    /**
     * The first call seeds the sequence with a chain built from the expression. Later calls
     * advance the last step and append a chain from its result. Returns false when nothing was
     * added, including when the last step throws.
     */
    public boolean extend()
    {
        boolean hasStep = true;

        //the sequence must be initialized
        if (!initialized) prepare();

        boolean extended = (steps!=null && steps.size()>0);

        if(extended==false &&  ExpressionUtil.isNonConstantValue(expression))
        {
            Step s = this.buildChain(expression);
            if(s!=null)
                steps.add(s);
            else
                hasStep = extended;
        }else if(extended)
        {
            try {
                Expression e = ((Step) steps.get(steps.size() - 1)).advance();

                if (ExpressionUtil.isNonConstantValue(e)) {

                    Step s = this.buildChain(e);
                    if(s!=null) {
                        steps.add(s);
                        skipLast = true;
                    }
                    else
                        hasStep = extended;
                }else
                    hasStep = extended;

            } catch (Exception e) {
                hasStep = extended;
            }

        }else
            hasStep = extended;

        return hasStep;
    }


    /**
     * The stack starts with the original expression, so it always holds one more entry than the
     * number of steps executed. executeNext depends on that offset.
     */
    protected void prepare() {
        stack = new Stack();
        stack.add(expression);


        initialized = true;
    }

    /**
     * If an animation is running, finishing is deferred to the manager. Otherwise the worksheet is
     * restarted and the flag set in run() is cleared.
     */
    public void halt() {
        finished = true;
        if(AnimationManager.getInstance().isBusy())
            AnimationManager.getInstance().schedule(this);
        else {
            worksheet.startWorksheet();
            worksheet.setFlagged(false);
        }
    }

    public void stop()
    {
        halt();
    }


    /**
     * Returns the result of the latest step visible to the user
     *
     * @return
     * @throws app.model.StepException
     */
    @Override
    public Expression advance()   throws StepException {

        if(steps==null || steps.size()<1)
            throw new StepException("No Operations Could be Performed");

        // Once extend() has appended a chain after existing steps, the result reported is the one
        // before the last step. With 3 steps, that is index 1 instead of 2.
        int i = (skipLast?1:0);
        return ((Step)steps.get(steps.size()-1-i)).advance();

    }

    /**
     * Runs steps until one of them stops the sequence or defers to the
     * animation manager
     */
    public void runAll() {
        while (this.executeNext()) {
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The animation of the last step is over: the sequence goes on with its next step.
     */
    public void finish() {
        step();
    }

    public void step() {

        if (!finished) {
            executeNext();
        } else {
            halt();
        }
    }



    /**
     *
     * One step between operations
     *
     * @return
     */
    protected boolean executeNext() {
        boolean hasExecuted = true;
        Step current = null;
        try {
            // Produce the next expression from the current one.
            if(stack.size() <= steps.size())
                current = (Step) steps.get(stack.size()-1);
            // A missing or non-reversible step ends the sequence.
            if (current != null && current.isReversible()) {
                //now calls advance for applied step
                label = current.getClass().getSimpleName();
                debugInfo = String.valueOf(stack.peek());
                result = current.advance();
                stack.add(result);
                hasExecuted = true;
                afterStep();

                AnimationManager a = AnimationManager.getInstance();


                // While the animation is stepping, returning false ends runAll(). The animation
                // manager resumes the sequence through schedule().
                if(a.isStepping())
                {
                    a.schedule(this);
                    hasExecuted = false;
                }

            } else {

                stop();
                hasExecuted = false;
            }

        } catch (StepException e) {
            lastError = e;
            // Signal an error if a step is unable to advance.
            showError(e.getMessage());
            // After the error is shown the sequence halts, so runAll() stops.
            halt();
            hasExecuted = false;
        }
        return hasExecuted;
    }

    /**
     * Called after every step is completed; override to add steps if necessary.
     */
    protected abstract void afterStep();

    public String getHintText()
    {
        String hint = "";
        // The hint is produced only for limit expressions.
        if(currentExpression.getType() == ExpressionType.LIMITEXPRESSION && containsStep(LHopitalRule.class))
            hint += " LHospital rule ";
        return hint;
    }

}
