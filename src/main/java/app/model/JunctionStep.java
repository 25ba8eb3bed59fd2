package app.model;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.Junction;
/**
 * Junction Process
 * Junction is an expression that has multiple results.
 *
 * @see CompositeStep
 */
public class JunctionStep extends CompositeStep implements StepFactory {
    /**
     * Junction Step Default Constructor.
     */
    public JunctionStep() {

    }

    /**
     * Junction Step Constructor
     *
     * @param junction of expression input
     * @param subSteps multiple steps
     */
    private JunctionStep(Junction junction, Step[] subSteps) {
        super(junction, subSteps);
    }

    /**
     * Checking if the expression input by user is Junction
     *
     * @param junction to be checked
     * @param context  of all information built in Logic class
     * @return info necessary for Junction Process
     * @throws InvalidInputException junction is null or invalid
     */
    public static JunctionStep create(Junction junction, StepContext context)
            throws InvalidInputException {
        // Each child gets its own step from the context. An InvalidInputException from solveFor
        // propagates.
        int length = junction.size();
        Step[] subSteps = new Step[length];
        Step subStep;
        boolean reverse = false;
        for (int i = 0; i < length; i++) {
            subStep = context.solveFor(junction.getChild(i));
            // A child with no applicable step is carried down unchanged, so every slot is filled.
            if (subStep == null) {
                subSteps[i] = new CarryDownStep(junction.getChild(i));
            } else {
                // One reversible child is enough to make the whole junction a step.
                reverse |= subStep.isReversible();
                subSteps[i] = subStep;
            }
        }
        // With no reversible child, or an empty junction, no step is created.
        return reverse ? new JunctionStep(junction, subSteps) : null;
    }

    /**
     * Try from Junction step by checking expression and return step
     *
     * @param context Context for Jucntion Step
     * @return info necessary for Junction Process
     * @throws InvalidInputException expression that is either null or invalid
     */
    public JunctionStep tryFrom(StepContext context) throws InvalidInputException {
        Expression expression = context.getExpression();
        // Only Junction instances are handled; other expressions yield null.
        return expression instanceof Junction ? create((Junction) expression, context) :
                null;
    }

    /**
     * Apply Junction problem by application of try from.
     *
     * @param context Context for Jucntion Step
     * @return info necessary for Junction Process
     * @throws InvalidInputException expression that is either null or invalid
     */
    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return tryFrom(context);
    }

    /**
     * Describe statement of Step Solution
     *
     * @return step plain text for Junction Process
     */
    @Override
    public StatementText describe() {
        StatementText result = new StatementText();
        result.appendTranslated("Solve each part of the junction", false, true);
        result.appendExpression(expression);
        return result;
    }

}
