/*
 * Blurs a bitmap in place with the RenderScript intrinsic Gaussian blur and returns that same
 * bitmap. The RenderScript context, both allocations and the script are released in the finally
 * block on every path. If RenderScript fails, the bitmap comes back unchanged.
 */
package indian.plusone.phone.launcher.wallutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blur.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 up to 25. It rejects anything else with an
            // RSRuntimeException subclass, which the catch below absorbs, so the bitmap is
            // returned unblurred.
            blur.setRadius(radius);
            blur.forEach(output);

            // Writes the result back into the caller's bitmap, so the argument is modified as well
            // as returned.
            output.copyTo(bitmap);
        } catch (RSRuntimeException e) {
            // RenderScript unavailable: hand back the bitmap as it is
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }

        return bitmap;
    }
}
