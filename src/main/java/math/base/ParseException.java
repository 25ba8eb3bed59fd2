/*
 * Checked exception with a message, thrown when an expression string cannot be read.
 */
package math.base;

public class  ParseException     extends  Exception  {

    public ParseException(String message) {
        super(message);
    }
	
}
