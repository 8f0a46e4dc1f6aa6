/*
 * Pairs a requested URI with the HTML file to write and the response once it arrives, and derives
 * the request's outcome from that response. A missing response counts as page-not-found and as
 * carrying no server error.
 */
package solvedex.gcfuri.browserimpl;

import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.gcfuri.protocol.GCFUriGetResponse;

import java.io.File;

public class GCFUriFile {

    public final GCFUri uri;
    public final File html;
    public GCFUriGetResponse response;

    /**
     * Both source accessors return null until a response is set.
     */
    public String sourceURL() {
        return response != null ? response.sourceURL : null;
    }

    public String sourceEndpoint() {
        return response != null ? response.sourceEndpoint : null;
    }

    public GCFUriFile(GCFUri _uri, File htmlToWrite) {
        this.uri = _uri;
        this.html = htmlToWrite;
    }

    /**
     * Drivers can use a link to a server icon.
     */
    public String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Whether the serving driver is a native one.
     */
    public boolean serverIsNative;

    public boolean getServerIsNative() {
        return serverIsNative;
    }

    public String getServerErrorMessage() {
        // Null both when no response has been set and when the response carries no error.
        if (getResponseContainsError()) {
            return response.error.getMessage();
        } else {
            return null;
        }
    }

    public boolean getResponseContainsError() {
        if (response == null) {
            return false;
        }
        return response.error != null;
    }

    public boolean pageNotFound() {
        if (response == null) {
            return true;
        }
        return response.pageNotFound();
    }

    public boolean invalidUri() {
        return (uri == null);
    }

    public boolean success() {
        // Success needs a URI, a response that is not page-not-found, and a non-null raw file
        // whose length is above zero; File.length gives 0 for a missing file, so that fails too.
        if (invalidUri() || pageNotFound()) {
            return false;
        }
        // Zero-length files are created sometimes...
        if (response.getRawFile() == null) {
            return false;
        }
        return (response.getRawFile().length() > 0);
    }

    public GCFUriFileTypeEnum getFileType() {
        if (uri == null) {
            return null;
        } else {
            return uri.getFileType();
        }
    }

    @Override
    public String toString() {
        return uri + " " + html.getAbsolutePath();
    }
}
