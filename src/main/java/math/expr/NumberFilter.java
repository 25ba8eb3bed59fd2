/*
 * Two values, which SolutionSet prints as ∅ or ℝ.
 */
package math.expr;

/**
 * Which numbers a SolutionSet holds: none (no solution) or all (an identity).
 */
public enum NumberFilter {
    NONUMBERS,
    ALLNUMBERS
}
