package app.calc.limit;

/**
 * Marks a step that works on the limit itself (a limit property, substitution of the limit point
 * or a limit rule such as L'Hôpital's), as opposed to a step that only simplifies the function
 * inside the limit. SimplifyFunctionOfLimit gives up when such a step follows a trigonometric
 * substitution.
 */
public interface LimitOperation {
}
