/*
 * Treats a device as a tablet when the physical screen diagonal is at least 6 inches, computed
 * from pixel counts and DPI.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class TabletDetector {
    public static boolean isTablet(Context context) {
        boolean mIsTablet = false;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by DPI give inches; e.g. 1200x1920 at 240 dpi is 5 by 8 inches, a
            // diagonal of about 9.4, so it counts as a tablet.
            float screenWidth = (dm.widthPixels / dm.xdpi);
            float screenHeight = (dm.heightPixels / dm.ydpi);
            double size = Math.sqrt(Math.pow(screenWidth, 2)
                    + Math.pow(screenHeight, 2));
            if (size >= 6) {
                // diagonal of 6 inches or more
                mIsTablet = true;
            }
        } catch (Throwable t) {
        }
        return mIsTablet;
    }
}
