/*
 * Equality and the four strict or inclusive orderings.
 */
package math.expr;

/**
 * The relation between the sides of an Equation or the parts of a Range.
 */
public enum Relation {
    EQ,
    LT,
    GT,
    LTE,
    GTE
}
