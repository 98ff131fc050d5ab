/*
 * Builds an ObjectAnimator that moves two float properties of a target along a Path. On Lollipop
 * and later it uses the platform overload that takes the path. Before that it samples the path at
 * evenly spaced distances with PathMeasure and animates each property through its own list of
 * values, so motion is interpolated between neighbouring samples.
 */
package indian.plusone.phone.launcher.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;

/**
 * ObjectAnimator.ofFloat(target, xProperty, yProperty, path) before Android 5: the two properties
 * follow points sampled along the path.
 */
public class ObjectAnimatorCompat {
    /**
     * This is the number of equal-length steps; SAMPLES + 1 points include both the start and the
     * end of the path.
     */
    private static final int SAMPLES = 100;

    public static ObjectAnimator ofFloat(Object target, String xPropertyName, String yPropertyName, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path);
        }
        PathMeasure measure = new PathMeasure(path, false);
        float[] xs = new float[SAMPLES + 1], ys = new float[SAMPLES + 1], point = new float[2];
        for (int i = 0; i <= SAMPLES; i++) {
            // Each sample lies i/SAMPLES of the way along the contour, so for a length of 200, i =
            // 25 samples at distance 50. PathMeasure reads only the path's first contour.
            measure.getPosTan(measure.getLength() * i / SAMPLES, point, null);
            xs[i] = point[0];
            ys[i] = point[1];
        }
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(xPropertyName, xs), PropertyValuesHolder.ofFloat(yPropertyName, ys));
    }
}
