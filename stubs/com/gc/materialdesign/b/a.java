// A small stand-in for the gc material design library's Dialog (obfuscated name b.a), written
// from this app's calls (KeyboardFragment, ExpressionParser, SolveTask and others).
package com.gc.materialdesign.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;

/**
 * A message dialog: a title, a scrollable message and an accept button, plus a cancel button once
 * a cancel listener is set. Either button closes the dialog, then calls its listener.
 */
public class a extends Dialog {

    private final LinearLayout content;

    private final TextView messageView;

    private final ButtonFlat acceptButton;

    private final ButtonFlat cancelButton;

    private View.OnClickListener acceptListener;

    private View.OnClickListener cancelListener;

    public a(Context context, String title, String message) {
        super(context);
        h.remember(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 3);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, pad / 2);
        root.addView(titleView);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(16);
        content.addView(messageView);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        cancelButton = new ButtonFlat(context);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(v);
            }
        });
        buttons.addView(cancelButton);
        acceptButton = new ButtonFlat(context);
        acceptButton.setText("OK");
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (acceptListener != null)
                    acceptListener.onClick(v);
            }
        });
        buttons.addView(acceptButton);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** getMessageTextView. */
    public TextView a() {
        return messageView;
    }

    /** getButtonAccept. */
    public ButtonFlat c() {
        return acceptButton;
    }

    /** Sets the accept button's text. */
    public void a(String text) {
        acceptButton.setText(text);
    }

    /** setOnAcceptButtonClickListener. */
    public void a(View.OnClickListener listener) {
        acceptListener = listener;
    }

    /** setOnCancelButtonClickListener; also shows the cancel button. */
    public void b(View.OnClickListener listener) {
        cancelListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
    }

    /** Shows a message dialog whose message is in the given colour. */
    public static a a(Context context, String title, String message, int color) {
        a dialog = new a(context, title, message);
        dialog.messageView.setTextColor(color);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dialog asking for a text: the message in the given colour above an empty field with
     * the hint, a cancel and an ok button. Ok passes the field (an EditText) to the listener and
     * then shows the thanks text briefly.
     */
    public static a a(final Context context, String title, String message, int color,
            String cancel, String ok, String hint, final View.OnClickListener listener,
            final String thanks) {
        final a dialog = new a(context, title, message);
        dialog.messageView.setTextColor(color);
        final EditText field = new EditText(context);
        field.setHint(hint);
        field.setTextColor(Color.BLACK);
        dialog.content.addView(field);
        dialog.a(ok);
        dialog.cancelButton.setText(cancel);
        dialog.b((View.OnClickListener) null);
        dialog.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(field);
                Toast.makeText(context, thanks, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
        return dialog;
    }
}
