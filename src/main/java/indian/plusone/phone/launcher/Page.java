/*
 * Child access and removal for one page of a paged container.
 */
package indian.plusone.phone.launcher;

import android.view.View;

public interface Page {
    View getChildOnPageAt(int i);

    void removeViewOnPageAt(int i);

    int getPageChildCount();

    int indexOfChildOnPage(View v);

    void removeAllViewsOnPage();
}
