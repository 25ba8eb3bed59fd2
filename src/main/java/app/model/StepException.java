package app.model;

/**
 * Exception For Calculation
 * All calculation invalid inputs and processes will be sent out from
 * StepException class
 * Every illegal and invalid process shall be managed by StepException.
 */
public class StepException extends Exception {
    /**
     * Step Exception Constructor.
     *
     * @param message is the output where the exception occurred
     */
    public StepException(String message) {
        // The message is read back through getMessage; ErrorStep throws it from computeResult.
        super(message);
    }
}
