package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * The wfilter code sent with a user list request.
 */
public class WFilter {
    /**
     * Sent as given. No code is checked here.
     */
    private final int code;

    public WFilter(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
