/*
 * Caches the views of one favorites row so that FavoritesAdapter.getView can reuse a recycled row,
 * found through the row view's tag, without looking its views up again.
 */
package com.renreno;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

class FavoriteRowHolder {
    ImageButton removeButton;
    TextView expressionText;
    LinearLayout editorLayout;
    ButtonFlat editButton;
    ButtonFlat solveButton;
    ButtonFlat graphButton;

    FavoriteRowHolder() {
    }
}
