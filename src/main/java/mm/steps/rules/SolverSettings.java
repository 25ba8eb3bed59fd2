package mm.steps.rules;

/**
 * Switches for the solvers.
 */
public class SolverSettings {

    /**
     * Debug output of the solvers; off in the app.
     */
    public static boolean DEBUG_MODE = false;
}
