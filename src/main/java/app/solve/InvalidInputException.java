/*
 * A checked exception carrying only a message; a strategy throws it to refuse an input.
 */
package app.solve;

/**
 * Thrown when a strategy cannot be used on the input of a context, for example solving on a
 * simplify screen. SolveSearch skips the strategy that threw it.
 */
public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
