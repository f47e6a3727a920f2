package com.baidu.platformsdk.image;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public abstract class ImageDownloader {

    protected abstract InputStream getStreamFromNetwork(String uri) throws IOException;

    /**
     * Returns null for any scheme other than http, https and file.
     */
    public final InputStream getStream(final String uri) throws IOException {
        switch (Scheme.fromUri(uri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(uri);
            case FILE:
                // Repeats the match that fromUri already made for FILE.
                if (!Scheme.FILE.matches(uri)) {
                    throw new IllegalArgumentException("没有和uri匹配的scheme");
                }
                String filePath = uri.substring(Scheme.FILE.prefix.length());
                return new BufferedInputStream(new FileInputStream(filePath), 32768);
            default:
                return null;
        }
    }

    public enum Scheme {

        /**
         * fromUri tries these in declaration order. UNKNOWN's prefix is "://", and UNKNOWN is also
         * returned when nothing matches.
         */
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private String scheme;
        String prefix;

        private Scheme(final String scheme) {
            this.scheme = scheme;
            prefix = scheme + "://";
        }

        /**
         * Defines scheme of incoming URI
         *
         * @param uri URI for scheme detection
         * @return Scheme of incoming URI
         */
        public static Scheme fromUri(final String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s.matches(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        final boolean matches(final String uri) {
            return uri.toLowerCase(Locale.US).startsWith(prefix);
        }

        public final String wrap(final String path) {
            return prefix + path;
        }
    }

}
