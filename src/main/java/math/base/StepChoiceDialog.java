/*
 * Dialog that lists each candidate Step as a table row, with a radio button beside a StepView,
 * inside a horizontally scrolling layout. It offers "Show steps" and cancel buttons, and both of
 * their listeners receive the dialog itself. The steps and radioButtons lists must be non-null
 * before onCreate runs. steps needs at least one entry, because the first radio button is checked
 * without any check on the list size. StepView reads steps back through the dialog to decide
 * whether to number the methods.
 */
package math.base;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.gc.materialdesign.b.h;
import com.gc.materialdesign.views.ButtonFlat;

import app.solve.Step;

import java.util.List;

public class StepChoiceDialog extends h {
	List radioButtons, steps;
	OperationCallback callback;
	/**
	 * The rows are separate TableRows rather than one RadioGroup, so exclusive selection is kept
	 * by hand here.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks only the clicked button and unchecks every other one, by comparing identity
			// with the clicked view.
			for (Object o : radioButtons) {
				((RadioButton)o).setChecked(o == v);
			}
		}
	};
	

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle bundle) {
		requestWindowFeature(1);
		setContentView(R.layout.radio_button);
		LinearLayout buttonsParent = (LinearLayout)findViewById(R.id.radio_buttons_parent);
		buttonsParent.setOrientation(LinearLayout.HORIZONTAL);
		f_3 = (TextView)findViewById(R.id.title_radio);
		a("Solution");
		b = (LinearLayout)findViewById(R.id.contentDialog_radio);
		c = (LinearLayout)findViewById(R.id.dialog_rootView_radio);
		// Touches on the root that land outside the content layout b close the dialog.
		c.setOnTouchListener(new OutsideTouchListener(this));

		TableLayout table = new TableLayout(a);
		table.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout innerLayout0 = new LinearLayout(a);
		innerLayout0.setOrientation(LinearLayout.VERTICAL);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// One params object is shared by every row, giving each row a top margin of 30.
		params.topMargin = 30;



		// Builds one row per step, in list order, so radioButtons index i matches steps index i.
		for (int i = 0; i < steps.size(); i++) {
			StepView stepView = new StepView(this, (Step)steps.get(i));
			stepView.populate();
			RadioButton button = new RadioButton(a);
			TableRow r = new TableRow(a);
			r.addView(button);
			r.addView(stepView);
			table.addView(r);

			r.setLayoutParams(params);

			radioButtons.add(button);
			button.setOnClickListener(radioClickListener);

		}

		((RadioButton)radioButtons.get(0)).setChecked(true);



		HorizontalScrollView horizontalScroll = new HorizontalScrollView(a);
		LinearLayout sl = new LinearLayout(a);
		sl.addView(table);
		horizontalScroll.addView(sl);
		buttonsParent.addView(horizontalScroll);



		g = (ButtonFlat)findViewById(R.id.button_accept_radio);
		g.setText("Show steps");
		g.getTextView().setTextColor(a.getResources().getColor(R.color.myPrimaryColor));
		g.setOnClickListener(new StepChoiceShowStepsListener(this));
		ButtonFlat buttonflat2 = (ButtonFlat)findViewById(R.id.button_cancel_radio);
		buttonflat2.getTextView().setTextColor(a.getResources().getColor(R.color.myPrimaryColor));
		buttonflat2.setVisibility(View.VISIBLE);
		buttonflat2.setOnClickListener(new StepChoiceCancelListener(this));
		buttonsParent.clearFocus();
	}	

	/**
	 * Passes nulls and 0 to the superclass, so the fields that onCreate uses must be filled before
	 * the dialog is shown.
	 */
	protected StepChoiceDialog() {
		super(null, null, null, 0);
	}
}
