/*
 * Keeps the chooser's radio buttons mutually exclusive. They sit in separate table rows with no
 * group linking them, so a click unchecks every other button in the list.
 */
package math.base;

import android.view.View;
import android.widget.RadioButton;

class RadioClickListener implements View.OnClickListener
{
    final OperationChooserFragment owner;

    RadioClickListener(OperationChooserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // Gives -1 if the view is not in the list, and then every button is unchecked.
        int clickedIndex = owner.radioButtons.indexOf(v);

        //ensure only one el is checked
        for(int i = 0; i< owner.radioButtons.size(); i++)
        {
            if(i!=clickedIndex)
                ((RadioButton) owner.radioButtons.get(i)).setChecked(false);
        }
    }
}
