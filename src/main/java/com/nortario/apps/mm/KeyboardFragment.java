/*
 * Drives the app's main input screen: an on-screen math keyboard types into a tree of
 * ExpressionView components whose StatementPane fields hold the text, and the combined text is
 * parsed into an Expression. Solve and graph both parse the editor through readExpression, bump a
 * counter in SharedPreferences, set solveMode and pass this fragment as the callback to
 * VariableSolver. applyVariableChoice then starts a SolveTask or opens a GraphFragment depending
 * on solveMode, and onStepSelected renders a chosen step sequence into the worksheet. The static
 * editorLayout and the expression field are the shared state; restoreEditor moves the editor's
 * content into every newly inflated layout, so bindButtons has to run before any key is used.
 * Favourites, a random sample input and a key-by-key tutorial are handled here as well.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.entertainment.nortario.apps.mm.R;

import java.util.ArrayList;
import java.util.List;

import mm.animation.AnimationManager;
import app.schedule.LoadHandler;
import mm.component.DifferentialView;
import mm.component.ExponentView;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import mm.component.FractionView;
import mm.component.IntegralView;
import mm.component.LimitView;
import mm.component.LnView;
import mm.component.LogView;
import mm.component.RootView;
import app.solve.Step;
import app.solve.StepSequence;
import math.base.ExpressionInsertListener;
import math.base.ExpressionParser;
import math.base.ExpressionRenderer;
import math.base.Logger;
import math.base.Messages;
import math.base.OperationCallback;
import math.base.ParseException;
import math.base.StatementPane;
import math.base.TextRange;
import math.base.VariableSolver;
import math.base.WorksheetFragment;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Variable;

/**
 * Acts as click and long-click listener for most keys itself, so their behaviour is chosen by view
 * id in onClick and onLongClick; only the structural keys (fraction, exponent, root, log, ln,
 * integral, differential, limit) get their own ExpressionInsertListener.
 */
public class KeyboardFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
		OperationCallback {
	
	/**
	 * Root of the inflated keyboard layout; onConfigurationChanged re-inflates into this same view
	 * instead of replacing it.
	 */
	View keyboardView;
	/**
	 * Last expression parsed by readExpression or passed to setExpression. readExpression sets it
	 * to null first, so after a failed read it stays null and solve, graph and favourites act on
	 * nothing.
	 */
	Expression expression;
	/**
	 * Set before solveFor runs, true by solve and false by graph; applyVariableChoice reads it to
	 * pick between a SolveTask and the graph screen.
	 */
	public boolean solveMode;
	Activity activity;
	/**
	 * Its label becomes the degree sign after a trig key is clicked with a pane focused or
	 * long-pressed, and returns to "." in clearEditor.
	 */
	private Button degreeButton;
	WorksheetFragment controller;
	private AnimationManager session;
    /**
     * Read from the fragment arguments in onCreateView; when true the solve key is disabled and
     * showResult hands the expression to the graph as pending.
     */
    private boolean solveDisabled = false;
    /**
     * Static, so it outlives this fragment instance: restoreEditor moves its first child into a
     * freshly inflated editor, which is how typed input survives re-inflation and re-creation. It
     * is also the layout every insert listener receives in bindButtons.
     */
    private static LinearLayout editorLayout;
    /**
     * Index of the next key to highlight in the current tutorial sequence; advanced once per
     * highlighted key.
     */
    private int tutorialStep = 0;
    /**
     * Empty means no tutorial is running; onClick calls updateTutorial only when this is
     * non-empty.
     */
    String tutorialCategory = "";
    /**
     * Created lazily on the first tutorial step, tagged so the finishing branch can find it on the
     * decor view, and reused for later steps.
     */
    com.c.a.a.u showcaseView;

	private com.quick_action.i quickActionPopup;

    public static SharedPreferences getPreferences(Context c)
    {
        // Private preference file named after the app_name string; the counter helpers below open
        // the same file directly.
        SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Hides the system soft keyboard, if the activity's focused view has opened one.
     */
    public static void hideKeyboard(Activity activity)
    {
        View focus = activity.getCurrentFocus();
        if (focus != null)
        {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Maps an opening bracket to its partner; '|' closes with itself, and every other character,
     * including '(', gets ")".
     */
    String closingBracket(char c)
    {
        switch (c)
        {
            case '{': return "}";
            case '[': return "]";
            case '|': return "|";
            default: return ")";
        }
    }

    /**
     * Turns step recording off before parsing, as readExpression also does. A ParseException is
     * logged and yields null, so callers get null for input that does not parse.
     */
    public static Expression parseExpression(String e)
    {
        StepSequence.setRecordingSteps(false);
        ExpressionParser p = new ExpressionParser(e);
        Expression expr = null;
        try {
            expr = p.parse();
        } catch (ParseException e1) {
            Log.e("iI", e1.getMessage());
        }
        return expr;
    }

	/**
	 * Appends the expression to a single archive string, joined by the expressionsArchiveSpliter
	 * string. The separator is written before every entry, so saving "x^2" onto an empty archive
	 * stores the separator followed by "x^2". A null expression only shows a toast.
	 */
	public static void saveToFavorites(Context c, Expression expr)
    {
        if(expr == null)
        {
            Toast.makeText(c, Messages.translate("Nothing to save"), Toast.LENGTH_SHORT).show();
        }
        else
        {
            SharedPreferences prefs = getPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            String previousExps = prefs.getString(c.getString(R.string.expressionsArchive),"");
            String exp = expr.toString();
            // Rewrites the printed form into the input syntax the parser takes, the same forms the
            // samples in addRandomExample use: "_>" for limits, "integral" and "dif".
            exp = exp.replace("->","_>");
            exp = exp.replace("INTEGRAL","integral");
            exp = exp.replace("DIFFERENTATION", "dif");
            editor.putString(c.getString(R.string.expressionsArchive), previousExps + c.getString(R.string.expressionsArchiveSpliter) + exp);
            // commit writes synchronously, unlike the counters, which use apply.
            editor.commit();
            Toast.makeText(c, Messages.translate("Added to favorites"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the editor with one of nine fixed sample inputs picked at random. The caller has
     * already emptied the editor; a fresh ExpressionView is added here and the sample loaded into
     * it.
     */
    private void addRandomExample(LinearLayout editor, View keyboard)
    {
        ExpressionView editorView = new ExpressionView(activity);
        editor.addView(editorView);
        // Math.random() is in [0, 1), so scaling by 9 and truncating gives 0 to 8, one value per
        // case below; 0.95 gives 8.
        int v = (int) (Math.random() * 9);
        switch (v) {
            case 0: { editorView.setExpression(parseExpression("(x^2-4)/(x-2)"), true, true); } break;
            case 1: { editorView.setExpression(parseExpression("lim(x_>2,(x^2-4)/(x-2))"), true, true); } break;
            // The definite-integral sample needs an IntegralView, so the plain view added above is
            // discarded and replaced before the expression is set.
            case 2: { Integral i = (Integral)parseExpression("integral((x^2-4)/(x-2), x, 1, 3)");
                editorView = new IntegralView(getActivity(),null, i, true);
                editor.removeAllViews();
                editor.addView(editorView);
                editorView.setExpression(i, true, true); } break;
            case 3: { editorView.setExpression(parseExpression("lim(x_>7+,(3x-21)/(x^2-x-42))"), true, true); } break;
            case 4: { Integral i = (Integral)parseExpression("integral((e^(-t) ln (1+e^(-t)))/(1+e^(-t)),t)");
                editorView.setExpression(i, true, true); } break;
            case 5: { editorView.setExpression(parseExpression("dif(x,x^2arcsinx)"), true, true); } break;
            case 6: { editorView.setExpression(parseExpression("tan(240\u00b0)"), true, true); } break;
            case 7: { editorView.setExpression(parseExpression("1-sin x = 0"), true, true); } break;
            case 8: { editorView.setExpression(parseExpression("ln(x^3e^x)"), true, true); } break;
        }
        // Runs for every sample, on whichever view ended up in the editor.
        editorView.clearHints(editorView);
    }

    /**
     * Read-modify-write of the graph counter with default 0: the first call stores and returns 1.
     * apply saves in the background, so the returned value is the one to rely on.
     */
    public static int incrementGraphCounter(Context c)
    {
        SharedPreferences p = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        int n = p.getInt(c.getString(R.string.graph_counter), 0);
        e.putInt(c.getString(R.string.graph_counter), ++n);
        e.apply();
        return n;
    }

    /**
     * Wires every key of a freshly inflated keyboard; runs from onCreateView and again after each
     * re-inflation in onConfigurationChanged.
     */
    private void bindButtons(View keyboardView)
    {
        // Must come first: it points the static editorLayout at this layout's editor, and the
        // insert listeners below take editorLayout when they are constructed.
        restoreEditor(keyboardView);

        Button divideButton = (Button) keyboardView.findViewById(R.id.keyboard_divide);
        // Structural keys insert a component named by its view class's simple name; a suffix picks
        // a variant, "2" for the exponent and square-root keys and "defined" for the definite
        // integral.
        divideButton.setOnClickListener(new ExpressionInsertListener(
                FractionView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button exponentButton = (Button) keyboardView.findViewById(R.id.button_exponent);
        exponentButton.setOnClickListener(new ExpressionInsertListener(
                ExponentView.class.getSimpleName() + "2", activity, editorLayout, keyClickListener));

        Button nextButton = (Button) keyboardView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        Button previousButton = (Button) keyboardView.findViewById(R.id.button_previous);
        previousButton.setOnClickListener(this);


        Button integralButton = (Button) keyboardView.findViewById(R.id.keyboard_integral_undefined);
        integralButton.setOnClickListener(new ExpressionInsertListener(
                IntegralView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button definiteIntegralButton = (Button) keyboardView.findViewById(R.id.keyboard_integral_defined);
        definiteIntegralButton.setOnClickListener(new ExpressionInsertListener(
                IntegralView.class.getSimpleName() + "defined", activity, editorLayout, keyClickListener));

        Button differentialButton = (Button) keyboardView.findViewById(R.id.keyboard_differential);
        differentialButton.setOnClickListener(new ExpressionInsertListener(
                DifferentialView.class.getSimpleName(), activity, editorLayout, keyClickListener));
        // A long press on the differential key opens the menu built in onLongClick, while a plain
        // click still inserts through its insert listener.
        differentialButton.setOnLongClickListener(this);

        Button limitButton = (Button) keyboardView.findViewById(R.id.button_lim);
        limitButton.setOnClickListener(new ExpressionInsertListener(
                LimitView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button eButton = (Button) keyboardView.findViewById(R.id.keyboard_number_e);
        eButton.setOnClickListener(this);

        Button inftyButton = (Button) keyboardView.findViewById(R.id.keyboard_infinit);
        inftyButton.setOnClickListener(this);

        Button nr1Button = (Button) keyboardView.findViewById(R.id.button_nr1);
        nr1Button.setOnClickListener(this);

        Button nr2Button = (Button) keyboardView.findViewById(R.id.button_nr2);
        nr2Button.setOnClickListener(this);

        Button nr3Button = (Button) keyboardView.findViewById(R.id.button_nr3);
        nr3Button.setOnClickListener(this);

        Button nr4Button = (Button) keyboardView.findViewById(R.id.button_nr4);
        nr4Button.setOnClickListener(this);

        Button nr5Button = (Button) keyboardView.findViewById(R.id.button_nr5);
        nr5Button.setOnClickListener(this);

        Button nr6Button = (Button) keyboardView.findViewById(R.id.button_nr6);
        nr6Button.setOnClickListener(this);

        Button nr7Button = (Button) keyboardView.findViewById(R.id.button_nr7);
        nr7Button.setOnClickListener(this);

        Button nr8Button = (Button) keyboardView.findViewById(R.id.button_nr8);
        nr8Button.setOnClickListener(this);

        Button nr9Button = (Button) keyboardView.findViewById(R.id.button_nr9);
        nr9Button.setOnClickListener(this);

        Button nr0Button = (Button) keyboardView.findViewById(R.id.button_nr0);
        nr0Button.setOnClickListener(this);

        Button leftBracketButton = (Button) keyboardView.findViewById(R.id.keyboard_button_left_parenthesis);
        leftBracketButton.setOnClickListener(this);
        leftBracketButton.setOnLongClickListener(this);

        degreeButton = (Button) keyboardView.findViewById(R.id.keyboard_button_point_degree);
        degreeButton.setOnClickListener(this);
        degreeButton.setOnLongClickListener(this);

        Button powerButton = (Button) keyboardView.findViewById(R.id.button_k_exp);
        powerButton.setOnClickListener(new ExpressionInsertListener(
                ExponentView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button rootButton = (Button) keyboardView.findViewById(R.id.button_sqrt);
        rootButton.setOnClickListener(new ExpressionInsertListener(
                RootView.class.getSimpleName() + "2", activity, editorLayout, keyClickListener));

        Button rootXButton = (Button) keyboardView.findViewById(R.id.button_k_root);
        rootXButton.setOnClickListener(new ExpressionInsertListener(
                RootView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button logButton = (Button) keyboardView.findViewById(R.id.keyboard_log);
        logButton.setOnClickListener(new ExpressionInsertListener(
                LogView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button lnButton = (Button) keyboardView.findViewById(R.id.keyboard_ln);
        lnButton.setOnClickListener(new ExpressionInsertListener(
                LnView.class.getSimpleName(), activity, editorLayout, keyClickListener));

        Button xButton = (Button) keyboardView.findViewById(R.id.button_var_x);
        // Runs on every bind, so the outdated-version check repeats after each configuration
        // change.
        checkVersionOutOfDate();
        xButton.setOnClickListener(this);

        Button yButton = (Button) keyboardView.findViewById(R.id.button_var_y);
        yButton.setOnClickListener(this);


        Button vecLeftBracketButton = (Button) keyboardView.findViewById(R.id.button43);
        vecLeftBracketButton.setOnClickListener(this);

        Button vecRightBracketButton = (Button) keyboardView.findViewById(R.id.button44);
        vecRightBracketButton.setOnClickListener(this);

        Button thetaButton = (Button) keyboardView.findViewById(R.id.keyboard_button_theta);
        thetaButton.setOnClickListener(this);

        ImageView backspaceButton = (ImageView) keyboardView.findViewById(R.id.button_backspace);
        backspaceButton.setOnClickListener(this);

        Button plusButton = (Button) keyboardView.findViewById(R.id.button_k_plus);
        plusButton.setOnClickListener(this);

        Button minusButton = (Button) keyboardView.findViewById(R.id.button_k_minus);
        minusButton.setOnClickListener(this);

        Button rightBracketButton = (Button) keyboardView.findViewById(R.id.button73);
        rightBracketButton.setOnClickListener(this);

        Button greaterTha = (Button) keyboardView.findViewById(R.id.button_equal);
        greaterTha.setOnClickListener(this);

        Button solveButton = (Button) keyboardView.findViewById(R.id.button_solve);
        // Labels come from Messages so these keys follow the app's translation.
        solveButton.setText(Messages.translateStyled("SOLVE", false, false));
        solveButton.setOnClickListener(this);

        Button graphButton = (Button) keyboardView.findViewById(R.id.keyboard_button_graph);
        graphButton.setText(Messages.translateStyled("GRAPH", false, false));
        graphButton.setOnClickListener(this);

        Button smallerThanButton = (Button) keyboardView.findViewById(R.id.keyboard_button_smaller);
        smallerThanButton.setOnClickListener(this);

        Button greaterThanButton = (Button) keyboardView.findViewById(R.id.keyboard_button_greater);
        greaterThanButton.setOnClickListener(this);

        Button sinButton = (Button) keyboardView.findViewById(R.id.keyboard_button_sin);
        sinButton.setOnClickListener(this);
        sinButton.setOnLongClickListener(this);

        Button cosButton = (Button) keyboardView.findViewById(R.id.keyboard_button_cos);
        cosButton.setOnClickListener(this);
        cosButton.setOnLongClickListener(this);

        Button tanButton = (Button) keyboardView.findViewById(R.id.keyboard_button_tan);
        tanButton.setOnClickListener(this);
        tanButton.setOnLongClickListener(this);

        Button cotanButton = (Button) keyboardView.findViewById(R.id.keyboard_button_cot);
        cotanButton.setOnClickListener(this);
        cotanButton.setOnLongClickListener(this);

        Button secButton = (Button) keyboardView.findViewById(R.id.keyboard_button_sec);
        secButton.setOnClickListener(this);
        secButton.setOnLongClickListener(this);

        Button cscButton = (Button) keyboardView.findViewById(R.id.keyboard_button_csc);
        cscButton.setOnClickListener(this);
        cscButton.setOnLongClickListener(this);

        Button extendadButton = (Button) keyboardView.findViewById(R.id.keyboard_button_abc);
        extendadButton.setOnClickListener(this);

        // Same id as the less-than key above; this rebinds it and adds its long-press handler, and
        // the next lookup does the same for the greater-than key.
        Button leftArrowButton = (Button) keyboardView.findViewById(R.id.keyboard_button_smaller);
        leftArrowButton.setOnClickListener(this);
        leftArrowButton.setOnLongClickListener(this);

        Button rightArrowButton = (Button) keyboardView.findViewById(R.id.keyboard_button_greater);
        rightArrowButton.setOnClickListener(this);
        rightArrowButton.setOnLongClickListener(this);

        ImageButton clearButton = (ImageButton) keyboardView.findViewById(R.id.inputeditor_clear);
        clearButton.setOnClickListener(this);

        ImageButton randomButton = (ImageButton) keyboardView.findViewById(R.id.inputeditor_random);
        // Only this key is checked for null before binding.
        if (randomButton != null) { randomButton.setOnClickListener(this); }

        ImageButton favouritesButton = (ImageButton) keyboardView.findViewById(R.id.inputeditor_favourite);
        favouritesButton.setOnClickListener(this);
    }

    private void solveAsync(Variable var)
    {
        // Runs on the shared thread-pool executor instead of the default serial one, so the solve
        // does not wait behind other AsyncTasks.
        new SolveTask(KeyboardFragment.this, var).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Handed to every ExpressionInsertListener in bindButtons; built in the field initializer with
	 * this fragment as its argument.
	 */
	View.OnClickListener keyClickListener = new ConditionalActionListener(this);

    /**
     * Read-only companion of incrementSolveCounter; 0 when nothing has been stored yet.
     */
    public static int getSolveCounter(Context c)
    {
        SharedPreferences p = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return p.getInt(c.getString(R.string.solve_counter), 0);
    }

    // Highlights the next key of the current tutorial sequence, or closes the tutorial when done
    final void updateTutorial()
    {
        // Each category lists the exact keys the user is walked through, one id per click, in
        // order.
        List<Integer> ids = new ArrayList<>();
        if(tutorialCategory.equals("quotient"))
        {
            ids.add(R.id.keyboard_divide);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_next);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_next);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.keyboard_divide);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_next);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_plus);
            ids.add(R.id.button_nr1);
        }
        else if(tutorialCategory.equals("root"))
        {
            ids.add(R.id.keyboard_divide);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_exp);
            ids.add(R.id.button_nr3);
            ids.add(R.id.button_next);
            ids.add(R.id.button_k_plus);
            ids.add(R.id.button_k_root);
            ids.add(R.id.button_nr4);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_nr6);
            ids.add(R.id.button_next);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr2);
        }
        else if(tutorialCategory.equals("log"))
        {
            ids.add(R.id.keyboard_log);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_nr0);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr2);
            ids.add(R.id.button_next);
            ids.add(R.id.button_k_plus);
            ids.add(R.id.keyboard_log);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_nr0);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr5);
        }
        else if(tutorialCategory.equals("trig"))
        {
            ids.add(R.id.button_nr2);
            ids.add(R.id.keyboard_button_sin);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_equal);
            ids.add(R.id.button_nr0);
        }
        else if(tutorialCategory.equals("ln"))
        {
            ids.add(R.id.keyboard_ln);
            ids.add(R.id.button_sqrt);
            ids.add(R.id.button_var_y);
        }
        else if(tutorialCategory.equals("eq"))
        {
            ids.add(R.id.button_nr2);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.button_nr3);
            ids.add(R.id.button_equal);
            ids.add(R.id.button_nr2);
        }
        else if(tutorialCategory.equals("ineq"))
        {
            ids.add(R.id.button_nr3);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.button_nr1);
            ids.add(R.id.keyboard_button_smaller);
            ids.add(R.id.button_nr2);
        }
        else if(tutorialCategory.equals("integral"))
        {
            ids.add(R.id.keyboard_integral_defined);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_exponent);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr3);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr1);
            ids.add(R.id.button_next);
            ids.add(R.id.button_var_x);
        }
        else if(tutorialCategory.equals("limit"))
        {
            ids.add(R.id.button_lim);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_next);
            ids.add(R.id.keyboard_infinit);
            ids.add(R.id.button_next);
            ids.add(R.id.keyboard_divide);
            ids.add(R.id.button_sqrt);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_exponent);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_next);
            ids.add(R.id.button_next);
            ids.add(R.id.button_nr3);
            ids.add(R.id.button_var_x);
            ids.add(R.id.button_k_minus);
            ids.add(R.id.button_nr1);
        }
        // Past the last id the tutorial ends: "ln" has three ids, so steps 0, 1 and 2 highlight
        // keys and the fourth call, with tutorialStep 3, removes the overlay.
        if(tutorialStep >= ids.size())
        {
            showcaseView.c();
            showcaseView.setVisibility(View.GONE);
            // Found by the tag given to the overlay when it was built, then detached from the
            // decor view.
            View tutorialView = ((ViewGroup)getActivity().getWindow().getDecorView()).findViewWithTag(1234567);
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(tutorialView);
        }
        else
        {
            // The highlight target is built from the id of the current step.
            com.c.a.a.a.c target = new com.c.a.a.a.c(ids.get(tutorialStep), getActivity());
            // Only the first step builds the overlay and its explanatory text; later steps reuse
            // it and only pass the new target.
            if(showcaseView == null) {
                showcaseView = new com.c.a.a.z(getActivity(), true).a(Messages.translate("")).a();
                showcaseView.f();
                showcaseView.setStyle(R.style.ShowcaseView);
                showcaseView.setTag(1234567);
                showcaseView.a(target, true);
                ExpressionTextView text = new ExpressionTextView(
                        getActivity(),
                        Messages.translate("Click inside the square to input expression"),-1);
                text.setX(MainActivity.dpToPx(16.0F,getActivity()));
                text.setY(MainActivity.dpToPx(75.0F,getActivity()));
                text.setTag(1234568);
                showcaseView.addView(text);
            }
            else
            {
                showcaseView.a(target, true);
            }
            // Advanced only after a key was highlighted, so the finishing branch is reached once
            // the list is used up.
            tutorialStep++;
        }
    }
	/**
	 * Reattaches the editor to the current keyboard layout and, when an expression is held,
	 * re-renders it there.
	 */
	private void restoreEditor(View keyboardView)
	{
        ExpressionView.setFontSizeMode(1);
	    // A populated static editorLayout belongs to the previous layout: its first ExpressionView
	    // is detached and moved into the new editor, so input typed before a re-inflation is kept.
	    if(editorLayout != null && editorLayout.getChildCount() > 0) {
            LinearLayout newEditor = (LinearLayout) keyboardView.findViewById(R.id.editor);
            ExpressionView existingView = (ExpressionView) editorLayout.getChildAt(0);
            editorLayout.removeView(existingView);
            newEditor.removeAllViews();
            newEditor.addView(existingView);
            editorLayout = newEditor;
            existingView.requestFocus();

            // A held expression takes precedence over the moved view: a fresh ExpressionView
            // rendered from it replaces the editor's content.
            if(expression != null)
            {
                ExpressionView editorView = new ExpressionView(activity);
                editorView.removeAllViews();
                editorView.clearChildren();
                editorView.setExpression(expression, true, true);
                editorView.clearHints(editorView);
                editorLayout.removeAllViews();
                editorLayout.addView(editorView);
            }
        } else {
            // First bind or an empty editor: the new layout's editor becomes editorLayout and is
            // filled only when an expression was set, for example through setExpression.
            editorLayout = (LinearLayout) keyboardView.findViewById(R.id.editor);
            if(expression != null)
            {
                ExpressionView editorView = new ExpressionView(activity);
                editorLayout.removeAllViews();
                editorLayout.addView(editorView);
                editorView.setExpression(expression, true, true);
                editorView.clearHints(editorView);
            }
        }
	}

    /**
     * Read-only companion of incrementGraphCounter; 0 when unset.
     */
    public static int getGraphCounter(Context c)
    {
        SharedPreferences p = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        return p.getInt(c.getString(R.string.graph_counter), 0);
    }

    // Builds older than 31 December 2015 ask the user to update
    private void checkVersionOutOfDate() {
        // android.text.format.Time counts months from 0, hence the +1 in the month checks.
        Time t = new Time();
        t.setToNow();
        boolean isOutdated = false;
        if (t.year > 2015) { isOutdated = true; }
        if (t.year == 2015 && t.month + 1 > 12) { isOutdated = true; }
        if (t.year == 2015 && t.month + 1 == 12 && t.monthDay > 30) {
            isOutdated = true;
        }
        // When outdated, the event is tracked and a dialog is built with translated texts and
        // given UpdateAcceptListener and UpdateCancelListener.
        if (isOutdated) {
            MainActivity.trackEvent(getActivity(), "General", "out-of-date", t.year + "" + t.month + 1 + "" + t.monthDay);
            com.gc.materialdesign.b.a d = new com.gc.materialdesign.b.a(getActivity(),

                    Messages.translate("Version_outofdate"),

                    Messages.translate("Sorry_your_version_of_the_NortaRio_is_old_Please_download_the_latest_version_from_the_play_store"));

            d.show();

            // Back and outside touches cannot dismiss the dialog, so it can only be left through
            // its own controls.
            d.setCancelable(false);

            d.setCanceledOnTouchOutside(false);

            d.a(Messages.translate("Update"));

            d.a(new UpdateAcceptListener(this));

            d.b(new UpdateCancelListener(this));
        }
    }

    /**
     * Same read-modify-write as incrementGraphCounter, but on the solve counter through this
     * fragment's activity; solve ignores the result.
     */
    private int incrementSolveCounter()
    {
        SharedPreferences p = getActivity().getSharedPreferences(getActivity().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        int n = p.getInt(getActivity().getString(R.string.solve_counter), 0);
        e.putInt(getActivity().getString(R.string.solve_counter), ++n);
        e.apply();
        return n;
    }

	/**
	 * Parses the editor and, on success, counts and tracks the request before handing the
	 * expression to VariableSolver; solveMode false makes applyVariableChoice open the graph
	 * instead of solving.
	 */
	private void graph() {
		// Only the side effect on the expression field is used; the return value is ignored.
		readExpression();
		if (expression != null) {
            incrementGraphCounter(getActivity());
            MainActivity.trackEvent(getActivity(), "Inputs", "Graph", expression.toString());
			solveMode = false;
			VariableSolver solver = new VariableSolver();
			solver.solveFor(expression, activity, false, this);
		}
	}

    private void showResult()
    {
        GraphFragment graphFragment = GraphFragment.newInstance();
        // With solving disabled the graph receives the expression as pending with the flag true;
        // otherwise it is set directly.
        if(solveDisabled)
        {
            graphFragment.setPendingExpression(expression, true);
        }
        else
        {
            graphFragment.setExpression(expression);
        }
        MainActivity.showFragment(graphFragment, getActivity(), 13);
    }

    /**
     * Builds the input text by joining the toString of each child of the activity's editor, then
     * parses it. The field is cleared first, so a failed read never leaves the previous expression
     * in place; errors are shown and null returned.
     */
    private Expression readExpression() {
        expression = null;
        String expressionString = "";
        LinearLayout editor = (LinearLayout) getActivity().findViewById(R.id.editor);
        int count = editor.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                expressionString += editor.getChildAt(i).toString();
            } catch (Exception e) {
                ExpressionParser.showError(activity, Messages.translateStyled("Warning, empty term", false, false),
                        getResources().getColor(R.color.myPrimaryColor));
                return null;
            }
        }

        ExpressionParser parser = new ExpressionParser(expressionString);
        // The body runs once: a good parse leaves expression non-null, a ParseException returns,
        // and any other exception breaks out with expression still null.
        while (expression == null) {
            try {
                StepSequence.setRecordingSteps(false);
                expression = parser.parse();
                // An empty input is reported with the "Please_enter" message even if the parser
                // produced an expression, and the message goes through the ParseException handler
                // below.
                if (expression == null || expressionString.isEmpty()) {
                    throw new ParseException(Messages.translate("Please_enter"));
                }
            } catch (ParseException e) {
                ExpressionParser.showError(activity, e.getMessage(), getResources().getColor(R.color.myPrimaryColor));
                return null;
            } catch (Exception e) {
                // Unexpected failures are only logged; no error is shown and the method returns
                // null.
                Logger.logError("Read Input", expressionString);
                break;
            }
        }
        // When the parser reports getLargeExponent, an info dialog says radians are the default
        // and points to the degree key; the parsed expression is still returned.
        if(parser.getLargeExponent())
        {
            com.gc.materialdesign.b.a.a(activity, Messages.translate("Info"), Messages.translate("Radian is default, not degree.") + "\n"
                    + Messages.translateStyled("If you want to use degrees press the button", false, true) + '\u00B0',
                    getResources().getColor(R.color.myPrimaryDarkColor));
        }
        return expression;
    }

    private void solve()
    {
        // Reset before parsing, so the range ids handed out for this input start over; onStepSelected
        // uses the expression's range id as a view id.
        TextRange.resetIdCounter();
        readExpression();
        // Only a successful parse counts as a solve and reaches the solver; solveMode true makes
        // applyVariableChoice start a SolveTask.
        if (expression != null) {
            incrementSolveCounter();
            MainActivity.trackEvent(getActivity(), "Inputs", "Solve", expression.toString());
            VariableSolver solver = new VariableSolver();
            solveMode = true;
            solver.solveFor(expression, activity, false, this);
        }
    }

	/**
	 * Returns the focused view when it is a StatementPane, otherwise null; with no focus at all
	 * instanceof is false, so null again. onClick does nothing unless this returns a pane.
	 */
	public StatementPane getFocusedPane() {
		View focusedView = getActivity().getCurrentFocus();
		if (!(focusedView instanceof StatementPane))
			return null;
		StatementPane focusedPane = (StatementPane) focusedView;
		return focusedPane;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * For keys with alternate symbols, shows a short menu; trig keys first switch the degree key's
	 * label and fall through to the shared case. The menu holds the first entry of getSymbolsFor
	 * plus "...", e.g. "arcsin(" and "..." for sin, and DismissQuickActionRunnable is posted to
	 * run 500 ms later. Other ids fall to default and nothing happens.
	 */
	public void showSymbolMenu(View v) {
		switch (v.getId()) {
		case R.id.keyboard_button_sin:
		case R.id.keyboard_button_cos:
		case R.id.keyboard_button_tan:
		case R.id.keyboard_button_cot:
		case R.id.keyboard_button_sec:
		case R.id.keyboard_button_csc:
			degreeButton.setText(getResources().getString(R.string.symbol_degree));
		case R.id.keyboard_button_left_parenthesis:
		case R.id.keyboard_button_point_degree:
		case R.id.keyboard_button_smaller:
		case R.id.keyboard_button_greater:
		case R.id.keyboard_differential:

			com.quick_action.i menu = new com.quick_action.i(activity, 0);
			String symbols[] = getSymbolsFor(v.getId());
			com.quick_action.a extraActionItem = new com.quick_action.a(1, symbols[0]);
			com.quick_action.a extraDotsActionItem = new com.quick_action.a(2, "...");
			menu.a(extraActionItem);
			menu.a(extraDotsActionItem);
			menu.b(v);
			new Handler().postDelayed(new DismissQuickActionRunnable(this, menu), 500);
		default:
			break;
		}
	}
	

	/**
	 * Builds the screen: inflates and binds the keyboard, makes the drawer show its first item,
	 * sets the title and attaches the singleton worksheet and animation session.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		keyboardView = inflater.inflate(R.layout.keyboard, container, false);
		activity = getActivity();
        NavigationDrawerFragment f = ((NavigationDrawerFragment)getFragmentManager().
                findFragmentById(R.id.fragment_drawer));
        // Reselects drawer position 0 only if another position is current.
        if(f.getSelectedPosition() != 0)
        {
            f.selectItem(0);
        }
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(Messages.translate("Home"));
		bindButtons(keyboardView);
        // bindButtons has run restoreEditor, which may already have filled the editor; an empty
        // ExpressionView is added only if it is still empty.
        LinearLayout editor = (LinearLayout) keyboardView.findViewById(R.id.editor);
        ExpressionView editorView = new ExpressionView(activity);
        if (editor.getChildCount() == 0) {
            editor.addView(editorView);
        }
        controller = WorksheetFragment.getInstance();
        // Hints are switched back on here; onStepSelected turns them off for rendered solutions.
        ExpressionView.showHints = true;
        LoadHandler.attach(controller);
        session = AnimationManager.getInstance();
        // The shared AnimationManager is reset every time the screen is built.
        session.reset();
        Bundle b = getArguments();
        // Without arguments solveDisabled keeps its false default.
        if (b != null) {
            solveDisabled = b.getBoolean("2131493224");
            if(solveDisabled)
            {
                Button solveButton = (Button) keyboardView.findViewById(R.id.button_solve);
                solveButton.setEnabled(false);
                // Disabled look: translucent white background at alpha 0x4D, about 30 percent,
                // behind text at 0x26, about 15 percent.
                solveButton.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
                solveButton.setTextColor(Color.parseColor("#26FFFFFF"));
            }
        }
        // The tutorial takes precedence over a help message; both are posted to the view's queue,
        // so they run after onCreateView has returned.
        if (MainActivity.isTutorialEnabled(true)) {
            keyboardView.post(new ShowTutorialRunnable(this));
        } else if ( getActivity().getIntent().getExtras() != null){
            String helpMessage = getActivity().getIntent().getExtras().getString("help");
            final Activity ctx = getActivity();
            if (helpMessage != null) {
                keyboardView.post(new ShowHelpRunnable(this, helpMessage, ctx));
            }
        }
        MainActivity.trackScreen(getActivity(), "InputView");
		return keyboardView;
	}

	/**
	 * Alternate entries for a key: onLongClick uses the whole array, showSymbolMenu only the first
	 * entry. Unknown ids get a single empty string, so index 0 always exists.
	 */
	public String[] getSymbolsFor(int id) {
		String[] symbols;
		switch (id) {
		case R.id.keyboard_button_sin:
			symbols = new String[] { "arcsin(", "sinh(", "arcsinh(" };
			break;
		case R.id.keyboard_button_cos:
			symbols = new String[] { "arccos(", "cosh(", "arccosh(" };
			break;
		case R.id.keyboard_button_tan:
			symbols = new String[] { "arctan(", "tanh(", "arctanh(" };
			break;
        case R.id.keyboard_button_cot:
            symbols = new String[] {"arccot(", "coth(", "arccoth("};
            break;
        case R.id.keyboard_button_sec:
            symbols = new String[] {"arcsec(", "sech(", "arcsech("};
            break;
        case R.id.keyboard_button_csc:
            symbols = new String[] {"arccsc(", "csch(", "arccsch("};
            break;
        case R.id.keyboard_button_abc:
            symbols = new String[] {"a","b","c", "d", "n", "m", "t", "q", "p", "u"};
            break;
        case R.id.keyboard_button_left_parenthesis:
			// The bracket entries carry a leading space.
			symbols = new String[] { " [", " ]", " {", " }", " |", " )" };
			break;
		case R.id.keyboard_button_point_degree:
			symbols = new String[] {".", "" + getResources().getString(R.string.symbol_degree)};
			break;
		case R.id.keyboard_button_smaller:
			symbols = new String[] { getResources().getString(R.string.less_than_equal) };
			break;
		case R.id.keyboard_button_greater:
			symbols = new String[] { getResources().getString(R.string.greater_than_equal) };
			break;
		default:
			symbols = new String[] { "" };
			break;
		}
		return symbols;
	}

    /**
     * Replaces the editor's content with one empty ExpressionView and resets the degree key to
     * "."; falls back to the activity's editor while the static editorLayout is not set.
     */
    public void clearEditor() {
        ExpressionView.setFontSizeMode(1);
        ExpressionView newEditorView = new ExpressionView(activity);
        if (degreeButton != null) {
            degreeButton.setText(".");
        }
        if (editorLayout != null) {
            editorLayout.removeAllViews();
            editorLayout.addView(newEditorView);
        } else {
            LinearLayout editor = (LinearLayout) getActivity().findViewById(R.id.editor);
            editor.removeAllViews();
            editor.addView(newEditorView);
        }
    }

    /**
     * Central key handler. Nothing happens, not even solve, graph or clear, unless a StatementPane
     * has focus. showSymbolMenu runs first for every key, the id then picks the action, and the
     * tutorial advances last if one is running.
     */
    @Override
	public void onClick(View v) {
		StatementPane focusedView = getFocusedPane();
		if(focusedView != null) {
            showSymbolMenu(v);
            switch (v.getId()) {
                case R.id.inputeditor_favourite: {
                    readExpression();
                    saveToFavorites(getActivity(), expression);
                }
                break;
                case R.id.inputeditor_random: {
                    LinearLayout editor = (LinearLayout) getActivity().findViewById(R.id.editor);
                    editor.removeAllViews();
                    addRandomExample(editor, v);
                }
                break;
                case R.id.inputeditor_clear: {
                    clearEditor();
                }
                break;
                // Inserts a bracket pair and puts the cursor inside: with the cursor at 3, "()"
                // goes in at 3 and the cursor moves to 4.
                case R.id.keyboard_button_left_parenthesis: {
                    int selPosition = focusedView.getSelectionStart();
                    focusedView.getText().insert(selPosition, "()");
                    focusedView.setSelection(selPosition + 1);
                }
                break;
                // Inside the text the cursor moves one left through a synthetic key-down event; at
                // position 0 focus moves to the previous pane.
                case R.id.button_previous:
                    if (focusedView.getSelectionStart() > 0) {
                        KeyEvent ev = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT);
                        focusedView.dispatchKeyEvent(ev);
                    } else {
                        focusedView.focusPrevious();
                    }
                    break;
                // Mirror of the previous key: one right while text remains after the cursor, then
                // on to the next pane once the cursor is at the end.
                case R.id.button_next:
                     if(focusedView.length() > focusedView.getSelectionStart()) {
                        KeyEvent ev = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT);
                        focusedView.dispatchKeyEvent(ev);
                    } else {
                        focusedView.focusNext();
                    }
                    break;
                case R.id.button_solve:
                    solve();
                    break;
                case R.id.keyboard_button_graph:
                    graph();
                    break;
                // The abc key opens its letter menu on a plain click too, by passing the click to
                // onLongClick.
                case R.id.keyboard_button_abc:
                    onLongClick(v);
                    break;
                // With text present, one character is deleted and the cursor set one left, clamped
                // at 0: cursor 4 ends at 3, cursor 0 stays 0.
                case R.id.button_backspace: {
                    if (focusedView.getText().length() > 0) {
                        int selPosition = focusedView.getSelectionStart();
                        KeyEvent ev = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
                        focusedView.dispatchKeyEvent(ev);
                        int selPositionNow = selPosition - 1;
                        if(selPositionNow < 0){selPositionNow = 0;}
                        focusedView.setSelection(selPositionNow);
                    } else {
                        // Empty pane: remove the enclosing component instead of a character
                        ViewParent parentsParent = focusedView.getParent();
                        // Walks up from the empty pane while child tracks the ancestor just below
                        // parentsParent. The walk stops at the first ExpressionView subclass,
                        // which is then removed or trimmed, or at a HorizontalScrollView, where
                        // the pane's container is reset.
                        View child = focusedView;
                        while (parentsParent != null) {
                            // The exact simple-name comparison skips plain ExpressionView
                            // containers and matches only component subclasses such as
                            // FractionView.
                            if (parentsParent instanceof ExpressionView && !parentsParent.getClass()
                                    .getSimpleName().equals(ExpressionView.class.getSimpleName())) {
                                StatementPane prev = ((ExpressionView) parentsParent)
                                        .getFirstStatementPane().getPreviousPane();
                                StatementPane next = ((ExpressionView) parentsParent)
                                        .getLastStatementPane().getNextPane();
                                // Links the pane before the component to the pane after it, so
                                // navigation skips the component being removed.
                                if (prev != null && next != null) {
                                    prev.setNextPane(next);
                                }
                                // When the walk came up through a group whose text is longer than
                                // one character, only that part is handled: a component with one
                                // child is removed with the pane after it; otherwise the focused
                                // child is reset to just its own statementPane, which then takes
                                // focus.
                                if (child.toString().length() > 1 && child instanceof ViewGroup) {
                                    if (((ExpressionView) parentsParent).getNumberOfChildren() == 1) {
                                        ((ExpressionView) parentsParent.getParent()).removeView(
                                                ((ExpressionView) parentsParent).getLastStatementPane()
                                                        .getNextPane());
                                        ((ExpressionView) parentsParent.getParent())
                                                .removeView((ExpressionView) parentsParent);
                                    } else {
                                        for (int childIndex = 0; childIndex != ((ExpressionView)
                                                parentsParent).getNumberOfChildren(); childIndex++) {
                                            if (((ExpressionView) parentsParent)
                                                    .getChild(childIndex).hasFocus()) {
                                                ((ExpressionView) parentsParent)
                                                        .getChild(childIndex).removeAllViews();
                                                ((ExpressionView) parentsParent)
                                                        .getChild(childIndex).addView(
                                                        ((ExpressionView) parentsParent)
                                                        .getChild(childIndex).statementPane);
                                                ((ExpressionView) parentsParent)
                                                        .getChild(childIndex).statementPane.requestFocus();
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Otherwise the whole component goes: the pane after it is removed
                                // first when it sits in the same parent, and a missing next pane
                                // raises a NullPointerException that is ignored.
                                ExpressionView grandParent = (ExpressionView) parentsParent.getParent();
                                try {
                                    if (grandParent == ((ExpressionView) parentsParent)
                                            .getLastStatementPane().getNextPane().getParent()) {
                                        grandParent.removeView(((ExpressionView) parentsParent)
                                                .getLastStatementPane().getNextPane());
                                    }
                                } catch (NullPointerException e) {
                                }
                                grandParent.indexOfChild(((ExpressionView) parentsParent));
                                grandParent.removeView(((ExpressionView) parentsParent));
                                // A new empty statement takes the component's place in the pane
                                // chain: its last pane links on to the old next pane, and the old
                                // previous pane links to its first pane.
                                ExpressionView statement = new ExpressionView(activity);
                                statement.getLastStatementPane().setNextPane(((ExpressionView)
                                        parentsParent).getLastStatementPane().getNextPane());
                                StatementPane lastStatement = ((ExpressionView) parentsParent)
                                        .getFirstStatementPane().getPreviousPane();
                                lastStatement.setNextPane(statement.getFirstStatementPane());
                                if (grandParent instanceof ExpressionView) {
                                }
                                break;
                            } else if (parentsParent instanceof HorizontalScrollView){
                                ExpressionView emptyExpressionView = new ExpressionView(activity);
                                ViewParent container, sameContainer = container = focusedView.getParent();
                                ((ViewGroup)container).removeAllViews();
                                ((ViewGroup)sameContainer).addView(emptyExpressionView);
                                break;
                            }
                            else {
                                // Climbs one level; child only moves up when the ancestor is a
                                // View.
                                child = (parentsParent instanceof View ? (View) parentsParent : child);
                                parentsParent = parentsParent.getParent();
                            }
                        }
                    }
                }
                break;
                // Any other key inserts its label at the cursor and moves the cursor past it, e.g.
                // a three-character label at cursor 2 leaves it at 5. A failure, such as a key
                // that is not a Button, is logged and ignored.
                default:
                    try {
                        int selectionPosition = focusedView.getSelectionStart();
                        focusedView.getText().insert(selectionPosition, ((Button) v).getText());
                        focusedView.setSelection(selectionPosition+((Button) v).getText().length());
                    } catch(Exception e)
                    {
                        Log.e("Monkey", "InpSel");
                    }
            }
            // Every click handled with a focused pane counts as one tutorial step, whichever key
            // it was.
            if (!tutorialCategory.isEmpty()) {
                updateTutorial();
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflates the keyboard into the existing root view and rebinds; restoreEditor inside
		// bindButtons carries the editor's content into the new layout.
		super.onConfigurationChanged(newConfig);
		((ViewGroup)keyboardView).removeAllViewsInLayout();
		LayoutInflater.from(getActivity()).inflate(R.layout.keyboard, (ViewGroup)keyboardView);
		bindButtons(keyboardView);
	}

	/**
	 * Builds a quick-action menu for the pressed key. The differential key gets a single icon item
	 * and an InsertComponentAction; other keys get one item per symbol from getSymbolsFor,
	 * numbered from 0, and an InsertTextAction holding the same array. Returning true consumes the
	 * long press.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (quickActionPopup != null) { quickActionPopup.c(); }
		com.quick_action.i menu = new com.quick_action.i(activity, 0);
        if(v.getId() == R.id.keyboard_differential)
        {
            menu.a(new com.quick_action.a(0, activity.getResources().getDrawable(R.drawable.ic_dx)));
            menu.a(new InsertComponentAction(this, v));
        }
        else {
            String[] symbols;
            switch (v.getId()) {
                case R.id.keyboard_button_sin:
                case R.id.keyboard_button_cos:
                case R.id.keyboard_button_tan:
                case R.id.keyboard_button_cot:
                case R.id.keyboard_button_sec:
                case R.id.keyboard_button_csc:
                    // Trig keys switch the degree key's label, then fall through to the shared
                    // symbol lookup.
                    degreeButton.setText(getResources().getString(R.string.symbol_degree));
                default:
                    symbols = getSymbolsFor(v.getId());
                    break;
            }
            for (int i = 0; i < symbols.length; i++) {
                com.quick_action.a extraActionItem = new com.quick_action.a(i, symbols[i]);
                menu.a(extraActionItem);
            }

            menu.a(new InsertTextAction(this, symbols));
        }
        menu.c(5);
        menu.b(v);
        return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added elsewhere before inflating, then hides the entries this screen does
        // not use; MainActivity.configureMenu gets the last word.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.menu_camera).setVisible(false)
                .setTitle(Messages.translateStyled("m_Camera", false, false));
        menu.findItem(R.id.menu_ic_chart).setVisible(false);
        menu.findItem(R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(R.id.menu_ic_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_ic_grid).setVisible(false);
        menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);
        MainActivity.configureMenu(menu);
    }

	@Override
	public void onResume() {
		super.onResume();
        // Clears the editor when the shared font mode no longer matches altFontMode, then sets
        // mode 1 for editing; if the editor cannot take focus, restoreEditor reattaches it to the
        // current layout.
        if(ExpressionView.fontSizeMode != ExpressionView.altFontMode) {
            clearEditor();
        }
        ExpressionView.setFontSizeMode(1);
		if (editorLayout != null) {
			editorLayout.requestFocus();
            if(!editorLayout.isFocused())
			{
				restoreEditor(keyboardView);
			}
		}
	}

	@Override
	public void onStepSelected(Step step) {
		// Reset first: resetWorksheet drops the adapter, which the worksheet's new views rebuild.
		controller.resetWorksheet();
		MainActivity.showFragment(controller, activity, 7);
		// The worksheet's views must exist before the steps are rendered into them. The chooser's
		// pop runs with them and re-creates the keyboard, which turns the editor's hints back on.
		activity.getFragmentManager().executePendingTransactions();
		ExpressionView.showHints = false;
		// The expression is rendered into its own group, which takes the expression's range id as
		// its view id; the step sequence runs only after that, and the animation session starts
		// last. The step must be a StepSequence or the cast throws.
		ExpressionView solutionView = new ExpressionView(activity);
		controller.setCurrentItem(expression);
		controller.addGroup(solutionView);
		new ExpressionRenderer(activity, solutionView).renderWithBounds(expression);
		solutionView.setId(expression.getRange().getId());
		((StepSequence)step).execute();
		session.start();
	}

	/**
	 * Replaces the worksheet used by onStepSelected and refetches the AnimationManager singleton.
	 */
	public void setSession(WorksheetFragment controller) {
		session = AnimationManager.getInstance();
		this.controller = controller;
	}

	/**
	 * Requires expression to be set. A null var falls back to the expression's first variable, and
	 * with no variable at all the name "nan" goes to replaceNonMatchingVariable. Font mode 0 is
	 * set before solving or graphing.
	 */
	public void applyVariableChoice(Variable var) {
		Variable chosen = var;
		if (chosen == null) {
			chosen = (Variable) expression.findFirst(ExpressionType.VARIABLE);
		}
        boolean parameterRequired = false;
        // Equations and ranges pass the caller's var to the solver, not the fallback, so a null
        // var stays null; every other type solves with null. E.g. "2x-3=2" chosen with x solves
        // for x, while "ln(x^3e^x)" solves with null.
        if (expression.getType() == ExpressionType.EQUATION || expression.getType() == ExpressionType.RANGE) { parameterRequired = true; }
        if (chosen != null) {
            expression = VariableSolver.replaceNonMatchingVariable(expression, chosen.getName());
        } else {
            expression = VariableSolver.replaceNonMatchingVariable(expression, "nan");
        }
        ExpressionView.setFontSizeMode(0);
		// solveMode, set by solve or graph, chooses between a background SolveTask and the graph
		// screen.
		if (solveMode) {
			solveAsync(parameterRequired ? var : null);
		} else {
            showResult();
		}
	}

	/**
	 * The expression set here is what restoreEditor renders into the editor on the next bind.
	 */
	public void setExpression(Expression xpression) {
		this.expression = xpression;
	}
	
	public void setSolveMode(boolean solveMode) {
		this.solveMode = solveMode;
	}

}
