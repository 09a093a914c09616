package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for Matisse's picture types. */
public enum MimeType {
    /**
     * Matisse also has BMP, WEBP and video types; here only three.
     */
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif");

    final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }
}
