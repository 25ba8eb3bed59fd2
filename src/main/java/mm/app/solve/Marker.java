package mm.app.solve;

/**
 * Marks a single expansion rule (a binomial or a polynomial power expanded into a sum).
 */
public interface Marker {
}
