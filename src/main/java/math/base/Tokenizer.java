/*
 * Scans and splits ranges of a parser's expression string, treating (), [], {} and |…| as nested
 * groups. indexOfTopLevel walks its range, and on an opening bracket it recurses on a child
 * tokenizer to find the closer, then resumes after it. split calls it repeatedly to cut a range at
 * top-level separators. pos and end are public and mutable.
 */
package math.base;

import java.util.LinkedList;
import java.util.List;

/**
 * A range of parser.expression from pos (inclusive) to end (exclusive). The text is never
 * copied, so every child tokenizer reads the same string.
 */
class  Tokenizer  {
	public  int  end, pos;
	final ExpressionParser parser;


	public Tokenizer(ExpressionParser parser, int position, int end)  {
		super();
		this.parser = parser;
		this.pos = position;
		this.end = end;
	}

	final boolean  isEmpty()  {
		// A range is empty when its length is zero or negative, or when it holds only spaces; tabs
		// and other whitespace count as content.
		if (length() <= 0)
			return true;
		
		Tokenizer trimmed = trimmed();
		if (trimmed.length() <= 0)
		    return true;
		
		return false;
	}

	final boolean atEnd() {
		return isEmpty();
	}

	public int length() {
	    return end - pos;
    }

    public int remaining() {
        return length();
    }

    // Finds the first of the given characters that lies outside brackets and absolute value bars.
    public int indexOfTopLevel(String chars) throws ParseException  {
	    // Example: on "f(a,b),c" with chars ",", the '(' at 1 sends a child search from 2 that
	    // finds ')' at 5. The loop then steps to 6 and returns the comma there.
	    for (int i = pos; i < end; i++)  {
            String str = parser.expression.substring(i, i + 1);
            if(str.equals("("))  {
                i++;
                i = new Tokenizer(parser, i, end).indexOfTopLevel(")");
                if(i > end)
                    return -1;
                // A child result of -1 means the closer never appeared before end.
                if(i < 0)
                    throw new ParseException(Messages.translate("Unmatched parentheses found", false, false));
            }
            if(str.equals("["))  {
                i++;
                i = new Tokenizer(parser, i, end).indexOfTopLevel("]");
                if(i > end)
                    return -1;
                if(i < 0)
                    throw new ParseException(Messages.translate("Unmatched parentheses found", false, false));
            }
            if(str.equals("{"))  {
                i++;
                i = new Tokenizer(parser, i, end).indexOfTopLevel("}");
                if(i > end)
                    return -1;
                if(i < 0)
                    throw new ParseException(Messages.translate("Unmatched parentheses found", false, false));
            } else if(str.equals("|"))  {
                // When the search is for | itself, a bar is returned at once instead of opening a
                // new group, which is how the recursive call finds a closing bar.
                if(chars.contentEquals("|"))
                    return i;
                i++;
                i = new Tokenizer(parser, i, end).indexOfTopLevel("|");
                if(i > end)
                    return -1;
                if(i < 0)
                    throw new ParseException(Messages.translate("Unmatched absolute value found", false, false));
            }
            // A character matches when it equals any one character of chars.
            for (int j = 0; j < chars.length(); j++)
                if (str.regionMatches(0, chars, j, 1))
                    return i;

        }
	
	    // -1 means no character of chars was found at top level within the range.
	    return -1;
    }

    public int indexOf(String chars) throws ParseException {
        return indexOfTopLevel(chars);
    }

    /**
     * i is counted from pos. Bounds are checked only by String.substring, not against end.
     */
    public  String  substring(int i, int len)  {
        return parser.expression.substring(pos + i, pos + i + len);
    }

    /**
     * Strips leading and trailing spaces only. An all-space range gives pos == end.
     */
    public Tokenizer  trimmed()  {
        int startTrim = pos;
        for (startTrim = pos; startTrim < end; startTrim++)
            if (!parser.expression.substring(startTrim, startTrim + 1).equals(" "))
                break;

        int endTrim;
        for (endTrim = end; endTrim > startTrim; endTrim--)
            if (!parser.expression.substring(endTrim - 1, endTrim).equals(" "))
                break;

        return new Tokenizer(parser, startTrim, endTrim);
    }

	/**
	 * Example: "a,b" split on "," gives "a" and ",b". Every piece after the first keeps its
	 * leading separator, because each piece starts at the separator's index.
	 */
	public Tokenizer[] split(String chars)  throws ParseException {
		List<Tokenizer> result = new LinkedList<Tokenizer>();

		int position = this.pos;
		int i = new Tokenizer(parser, position, end).indexOfTopLevel(chars);

		while (i >= 0) {
			Tokenizer seg = new Tokenizer(parser, position, i);
			// An empty or all-space piece is dropped, and the next piece restarts from the same
			// position.
			if (!seg.isEmpty()) {
				result.add(seg);
			} else
				i = position;
			position = i;

			// The search resumes one character past the separator so that it does not find the
			// same separator again.
			i = new Tokenizer(parser, position + 1, end).indexOfTopLevel(chars);
		}
		// The final piece runs from the last separator to end and is added even when it is empty.
		result.add(new Tokenizer(parser, position, end));
		return result.toArray(new Tokenizer[] {});
	}
}
