/*
 * Click handler for the Generate button. It reads the checked option of the expression-type and
 * difficulty radio groups and starts GeneratedProblem with their labels as intent extras.
 */
package com.nortario.apps.mm;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class GenerateClickListener implements View.OnClickListener {
    final ProblemGeneratorFragment fragment;
    final RadioGroup radioGroup1;
    final RadioGroup radioGroup2;

    GenerateClickListener(final ProblemGeneratorFragment fragment, final RadioGroup radioGroup1, final RadioGroup radioGroup2) {
        this.fragment = fragment;
        this.radioGroup1 = radioGroup1;
        this.radioGroup2 = radioGroup2;
    }

    @Override // fires when the button is pressed
    public void onClick(View v) {

        final Intent intent = new Intent(fragment.getActivity(), GeneratedProblem.class);
        int selectedId1 = radioGroup1.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which gives a null button
        // here; each group therefore needs a checked button before the click.
        RadioButton radioButton1 = (RadioButton) radioGroup1.findViewById(selectedId1);
        // The extra holds the button's visible text, which ProblemGeneratorFragment sets through
        // Messages.translate, so it is the translated label rather than an id.
        intent.putExtra("Expression type", radioButton1.getText() + "");
        int selectedId2 = radioGroup2.getCheckedRadioButtonId();
        RadioButton radioButton2 = (RadioButton) radioGroup2.findViewById(selectedId2);
        intent.putExtra("Difficulty level", radioButton2.getText() + "");

        fragment.getActivity().startActivity(intent);
    }
}
