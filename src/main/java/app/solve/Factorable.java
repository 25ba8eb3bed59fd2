package app.solve;

/**
 * Marks a step that factors its input. The Factor screen counts as factored only if one of its
 * steps, or a sub-step, is Factorable.
 */
public interface Factorable {
}
