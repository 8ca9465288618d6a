// Stand-in for ExoPlayer 2's Util: inferContentType, the stream type from the path's extension
// (or from the override extension when one is given).
package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    public static int inferContentType(Uri uri, String overrideExtension) {
        String path = TextUtils.isEmpty(overrideExtension) ? uri.getPath() : "." + overrideExtension;
        if (path == null) {
            return C.TYPE_OTHER;
        }
        path = path.toLowerCase(Locale.US);
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (path.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
