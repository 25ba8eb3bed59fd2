/*
 * Loads the saved favorites in two steps: doInBackground reads the archive string from shared
 * preferences and splits it into expressionParts, then onPostExecute, on the UI thread, wraps each
 * part in a FavoriteExpression and either replaces the fragment's items and refreshes the adapter
 * or shows the empty state. The fields carry data between the two steps, which AsyncTask runs in
 * that order.
 */
package com.renreno;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

import mm.component.ExpressionView;

public class LoadFavoritesTask extends AsyncTask<Void, String, List> {
    final FavoritesFragment fragment;
    SharedPreferences prefs;
    String archiveText;
    String expressionParts[];

    public LoadFavoritesTask(FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    protected List loadExpressions(Void avoid[])
    {
        prefs = KeyboardFragment.getPreferences(fragment.getActivity());
        archiveText = prefs.getString(fragment.getActivity().getString(R.string.expressionsArchive), "");
        // A missing key yields the empty default, giving zero parts and so the empty state later.
        if(archiveText == null || archiveText.isEmpty())
        {
            expressionParts = new String[0];
            archiveText = "";
        } else
        {
            // Skip a leading '#' before splitting the archive
            if(archiveText.length() > 1 && archiveText.charAt(0) == '#')
                archiveText = archiveText.substring(1);
            // String.split treats the separator as a regular expression and drops trailing empty
            // parts; text without any separator gives a single part.
            expressionParts = archiveText.split(fragment.getActivity().getString(R.string.expressionsArchiveSpliter));
        }
        return fragment.items;
    }

    protected void showExpressions(List items)
    {
        List vec = new ArrayList();

        new ExpressionView(fragment.getActivity());
        for(int i = 0; i < expressionParts.length; i++)
        {
            FavoriteExpression fe = new FavoriteExpression();
            fe.setExpression(expressionParts[i]);
            vec.add(fe);
        }

        // Items are replaced only when at least one part exists and the parts are not a single
        // empty string; otherwise items is left as it was.
        if(expressionParts.length == 0 || expressionParts.length == 1 && expressionParts[0].equals(""))
            fragment.showEmptyState();
        else
        {
            fragment.items.clear();
            fragment.items.addAll(vec);
            fragment.adapter.notifyDataSetChanged();
        }
        // The dialog is dismissed on either branch, and nulling the field makes any later call
        // skip the dismiss.
        if(fragment.progressDialog != null)
        {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    protected void updateProgress(String args[])
    {
    }

    @Override
    protected List doInBackground(Void avoid[])
    {
        return loadExpressions(avoid);
    }

    @Override
    protected void onPostExecute(List expressions)
    {
        showExpressions(expressions);
    }

    @Override
    protected void onProgressUpdate(String args[])
    {
        updateProgress(args);
    }
}
