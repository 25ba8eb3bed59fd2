/*
 * Fragment for the problem generator screen. It builds a translated form with two radio groups,
 * expression type and difficulty, whose Generate button starts GeneratedProblem through
 * GenerateClickListener. When the user returns, onResume checks static request flags on
 * GeneratedProblem and opens GeneratedProblem.problem either in the worksheet editor or in solve
 * mode. It also keeps the navigation drawer marked on this screen and hides the main menu actions
 * that do not apply here.
 */
package com.nortario.apps.mm;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.views.ButtonRectangle;

import math.base.Messages;
import math.base.VariableSolver;
import math.base.WorksheetFragment;
import mm.component.ExpressionView;
import math.expr.Expression;

public class ProblemGeneratorFragment extends Fragment {

    /**
     * Opens an expression for solving: a KeyboardFragment is set up with the expression, the
     * worksheet session, the activity and solve mode, then passed to VariableSolver.solveFor along
     * with the expression.
     */
    public static void openProblem(final Activity activity, final Expression problem) {

        KeyboardFragment fragment = new KeyboardFragment();
        fragment.setExpression(problem);
        fragment.setSession(WorksheetFragment.getInstance());
        fragment.setActivity(activity);
        fragment.setSolveMode(true);
        new VariableSolver().solveFor(problem, activity, false, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items that are already in the menu, so inflating main does not add
        // them a second time.
        menu.clear();
        inflater.inflate(R.menu.main, menu);

        // The shared main menu is reused, but these actions are hidden on this screen.
        menu.findItem(R.id.menu_camera).setVisible(false);
        menu.findItem(R.id.menu_ic_chart).setVisible(false);
        menu.findItem(R.id.menu_ic_add_function).setVisible(false);
        menu.findItem(R.id.menu_ic_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_ic_grid).setVisible(false);
        menu.findItem(R.id.menu_ic_add_to_favorites).setVisible(false);

        MainActivity.setupMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.problem_generator, container, false);

        // The drawer fragment must be present in the activity; a null result would fail on the
        // next call.
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // The check means selectItem is called only when the drawer does not already mark this
        // screen.
        if (navigationDrawerFragment.getSelectedPosition() != 3) { // Problem generator sits at drawer position 3
            navigationDrawerFragment.selectItem(3);
        }

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(Messages.translate("Problem Generator"));

        // Labels come from Messages.translate so they follow the language chosen in Settings.
        ButtonRectangle button = (ButtonRectangle) layout.findViewById(R.id.button_generate);
        button.setText(Messages.translate("Generate"));
        final RadioGroup radioGroup1 = (RadioGroup) layout.findViewById(R.id.expression_type_radio_group);
        final RadioGroup radioGroup2 = (RadioGroup) layout.findViewById(R.id.difficulty_radio_group);

        //creation of Intent for displaying selected expression and difficulty
        button.setOnClickListener(new GenerateClickListener(this, radioGroup1, radioGroup2));

        // Logs a screen view under the name ProblemGenerator.
        MainActivity.trackScreen(getActivity(), "ProblemGenerator");

        // showHints is a static field, so turning hints off here affects every ExpressionView.
        ExpressionView.showHints = false;

        ((TextView) layout.findViewById(R.id.expressionTitle)).setText(Messages.translate("pg_Expression"));
        ((TextView) layout.findViewById(R.id.difficultyLevel)).setText(Messages.translate("pg_Difficulty"));

        ((RadioButton) layout.findViewById(R.id.radio_button_algebra)).setText(Messages.translate("pg_Algebra"));
        ((RadioButton) layout.findViewById(R.id.radio_button_trig)).setText(Messages.translate("pg_Trigonometry"));
        ((RadioButton) layout.findViewById(R.id.radio_button_lim)).setText(Messages.translate("pg_Limit"));
        ((RadioButton) layout.findViewById(R.id.radio_button_diff)).setText(Messages.translate("pg_Differentiation"));
        ((RadioButton) layout.findViewById(R.id.radio_button_integral)).setText(Messages.translate("pg_Integral"));

        ((RadioButton) layout.findViewById(R.id.radio_button_easy)).setText(Messages.translate("pg_Easy"));
        ((RadioButton) layout.findViewById(R.id.radio_button_medium)).setText(Messages.translate("pg_Medium"));
        ((RadioButton) layout.findViewById(R.id.radio_button_advanced)).setText(Messages.translate("pg_Advanced"));

        return layout;
    }

    public void onResume() {


        super.onResume();

        // An edit request takes precedence over a solve request. Each flag is cleared before
        // acting, so each request is handled once.
        if (GeneratedProblem.editRequested) {

            GeneratedProblem.editRequested = false;
            WorksheetFragment.openEditor(GeneratedProblem.problem, getActivity());
        } else if (GeneratedProblem.solveRequested) {
            GeneratedProblem.solveRequested = false;
            //open generated problem in compute mode
            openProblem(getActivity(), GeneratedProblem.problem);
        }
    }
}
