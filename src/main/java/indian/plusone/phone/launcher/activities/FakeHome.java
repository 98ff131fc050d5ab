package indian.plusone.phone.launcher.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity with no layout or behaviour of its own beyond the base lifecycle.
 */
public class FakeHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
