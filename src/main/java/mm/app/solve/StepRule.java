package mm.app.solve;

/**
 * Marks a composite expansion rule (a product or a term expanded into a sum).
 */
public interface StepRule {
}
