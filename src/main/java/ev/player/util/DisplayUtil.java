/*
 * Returns the screen's pixel width and height from the resources' display metrics.
 */
package ev.player.util;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
