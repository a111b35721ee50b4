package com.privaria.util;

import java.util.Locale;

/**
 * File type from the extension of a file name. The values are bit flags so a scan filter mask can
 * admit several types: 1 is a photo, 2 is a video, 0 is anything else.
 */
public class FileTypes {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    public static int getFileType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_OTHER;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
                return TYPE_PHOTO;
            case "mp4":
            case "3gp":
            case "mov":
            case "avi":
                return TYPE_VIDEO;
            default:
                return TYPE_OTHER;
        }
    }
}
