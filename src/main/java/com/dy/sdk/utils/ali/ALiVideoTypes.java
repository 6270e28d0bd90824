/*
 * Decides whether a file suffix names a playable video format by a case-insensitive lookup in a
 * fixed set.
 */
package com.dy.sdk.utils.ali;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Video formats the video service transcodes and plays.
 */
public class ALiVideoTypes {

    private static final Set<String> TYPES = new HashSet<String>(Arrays.asList(
            "mp4", "flv", "avi", "mov", "wmv", "mkv", "3gp", "mpg", "mpeg", "m4v", "f4v",
            "rm", "rmvb", "asf", "ts", "webm", "vob"));

    private ALiVideoTypes() {
    }

    public static boolean isSupport(String suffix) {
        // Entries carry no dot, so "MP4" matches but ".mp4" does not; the ENGLISH locale keeps
        // lowercasing stable.
        return suffix != null && TYPES.contains(suffix.toLowerCase(Locale.ENGLISH));
    }
}
