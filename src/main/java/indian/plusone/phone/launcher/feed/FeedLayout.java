/*
 * A LinearLayout with no behaviour of its own: the one- and two-argument constructors chain to the
 * three-argument one with a null attribute set and zero default style, and the rest call
 * LinearLayout directly.
 */
package indian.plusone.phone.launcher.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FeedLayout extends LinearLayout {

    public FeedLayout(Context context) {
        this(context, null);
    }

    public FeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
