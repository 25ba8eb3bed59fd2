/*
 * Builds a vertical view for one candidate Step in OperationChooserFragment. The view holds an
 * optional "Solution 1" or "Solution 2" heading and, when the fragment's selectionMade flag is
 * set, an ExpressionView with a "Result:" label and the expression returned by the step's
 * advance(). The constructor only stores its arguments, so buildLayout must be called afterwards
 * to create and add the children.
 */
package math.base;

import android.graphics.Color;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.entertainment.nortario.apps.mm.R;

import app.solve.SimplifyStep;
import app.solve.Step;
import math.expr.Expression;
import app.model.StepException;
import mm.component.ExpressionView;

class SolutionView extends LinearLayout {
    final OperationChooserFragment parent;
    /**
     * Step shown here; its type picks the heading number, and advance() supplies the result.
     */
    private final Step solution;

    public SolutionView(OperationChooserFragment parent, Step solution) {
        super(parent.getActivity());
        this.parent = parent;

        this.solution = solution;
    }

    public void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout lyt = new LinearLayout(parent.getActivity());
        lyt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lyt.setOrientation(LinearLayout.VERTICAL);

        // Build its contents.

        // First "Solution x" label.
        StatementText solutionText = new StatementText("");
        // The heading appears only when more than one expression is offered. A SimplifyStep is
        // labelled 1 and any other step 2, so with two expressions a non-simplify step reads
        // "Solution 2 ".
        if (OperationChooserFragment.expressions.size() > 1) {
            if (solution instanceof SimplifyStep) {
                solutionText.insert(0, Messages.translate("Solution") + " 1 ");
            } else {
                solutionText.insert(0, Messages.translate("Solution") + " 2 ");
            }
        }
        StatementPane solutionDummy = new StatementPane(parent.getActivity(), solutionText);
        solutionDummy.setTextSize(ExpressionView.getDefaultFinalFont());
        solutionDummy.setFocusable(false);
        lyt.addView(solutionDummy);

        // Nested expression view.
        StatementText detachedText = new StatementText();
        ExpressionView nestedBox = new ExpressionView(parent.getActivity());

        // Compute the result of the step.
        try {
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            // A StepException jumps to the catch below and skips the result, the colour and the
            // backgrounds. A null result skips only the result part and the keyboard hiding.
            Expression result = solution.advance();

            if (result != null) {
                // nestedBox is filled only under the same flag that adds it to this view at the
                // end.
                if (parent.selectionMade) {
                    detachedText.appendTranslated("Result:", false, true);

                    StatementPane dummy3 = new StatementPane(parent.getActivity(), detachedText);

                    dummy3.setFocusable(false);
                    // Inserted at position 0 so the label comes before nestedBox's other children.
                    nestedBox.addView(dummy3, 0);
                    nestedBox.setExpression(result.prepareForDisplay(), true, false);

                    dummy3.setCursorVisible(false);
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices need the
                    // deprecated setBackgroundDrawable.
                    if (SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        dummy3.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_transparent));
                    } else {
                        dummy3.setBackground(getResources().getDrawable(R.drawable.background_transparent));
                    }

                    dummy3.setTextColor(Color.DKGRAY);

                    dummy3.setFocusable(false);
                    dummy3.setCursorVisible(false);
                }

                solutionDummy.setCursorVisible(false);
                solutionDummy.setFocusable(false);
                lyt.setFocusable(false);

                // Hide soft keyboard
                parent.getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            solutionDummy.setTextColor(Color.DKGRAY);

            if (SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                lyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_transparent));
                solutionDummy.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_transparent));
            } else {
                lyt.setBackground(getResources().getDrawable(
                        R.drawable.background_transparent));
                solutionDummy.setBackground(getResources().getDrawable(
                        R.drawable.background_transparent));
            }
        } catch (StepException e) {
            // A failing step simply leaves the result out.
        }

        // Show UI.
        addView(lyt);

        // Added even when advance failed or returned null, in which case nestedBox carries no
        // result label.
        if (parent.selectionMade) {
            addView(nestedBox);
        }
    }
}
