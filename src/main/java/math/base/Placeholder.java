/*
 * Declares an empty public class with no fields or methods.
 */
package math.base;

public class Placeholder {

}
