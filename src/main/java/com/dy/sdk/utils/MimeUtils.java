/*
 * Maps a path's extension to a MIME type through a fixed table, and turns that type into a plain
 * coloured square icon. getPathSuffix extracts the lowercase extension of the last path segment.
 * getPathContentType looks that extension up and falls back to application/octet-stream.
 * getPathDrawable picks one of four colours from prefixes or substrings of the resulting type. The
 * upload code uses getPathContentType as each file part's content type.
 */
package com.dy.sdk.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types told by the name's suffix.
 */
public class MimeUtils {

    private static final String DEFAULT_TYPE = "application/octet-stream";
    /**
     * Keys are lowercase and have no dot, matching what getPathSuffix returns. The table is filled
     * once in the static block and only read afterwards.
     */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("flv", "video/x-flv");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("wmv", "video/x-ms-wmv");
        TYPES.put("rmvb", "video/vnd.rn-realvideo");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("amr", "audio/amr");
        TYPES.put("aac", "audio/aac");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("txt", "text/plain");
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("xml", "text/xml");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        TYPES.put("rtf", "application/rtf");
        TYPES.put("xps", "application/vnd.ms-xpsdocument");
        TYPES.put("zip", "application/zip");
        TYPES.put("rar", "application/x-rar-compressed");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    private MimeUtils() {
    }

    /**
     * 文件后缀 in lower case without the dot, "" when the name has none.
     */
    public static String getPathSuffix(String path) {
        if (path == null)
            return "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // No dot, a dot only in a directory name, or a trailing dot all mean no suffix: "a.b/c"
        // and "c." give "", while "/x/Photo.JPG" gives "jpg" and ".bashrc" gives "bashrc".
        if (dot < 0 || dot < slash || dot == path.length() - 1)
            return "";
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "I" cannot become
        // a dotless i under a Turkish locale.
        return path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 文件的 content type, e.g. "image/png"; "application/octet-stream" for an unknown suffix.
     */
    public static String getPathContentType(String path) {
        // An unknown or empty suffix misses the map and takes the default type.
        String type = TYPES.get(getPathSuffix(path));
        return type == null ? DEFAULT_TYPE : type;
    }

    /**
     * Icon for a file that is no image: a rounded square coloured by kind (video, audio,
     * document, other).
     */
    public static Drawable getPathDrawable(String path) {
        String type = getPathContentType(path);
        int color;
        // The checks run in order, and a type takes the first group it fits. "video/x-ms-wmv"
        // would also match the "ms" test, but video is tested first. "application/vnd.ms-excel"
        // lands in the document group through that substring.
        if (type.startsWith("video")) {
            color = Color.parseColor("#7E57C2");
        } else if (type.startsWith("audio")) {
            color = Color.parseColor("#FB8C00");
        } else if (type.startsWith("text") || type.contains("pdf") || type.contains("ms")
                || type.contains("officedocument") || type.contains("rtf")) {
            color = Color.parseColor("#1E88E5");
        } else {
            color = Color.parseColor("#9E9E9E");
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Radius and size are raw pixels, not dp. setSize only sets the intrinsic size used when
        // no bounds are given.
        drawable.setCornerRadius(8);
        drawable.setSize(96, 96);
        return drawable;
    }
}
