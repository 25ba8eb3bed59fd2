/*
 * Shows a fragment that lets the user pick one of several candidate solutions. configure() stores
 * the step list and callback in static fields, so it must run before onCreateView builds the view
 * from them. With one candidate, its result is shown large and the radio table is hidden. With
 * several, each gets a row holding a radio button and a SolutionView, and the first row is
 * checked. The shared ExpressionView font mode is changed while the result is measured and
 * restored before the view is returned.
 */
package math.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import app.solve.Step;
import mm.component.ExpressionView;
import mm.component.FontSize;
import app.model.StepException;
import math.expr.Expression;

public class OperationChooserFragment extends Fragment {
    /**
     * Radio buttons in row order, one per candidate step; RadioClickListener looks up the clicked
     * button's index here.
     */
    List radioButtons = new ArrayList();

    private View.OnClickListener radioClickListener = new RadioClickListener(this);

    /**
     * Static, so every instance shares the list set by the last configure() call; onCreateView
     * reads index 0 first.
     */
    static List expressions;
    static OperationCallback callback;
    /**
     * Set only in onCreateView, and only when there is more than one candidate.
     */
    boolean selectionMade = false;


    /**
     * Closes the chooser by popping the activity's fragment back stack.
     */
    public void dismiss() {
        getActivity().getFragmentManager().popBackStack();
    }


    /**
     * Only the list and callback are kept, in static fields that onCreateView reads.
     */
    public void configure(List expressions, Context context, OperationCallback callback) {
        OperationChooserFragment.expressions = expressions;
        OperationChooserFragment.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.operation_chooser, container, false);

        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.oc_radio_buttons_parent);

        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

        TableLayout l = new TableLayout(getActivity());
        l.setOrientation(TableLayout.HORIZONTAL);
        int defaultTextWidth;

        // ExpressionView.fontSizeMode is static and is changed below for short results, so its
        // value is saved here and restored before returning.
        FontSize defaultFontMode = ExpressionView.fontSizeMode;

        try {
            // Only the first candidate's result is measured. If advance() throws, the font choice
            // and result view setup are skipped and only the stack trace is printed.
            Step s0 = (Step) expressions.get(0);
            Expression e = s0.advance();
            // The length threshold starts at 10 and grows for wider notations. For a result text
            // of "sqrt(x)/2", it is 10+6+4=20, and the 9 characters fall below it, so font mode 2
            // is chosen.
            defaultTextWidth = 10;

            if (e.toString().contains("root"))
                defaultTextWidth += 6;

            if (e.toString().contains("sqrt"))
                defaultTextWidth += 6;

            if (e.toString().contains("/"))
                defaultTextWidth += 4;

            if (e.toString().length() < defaultTextWidth)
                ExpressionView.setFontSizeMode(2);

            ExpressionView resultExpressionView = (ExpressionView) v.findViewById(R.id.oc_result);

            // A single candidate shows its result directly in the result view at font size 48.
            if (expressions.size() == 1) {
                resultExpressionView.setFontSize(48);

                resultExpressionView.setExpression(e.copy(), true, false);

            } else
            {
                // With several candidates, the font mode is restored at once and the result pane
                // is removed, because each row shows its own solution.
                selectionMade = true;
                ExpressionView.fontSizeMode = defaultFontMode;

                resultExpressionView.removeView(resultExpressionView.statementPane);

            }
        } catch (StepException exception) {
            exception.printStackTrace();
        }

        //if only one simplest case, no radiobuttons
        if (expressions.size() > 1) {
            // One layout params object with a 30-pixel top margin is shared by every row.
            TableRow.LayoutParams p = new TableRow.LayoutParams();
            int marginTop = 30;
            p.topMargin = marginTop;
            for (int i = 0; i < expressions.size(); i++) {
                Step s = (Step) expressions.get(i);
                // Each row pairs a radio button with a SolutionView for that step, and every
                // button gets the same click listener.
                SolutionView solutionView = new SolutionView(this, s);


                solutionView.buildLayout();

                RadioButton r = new RadioButton(getActivity());
                TableRow row = new TableRow(getActivity());
                row.addView(r);
                row.addView(solutionView);

                l.addView(row);
                row.setLayoutParams(p);

                radioButtons.add(r);
                r.setOnClickListener(radioClickListener);
            }
            ((RadioButton) radioButtons.get(0)).setChecked(true);
        }

        // One candidate needs no choice, so the table is hidden.
        if (expressions.size() == 1) {
            l.setVisibility(View.GONE);
        }

        ExpressionView.fontSizeMode = defaultFontMode;

        // The table is wrapped in a horizontal scroll view so that wide rows can be scrolled.
        HorizontalScrollView horView = new HorizontalScrollView(getActivity());
        LinearLayout laLayout = new LinearLayout(getActivity());
        laLayout.addView(l);

        horView.addView(laLayout);

        mainLayout.addView(horView);

        ButtonRectangle okButton = (ButtonRectangle) v.findViewById(R.id.oc_button_accept_radio);

        okButton.setText(Messages.translateStyled("Show steps", true, true));

        okButton.setOnClickListener(new ShowStepsListener(this));

        ButtonRectangle cancel = (ButtonRectangle) v.findViewById(R.id.oc_button_cancel_radio);
        cancel.setText(Messages.translate("Cancel"));

        cancel.setOnClickListener(new CancelListener(this));

        // Focus is cleared from the root and given to the title view.
        v.clearFocus();
        v.findViewById(R.id.oc_title_radio).requestFocus();
        ((TextView) v.findViewById(R.id.oc_title_radio)).setText(Messages.translate("Solution"));

        return v;
    }
}
