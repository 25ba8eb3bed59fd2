/*
 * Size modes; ExpressionView scales default fonts by 1, 1.25 and 1.5.
 */
package mm.component;

public enum FontSize {
    NORMAL,
    LARGE,
    EXTRA_LARGE
}
