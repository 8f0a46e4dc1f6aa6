package solvedex.crawler.utils;

import java.io.InputStream;

public class HttpUtilsX {

    public static void save(String urlAddress, boolean getOrPost, String absolutePath) {
    }

    /**
     * Always returns null.
     */
    public static InputStream get(String url) {
        return null;
    }
}
