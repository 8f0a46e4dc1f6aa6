/*
 * Static wrappers over SimpleWebPageLoader: save downloads a URL to a file path, and get opens a
 * GET connection and returns its input stream.
 */
package solvedex.crawler.utils;

import java.io.File;
import java.io.InputStream;

import solvedex.gcfuri.drivers.SimpleWebPageLoader;

public class HttpUtilsX {

    public static void save(String urlAddress, boolean getOrPost, String absolutePath) throws Exception {
        new SimpleWebPageLoader().download(urlAddress, new File(absolutePath));
    }

    public static InputStream get(String url) throws Exception {
        return new SimpleWebPageLoader().openConnectionGet(url, 5, 5, false).getInputStream();
    }
}
