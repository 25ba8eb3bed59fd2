/*
 * Exposes a single public, non-final static string named for a dot symbol.
 */
package app.solve;

public class MathSymbols {
	public static String dotSymbol = "\u22C5";
}
