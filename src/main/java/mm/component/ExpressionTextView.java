/*
 * A label for the fixed symbols of an expression layout, such as brackets, "d" or primes, in a
 * shared colour. toString returns its text so parent views can join labels into the serialised
 * expression.
 */
package mm.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;

public class ExpressionTextView extends TextView{

    /**
     * Set once when the class loads, so MainActivity.getInstance() must already return the
     * activity by then.
     */
    public static int textColor =MainActivity.getInstance().getResources().getColor(R.color.myTextPrimaryColorDark);

    public ExpressionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionTextView(Context context, String str, int id) {
        super(context);
        this.setText(str);

        this.setId(id);
        this.setTextColor(textColor);
        this.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public ExpressionTextView(Context context, String s, int id,int sp) {
        this(context,s,id);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
    }

    public ExpressionTextView(Context context, SpannableString s, int id,int sp) {
        this(context,s.toString(),id,sp);
        // The String path drops spans, so the spanned text is set again.
        setText(s);
    }

    @Override
    public String toString() {
        return getText().toString();
    }

}
