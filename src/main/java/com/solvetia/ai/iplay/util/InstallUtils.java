/*
 * Deletes the file at a path if it exists, without checking whether the delete succeeded.
 */
package com.solvetia.ai.iplay.util;

import java.io.File;

public class InstallUtils {

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
