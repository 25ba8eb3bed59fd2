/*
 * The three parity results that FunctionAnalysis can assign.
 */
package algebra.solver;

public enum Parity {
	ODD, EVEN, NONE
}
