// Stand-in for the InMobi Choice CMP: startChoice reports (posted) that the CMP loaded, that no regulation applies and that no consent screen was shown; the screens show nothing.
package com.inmobi.cmp;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.cmp.data.model.ChoiceStyle;
import com.inmobi.cmp.model.DisplayInfo;
import com.inmobi.cmp.model.PingReturn;
import com.inmobi.cmp.model.Regulations;

public final class ChoiceCmp {

    private ChoiceCmp() {
    }

    public static void startChoice(Application app, String packageId, String pCode, ChoiceCmpCallback callback, ChoiceStyle style) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCmpLoaded(new PingReturn(true, false, false));
            callback.onCMPUIStatusChanged(new DisplayInfo(Regulations.NA));
        });
    }

    public static void showUSRegulationScreen(Activity activity) {
    }

    public static void showGBCScreen(Activity activity) {
    }

    public static void forceDisplayUI(Activity activity) {
    }
}
