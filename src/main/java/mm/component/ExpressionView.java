/*
 * The base node of an editable tree of math views, built as a horizontal LinearLayout. A leaf
 * holds its own StatementPane, whose text getExpression parses; a composite holds sub-views in its
 * children array and takes its own pane out of the layout. Subclasses fill the children, map
 * expression parts onto them with argumentFor, and chain their panes for focus moves with
 * linkStatementPanes. Font sizes flow down through addView and applyFontSize, which cap each
 * descendant at its parent's size. toString joins the children's text into the serialised form,
 * and the static fields are display settings shared by every view.
 */
package mm.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

import math.base.ExpressionParser;
import math.base.ExpressionRenderer;
import math.base.ParseException;
import math.base.StatementPane;
import math.expr.Expression;

public class ExpressionView extends LinearLayout {

    /**
     * Read by LimitView to decide whether to show example hints.
     */
    public static boolean showHints = false;
    public static boolean useLargeDefault = false;
    private static int smallFontSize = 18, largeFontSize = 22;
    /**
     * For mode 1, setFontSizeMode copies altFontMode, so altFontMode must be set first.
     */
    public static FontSize fontSizeMode = FontSize.NORMAL, altFontMode = FontSize.NORMAL;

    public StatementPane statementPane;
    protected Context context;
    protected ExpressionView parentStatement;
    protected ExpressionView[] children;

    /**
     * Text size in sp for this view's panes and labels, taken from the defaults at creation and
     * lowered in nested views such as exponents.
     */
    protected int fontSize;

    protected int drawColor = Color.BLACK;
    private int maxChildCount = 100;

    public ExpressionView(Context c) {
        super(c);
        initView(c);
    }

    public ExpressionView(Context c, AttributeSet a) {
        super(c, a);
        initView(c);
    }

    public ExpressionView(Context c, AttributeSet a, int i) {
        super(c, a);
        initView(c);
    }

    public ExpressionView(Context context, ExpressionView parentStatement,
                          ExpressionView[] children) {
        this(context);
        this.parentStatement = parentStatement;
        this.children = children;
        // The pane made by initView leaves the layout, but the field still points to it, so
        // addView's blank check and setFontSize keep working.
        removeView(statementPane);
    }

    public static void setFontSizeMode(int mode) {
        if (mode == 0) fontSizeMode = FontSize.NORMAL;
        else if (mode == 1) fontSizeMode = altFontMode;
        else if (mode == 2) fontSizeMode = FontSize.EXTRA_LARGE;
    }

    public static int getDefaultFinalFont() {
        return useLargeDefault ? largeFontSize : smallFontSize;
    }

    public static float getDefaultFontSize() {

        // For example, the small size with LARGE gives 18 × 1.25 = 22.5, which initView truncates
        // to 22.
        return useLargeDefault ? largeFontSize * getFontIncreaseValue() : smallFontSize
                * getFontIncreaseValue();
    }

    private static float getFontIncreaseValue() {
        float value = 1.0f;
        switch (fontSizeMode) {
            case LARGE:
                value = 1.25f;
                break;
            case EXTRA_LARGE:
                value = 1.5f;
                break;
            default:
                break;
        }
        return value;
    }

    public ExpressionView getChild(int i) {
        return children[i];
    }

    public void linkStatementPanes() {
        // Each child's first pane points on to the next child's, and the last gets no successor
        // here. A leaf has no children array and throws NullPointerException.
        for (int i = 0; i < children.length; i++) {
            if (i < children.length - 1)
                children[i].getFirstStatementPane().setNextPane(
                        children[i + 1].getFirstStatementPane());
        }
    }

    public void initView(Context context) {
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        fontSize = (int) getDefaultFontSize();

        // Every view starts as a leaf with its own pane tagged 0; composite constructors remove it
        // again.
        statementPane = new StatementPane(context);
        statementPane.requestFocus();
        this.addView(statementPane);
        statementPane.setTag(0);

        statementPane.setTextColor(getResources().getColor(R.color.myTextPrimaryColorDark));

        this.context = context;
    }

    public void applyFontSize(View view, int size) {
        // ExpressionView is tested before ViewGroup, which it also is, so that its fontSize field
        // gets updated. Each view keeps the smaller of its own size and the given size: a 12
        // exponent under 22 stays 12, and a 22 child under 14 becomes 14. Text sizes are read in
        // pixels and converted to sp before comparing.
        if (view instanceof ExpressionView) {
            ((ExpressionView) view).setFontSize(Math.min(
                    (((ExpressionView) view).getNewFontSize()), size));
        } else if (view instanceof StatementPane) {
            ((StatementPane) view).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Math.min(size, MainActivity.pxToSp(((StatementPane) view).getTextSize())));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Math.min(size, MainActivity.pxToSp(((TextView) view).getTextSize())));

        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyFontSize(((ViewGroup) view).getChildAt(i), size);
            }
        }
    }

    public void clearHints(ViewGroup vp) {
        // Walks the whole subtree, clearing each pane's hint text and hint background.
        for (int i = 0; i != vp.getChildCount(); i++) {

            if (vp.getChildAt(i) instanceof StatementPane) {
                ((StatementPane) vp.getChildAt(i)).setHint("");
                ((StatementPane) vp.getChildAt(i)).setBackgroundAsHint(null);
            } else if (vp.getChildAt(i) instanceof ExpressionView)
                clearHints((ExpressionView) vp.getChildAt(i));
            else if (vp.getChildAt(i) instanceof ViewGroup) {
                clearHints((ViewGroup) vp.getChildAt(i));
            }
        }
    }

    public void setExpression(Expression x, boolean o, boolean idmode) {
        // No children yet: render the whole expression into a single new child
        if (children == null) {
            children = new ExpressionView[1];
            children[0] = new ExpressionView(context);
            this.addView(children[0]);
            new ExpressionRenderer(context, children[0], o, idmode)
                    .renderNode(x);
        } // Otherwise render each argument into its matching child
        else {
            ExpressionView child;
            for (int i = 0; i < children.length; i++) {
                child = children[i];
                // With the default argumentFor, x needs an argument for every child slot.
                Expression argument = argumentFor(x, i);
                new ExpressionRenderer(context, child, o, idmode)
                        .renderNode(argument);
                // A referenced argument gives its id to its child view, and x's own reference
                // gives its id to this view.
                if (argument.hasReference())
                    child.setId(argument.getReference().getId());
            }
            if (x.hasReference())
                this.setId(x.getReference().getId());
        }

    }

    /**
     * The part of x that children[i] shows: argument i, unless a view orders its slots otherwise.
     */
    protected Expression argumentFor(Expression x, int i) {
        return x.getArgument(i);
    }

    @Override
    public void addView(View child) {
        applyFontSize(child, fontSize);

        // Adding any other view while the own pane is blank empties the pane and drops its minimum
        // width, so it takes no room beside the new child. Only this overload does so: the indexed
        // one only caps the font, and the overloads with layout params are not overridden.
        if (!child.equals(statementPane)
                && statementPane.getText().toString().trim().isEmpty()) {
            statementPane.setText("");
            statementPane.setMinEms(0);
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        applyFontSize(child, fontSize);
        super.addView(child, index);
    }

    public void clearChildren() {
        // Only drops the array, so the next setExpression builds a new single child; views already
        // added stay in the layout.
        children = null;
    }

    /**
     * Counts leaf panes in the subtree. A pane counts only as its parent's sole view, so a leaf
     * gives 1, a view of two leaves gives 2, and labels give 0.
     */
    public int getChildExpressionViewsCount() {
        int count = 0;
        for (int i = 0; i != this.getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpressionView)
                count += ((ExpressionView) child).getChildExpressionViewsCount();
            else if (child instanceof StatementPane) {
                if (count == 0 && getChildCount() == 1)
                    count++;
            }
        }

        return count;
    }

    public Expression getExpression() {
        // On a parse error the message is shown and null is returned, so callers must handle null.
        ExpressionParser parser = new ExpressionParser(statementPane.getText()
                .toString());
        Expression x = null;
        try {
            x = parser.parse();
        } catch (ParseException e) {
            ExpressionParser.showError(
                    context,
                    e.getMessage(),
                    getResources().getColor(R.color.myPrimaryColor));
        }
        return x;
    }

    public StatementPane getFirstStatementPane() {
        // Descends through first children to a leaf and returns its pane; a missing or empty array
        // gives this view's own pane.
        if (children == null || children.length == 0)
            return statementPane;
        return children[0].getFirstStatementPane();
    }

    public StatementPane getLastStatementPane() {
        if (children == null || children.length == 0)
            return statementPane;
        return children[children.length - 1].getLastStatementPane();
    }

    public int getNewFontSize() {
        return fontSize;
    }

    public int getNumberOfChildren() {
        return children.length;
    }

    public ExpressionView getParentStatement() {
        return parentStatement;
    }

    public void setDrawColor(int color) {
        drawColor = color;
        super.invalidate();
    }

    /**
     * Sets this view's size exactly, even upward, while children only take it where it is smaller.
     */
    public void setFontSize(int size) {
        fontSize = size;
        statementPane.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        for (int i = 0; i < getChildCount(); i++) {
            applyFontSize(getChildAt(i), size);
        }
    }

    public void setMaxChildCount(int maxChildCount) {
        this.maxChildCount = maxChildCount;
    }

    @Override
    public String toString() {
        // When the first child is a material-design ScrollView, only that scroll view's children
        // are joined; otherwise all direct children are. A view without children gives an empty
        // string.
        String toReturn = "";
        if (getChildAt(0) instanceof com.gc.materialdesign.views.ScrollView) {
            for (int i = 0; i != ((com.gc.materialdesign.views.ScrollView) getChildAt(0))
                    .getChildCount(); i++) {
                toReturn += ((com.gc.materialdesign.views.ScrollView) getChildAt(0)).getChildAt(i)
                        .toString();
            }
        } else
            for (int i = 0; i != this.getChildCount(); i++) {
                toReturn += getChildAt(i).toString();
            }
        return toReturn;
    }
}
