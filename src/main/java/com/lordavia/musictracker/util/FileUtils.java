/*
 * Provides file helpers: a lookup table from lowercase extension to MIME type, a storage directory
 * chooser that prefers app-specific external storage and falls back to a private internal
 * directory, and a permission changer that runs chmod and judges success by whether the process
 * wrote anything to its error stream.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileUtils {

    /**
     * Keys are lowercase extensions without the dot, and HashMap lookups are case-sensitive, so
     * "MP3" or ".mp3" returns null; some keys share a value, e.g. mp3 and mpga both give
     * audio/mpeg, and mov and qt both give video/quicktime.
     */
    public final static HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    private static final String CHMOD_ALL = "7777";

    /**
     * 获取文件的存储目录，首先判断外部存储是否可用，如果可用则使用 getExternalFilesDir()获取，如果失败则使用 getDir()
     */
    public static File getStorageDir(Context context, String dirName) {
        File dir;
        // Any storage state other than mounted goes straight to the internal fallback.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            // External storage is mounted and available
            dir = context.getExternalFilesDir(dirName);
            // getExternalFilesDir can return null when the storage cannot be used, so the result
            // is kept only if it exists as a directory; otherwise control falls through to getDir.
            if (dir != null && dir.exists() && dir.isDirectory()) {
                return dir;
            }
        }

        // Context.getDir creates the directory in the app's internal data area when needed, and
        // MODE_PRIVATE limits it to this app.
        dir = context.getDir(dirName, Context.MODE_PRIVATE);

        return dir;
    }


    /**
     * 更改文件权限
     *
     * @param permissions 需要的权限，如 0777
     * @param path        需要更改的文件
     */
    public static boolean changePermissions(String permissions, File path) {
        boolean result = false;
        if (path.exists()) {
            // -R applies the mode to the whole tree under path, and permissions is passed
            // unchanged as chmod's mode argument.
            String[] command = {"chmod", "-R", permissions, path.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            InputStream in = null;
            try {
                Process proc = runtime.exec(command);

                in = proc.getErrorStream();
                // Reading one byte blocks until chmod writes an error or closes its error stream;
                // -1 means it closed with no output, which counts as success, while any error text
                // or an IOException leaves result false.
                int chr = in.read();
                result = chr == -1;
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Also false when path does not exist, because no command is run then.
        return result;
    }
}
