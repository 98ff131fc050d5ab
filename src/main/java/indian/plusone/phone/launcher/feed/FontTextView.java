/*
 * A TextView that draws its text in a font loaded from the app's assets. Each of the four
 * constructors ends in init, so inflated and code-built instances get the same typeface.
 */
package indian.plusone.phone.launcher.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout editor preview returns here, so it keeps the default typeface.
        if (isInEditMode()) {
            return;
        }
        String fontName = "font/helveticanue.ttf";
        // A new Typeface is created from the asset for each instance, and createFromAsset throws
        // if the path is not found.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
        setTypeface(tf);
    }


}
