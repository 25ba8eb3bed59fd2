package app.solve;

/**
 * Marks a step that works on a function (logarithm and the like); StepSequence records whether
 * the simplify screen contains one.
 */
public interface FunctionStep {
}
