/*
 * A start and end offset in a StatementText, with a unique id and a color. Ids come from one
 * static counter shared by every instance, so ids passed to views can be matched back to ranges.
 */
package math.base;

import java.util.concurrent.atomic.AtomicInteger;

public class TextRange
{
    /**
     * Shared across all instances; after a reset the next id is 1.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    /**
     * -1 means the offset is not set yet.
     */
    private int start = -1;
    private int end = -1;
    private final int id;
    private StatementText text;
    /**
     * Highlight color of the rendered piece; NodeBoundsUpdater writes it after the node is drawn.
     */
    private int color;

    public TextRange(StatementText text, int start, int end)
    {
        this.text = text;
        this.start = start;
        this.end = end;
        // Each new range, including one made by merge, takes the next id.
        this.id = idCounter.incrementAndGet();
    }

    public static void resetIdCounter()
    {
        idCounter.set(0);
    }

    public StatementText getText()
    {
        return text;
    }

    public final TextRange setStart(int start)
    {
        this.start = start;
        return this;
    }

    public int getStart()
    {
        return start;
    }

    public TextRange setEnd(int end)
    {
        this.end = end;
        return this;
    }

    public int getEnd()
    {
        return end;
    }

    public int getId()
    {
        return id;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    /**
     * Spans from the first range's start to the second range's end, in the first range's text:
     * (5,8) and (10,14) give (5,14), with a fresh id.
     */
    public static TextRange merge(TextRange start, TextRange end)
    {
        StatementText text = start.getText();
        int s = start.getStart();
        int e = end.getEnd();

        return new TextRange(text, s, e);
    }
}
