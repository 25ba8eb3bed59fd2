/*
 * Sizes a TextView from its measured text width and the width it is allowed.
 */
package math.base;

import android.widget.TextView;

public interface TextSizer {

    void applyTextSize(TextView t, float dryTextWidth, float viewAllowedWidth);
}
