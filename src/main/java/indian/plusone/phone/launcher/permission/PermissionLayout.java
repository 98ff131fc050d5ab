/*
 * A vertical panel that asks the user for the launcher's runtime permissions, using one list on
 * API 33 and up and another below it. onCreate must run first to set the activity, because every
 * instance method reads it. The allow button requests the whole list at once, and the skip button
 * hides the panel. requestPermission(index) steps through the list one entry at a time. It skips
 * entries that are already granted and tags each request with its index plus a base code, so
 * onRequestPermissionsResult can advance the counter and ask for the next entry. The static
 * helpers work without a panel and use a separate code below that base.
 */
package indian.plusone.phone.launcher.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import indian.plusone.phone.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionLayout extends LinearLayout {

    /**
     * Base code for the step-by-step requests: entry i is sent as i + 23, so any result code of 23
     * or more means a stepped request.
     */
    private static final int permissionRequestCode = 23;

    private static final String[] allPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.CAMERA"
    };

    /**
     * Chosen on API 33 and up; indexes line up with the counter, so the two lists have different
     * lengths (5 and 4).
     */
    private static final String[] allPermissionsNew = new String[]{
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.POST_NOTIFICATIONS",
            "android.permission.CAMERA"
    };

    private static final String[] allSearch = new String[]{
            "android.permission.READ_CONTACTS"
    };

    private Activity activity;
    private int counter = 0;

    public PermissionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public PermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public PermissionLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.btn_allow).setOnClickListener(v -> {
            // Disabled first so a second tap cannot send the request again while the system dialog
            // is pending.
            findViewById(R.id.btn_allow).setEnabled(false);
            requestAll();
        });
        findViewById(R.id.btn_skip).setOnClickListener(v -> {
            setVisibility(View.INVISIBLE);
        });
    }

    public static void requestAllPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // Collects only the entries not yet granted; if all are granted nothing is requested.
        List<String> toRequest = new ArrayList();
        String[] permList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew : allPermissions;
        for (String perm : permList) {
            if(ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(perm);
            }
        }
        if(activity != null && !toRequest.isEmpty()) {
            // Code 22 is below the base of 23, so if this result reaches
            // onRequestPermissionsResult the panel is simply hidden.
            activity.requestPermissions(toRequest.toArray(new String[0]), 22);
        }
    }

    /**
     * Returns true below API 23, and otherwise only when every entry in the search list is
     * granted.
     */
    public static boolean hasSearchPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        List<String> toRequest = new ArrayList();
        String[] permList = allSearch;
        for (String perm : permList) {
            if(ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(perm);
            }
        }
        return toRequest.isEmpty();
    }

    public static void requestSearchPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        List<String> toRequest = new ArrayList();
        String[] permList = allSearch;
        for (String perm : permList) {
            if(ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(perm);
            }
        }
        if(activity != null && !toRequest.isEmpty()) {
            activity.requestPermissions(toRequest.toArray(new String[0]), 22);
        }
    }

    /**
     * Requests the whole list with code 22, so the result hides the panel instead of stepping.
     */
    public void requestAll() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew : allPermissions, 22);
    }

    public void requestPermission(int index) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew[index] : allPermissions[index];
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the counter moves past this entry and the method recurses. Example:
            // if entry 0 is granted and entry 1 is not, the counter becomes 1 and entry 1 is
            // requested with code 24.
            counter = index + 1;
            String[] permList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew : allPermissions;
            if(counter < permList.length) {
                requestPermission(counter);
            }
            else {
                // Every remaining entry was already granted, so there is nothing left to ask.
                setVisibility(View.INVISIBLE);
            }
        } else {
            // The counter is not changed here; the result callback advances it, so the counter
            // must equal index when this request is sent.
            activity.requestPermissions(new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew[index] : allPermissions[index]},
                    index + permissionRequestCode);
        }
    }

    public void requestPermission(int requestCode, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // A requestCode of 0 or more lands in the stepped branch of the result handler, which then
        // advances the shared counter.
        activity.requestPermissions(new String[]{permission}, requestCode + permissionRequestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Advanced on every result, including code 22, so after a stepped request the counter
        // moves from index to index + 1.
        counter++;
        // Example: a result for code 24 makes the counter 2 and asks for entry 2; once the counter
        // reaches the list length the panel is hidden.
        if(requestCode >= permissionRequestCode) {
            String[] permList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? allPermissionsNew : allPermissions;
            if(counter < permList.length) {
                requestPermission(counter);
            }
            else {
                setVisibility(View.INVISIBLE);
            }
        }
        else {
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean hasPermission(String perm) {
        return ContextCompat.checkSelfPermission(activity, perm)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must be called before the buttons or request methods are used; it also resets the stepping
     * back to the first entry.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
        this.counter = 0;
    }

    public void onDestroy() {

    }
}
