/*
 * Lets a component backed by a view follow launcher transitions through prepare, start, step and
 * end callbacks; getContent returns the view it animates.
 */
package indian.plusone.phone.launcher;

import android.view.View;

/**
 * Implemented by objects that take part in launcher transition effects.
 */
interface LauncherTransitionable {
    View getContent();
    void onLauncherTransitionPrepare(LauncherActivity l, boolean animated,
            boolean toWorkspace);
    void onLauncherTransitionStart(LauncherActivity l, boolean animated, boolean toWorkspace);
    void onLauncherTransitionStep(LauncherActivity l, float t);
    void onLauncherTransitionEnd(LauncherActivity l, boolean animated, boolean toWorkspace);
}
