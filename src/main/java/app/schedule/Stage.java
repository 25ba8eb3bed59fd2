/*
 * Whether SequenceLoader solves a term inline (FIRST); the default is WITH_OUTPUT.
 */
package app.schedule;

public enum Stage {
	FIRST,
	WITH_OUTPUT
}
