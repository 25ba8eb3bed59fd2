/*
 * Decides whether a logarithm can be restated with its base or argument written as a power of a
 * smaller number, and builds the step that does so. createRule checks the shape of the logarithm,
 * possibly returns a SimplifyStep that first converts roots or 1/x forms, and otherwise returns a
 * LogPowerBaseRule. findBasePower calls findFactorPower repeatedly to get the smallest numeric
 * base. computeResult records notes in instance fields that describe later reads, so describe
 * shows them only after computeResult has run. Each successful match also sets the shared static
 * PowerLogRule.enabled flag.
 */
package logarithm.rules;

import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Root;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.RootSimplifier;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepFactory;
import app.rules.algebra.ConvertToExponent;
import app.rules.algebra.PowerLogRule;
import algebra.fractions.MoveExponent;
import algebra.solver.ExpressionCompare;

public class LogPowerBaseRule extends BaseStep implements StepFactory {

    /**
     * While this stays true, createRule returns null, so apply never produces a step.
     */
    public static boolean disabled = true;
    /**
     * Filled by computeResult and read by describe; an empty string means describe appends nothing
     * for that note.
     */
    private String firstNote, secondNote;

    public LogPowerBaseRule(){
        firstNote = "";
        secondNote = "";
    }

    /**
     * computeResult later reads the logarithm back as operands[0].
     */
    private LogPowerBaseRule(Logarithm l){
        super(l);
        firstNote = "";
        secondNote = "";
    }

    // writes e as root^n for the first listed n whose root is a number other than 0, 1 and -1
    public static Power findFactorPower(Expression e){
        // Returns null when no listed root index yields a number other than 0, 1 and -1.
        Power factorPower = null;
        Expression root = null;
        int base = 0;
        // Smaller indices are tried first, so a square root that qualifies wins over any later
        // cube or fifth root.
        for (int i : new int[]{2, 3, 5, 6, 7, 9, 11, 13}) {
            root = RootSimplifier.simplifyNthRoot(e, i, "-");
            if(root != null && root.isNumber() && root.getValue() != 1.f && root.getValue() != 0 && root.getValue() != -1){
                base = i;
                break;
            }
        }
        // If the loop ends without a break, root still holds the last attempt but base is 0, so
        // the method returns null.
        if(root != null && root.getValue() != 1.f && root.getValue() != 0 && base != 0)
            factorPower = new Power(root, new IntegerConstant(base));

        return factorPower;
    }

    /**
     * Returns null when disabled, when nothing can be rewritten, or when the rewrite would give
     * back the same power. Otherwise it returns either a LogPowerBaseRule or a SimplifyStep over
     * the logarithm's operands.
     */
    public static Step createRule(Logarithm log){
        if(disabled)
            return null;
        Expression base = log.getBase();
        Expression trueBase = log.getArgument().canonical();

        // The block is entered when the logarithm has no variable, or when the base or argument is
        // a power, a root, a quotient with numerator "1", or a number with a power form.
        if(!log.contains(ExpressionType.VARIABLE) || (base.getType() == ExpressionType.RAISEDEXPRESSION ||
                trueBase.getType() == ExpressionType.RAISEDEXPRESSION || base.getType() == ExpressionType.ROOT ||
                trueBase.getType() == ExpressionType.ROOT || (base.getType() == ExpressionType.QUOTIENT && base.getOperand(0).toString().equals("1"))
                || (trueBase.getType() == ExpressionType.QUOTIENT && trueBase.getOperand(0).toString().equals("1"))
                || findBasePower(trueBase.unwrap()) != null || findBasePower(base) != null)) {

            // basePowerBase comes from the argument and basePowerArg from the base, following the
            // local names above.
            Power basePowerBase = findBasePower(trueBase.unwrap());
            Power basePowerArg = findBasePower(base);

            //if the log base or argument can be written as a power, rewrite the logarithm in terms of it
            if (basePowerBase != null || basePowerArg != null) {
                // The equivalence test applies only when exactly one side has a power form; when
                // both do, the rule is always built.
                if(basePowerBase != null && basePowerArg == null) {
                    if(ExpressionCompare.isEquivalent(basePowerBase, trueBase))
                    {
                        return null; //rewriting it as the same power would not be any simpler
                    }
                } else if(basePowerBase == null && basePowerArg != null){
                    if(ExpressionCompare.isEquivalent(basePowerArg, base))
                    {
                        return null; //rewriting it as the same power would not be any simpler
                    }
                }

                // This global flag is set as a side effect of every successful match.
                PowerLogRule.enabled = true;
                return new LogPowerBaseRule(log);
            } else {
                // With no power form on either side, only a root or a "1/…" quotient can have led
                // here, and each is first turned into exponent form.
                Step[] movingSteps = new Step[2];
                int argIndex, baseIndex;

                // The slots follow the logarithm's operands, base first, for ln as well (a ln is a
                // Logarithm with base e, not a node with its own operand order).
                argIndex = 0;
                baseIndex = 1;
                if(trueBase.getType() == ExpressionType.QUOTIENT && trueBase.getOperand(0).toString().equals("1")){
                    movingSteps[baseIndex] = new MoveExponent(trueBase);
                } else if(trueBase.getType() == ExpressionType.ROOT){
                    movingSteps[baseIndex] = new ConvertToExponent((Root) trueBase);
                }

                if(base.getType() == ExpressionType.QUOTIENT && base.getOperand(0).toString().equals("1")){
                    movingSteps[argIndex] = new MoveExponent(base);
                } else if(base.getType() == ExpressionType.ROOT) {
                    movingSteps[argIndex] = new ConvertToExponent((Root) base);
                }

                // A slot left empty gets a CarryDownStep, so SimplifyStep always receives one step
                // for each operand.
                if(movingSteps[0] != null || movingSteps[1] != null) {
                    if (movingSteps[argIndex] == null)
                        movingSteps[argIndex] = new CarryDownStep(base);
                    if (movingSteps[baseIndex] == null)
                        movingSteps[baseIndex] = new CarryDownStep(trueBase);

                    PowerLogRule.enabled = true;
                    return new SimplifyStep(log, movingSteps);
                }
            }
        }
        return null;
    }

    /**
     * Example: if 81 gives 9^2 and 9 gives 3^2 and 3 gives null, the loop multiplies the exponents
     * 2·2 and returns 3^4. A null first result returns null.
     */
    public static Power findBasePower(Expression e){
        Power factorPower = findFactorPower(e);
        Power basePower = null;
        Expression tempBase = null;
        int exponent = 1;

        while(factorPower != null){
            tempBase = factorPower.getBase();
            // Exponents multiply because (b^m)^n = b^(m·n).
            exponent *= factorPower.getExponent().intValue();
            factorPower = findFactorPower(factorPower.getBase());
        }

        if(tempBase != null)
            basePower = new Power(tempBase, exponent);

        return basePower;
    }

    /**
     * Rewrites the parts of the logarithm that can be expressed as powers of a smaller base.
     * @return the resulting expression
     */
    @Override
    public Expression computeResult() {
        // arg holds the logarithm's base and base its normalized argument, the reverse of what the
        // names suggest.
        Expression arg = ((Logarithm) operands[0].unwrap()).getBase();
        Expression base = ((Logarithm) operands[0].unwrap()).getArgument().normalized();
        Expression newLog;
        Power p1, p2;
        boolean abs = false;

        // The absolute value is removed before the power search and put back at the end, so |81|
        // becomes |3^4|.
        if(base.getType() == ExpressionType.ABSOLUTEVALUE){
            abs = true;
            base = base.getOperand(0);
        }

        p1 = findBasePower(base);
        p2 = findBasePower(arg);

        // Only the side or sides with a power form are replaced, and each replacement gets a note
        // for describe.
        if(p1 == null){
            firstNote = arg + Messages.translate("as a power of", true, true) + p2.getBase();
            arg = p2;
        }else if(p2 == null) {
            firstNote = base + Messages.translate("as a power of", true, true) + p1.getBase();
            firstNote = base + Messages.translate("as a power of", true, true) + p1.getBase();
            base = p1;
        } else {
            firstNote = base + Messages.translate("as a power of", true, true) + p1.getBase() + "  and ";
            secondNote = arg + Messages.translate("as a power of", true, true) + p2.getBase();
            arg = p2;
            base = p1;
        }

        if(abs)
            base = new AbsoluteValue(base);
        newLog = new Logarithm(arg, base);

        // The sign of the original logarithm is carried onto the rewritten one.
        return newLog.withNegative(operands[0].isNegative());
    }

    @Override
    public Step apply(StepContext ctxt){
        Expression e = ctxt.getExpression();

        // Anything other than a logarithm is rejected before createRule is called.
        if(e.getType() != ExpressionType.LOGARITHM)
            return null;
        else
            return createRule((Logarithm) e);
    }

    @Override
    public StatementText describe() {
        // Appends the notes set by computeResult after the translated "Express" heading.
        StatementText s = new StatementText();
        s.appendTranslated("Express",false,true);
        if(!firstNote.equals("")){
            s.appendText(firstNote);
        }
        if (!secondNote.equals("")) {
            s.appendText(secondNote);
        }
        return s;
    }
}
