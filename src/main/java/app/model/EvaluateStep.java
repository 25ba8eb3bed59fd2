package app.model;

import app.solve.StepContext;

/**
 * Evaluation
 * Almost every expression input needs a calculation.
 * This class manages every input for an evaluation of the expression
 */
public class EvaluateStep implements StepFactory {
    /**
     * Evaluate Expression Constructor.
     */
    public EvaluateStep() {

    }

    /**
     * Apply evaluation from Expression Context.
     *
     * @param context for evaluator
     * @return the evaluated step if it is reversible, else null
     */
    @Override
    public Step apply(StepContext context) {
        // The evaluator must return a step here, since isReversible is called on it without a null
        // check.
        Step step = context.getEvaluator().evaluate(context.getExpression());
        // A step that changes nothing is dropped so this factory reports no match.
        return step.isReversible() ? step : null;
    }
}
