package dialog.lib;

import java.util.Map;

/** One HTTP request of a NetworkTask: GET unless the method is "POST"; timeouts in ms. */
public final class Request {
    public final String url;
    /**
     * May be null, as the three-argument constructor passes.
     */
    public final Map<String, String> params;
    public final int retries;
    public final int timeout;
    public final long retryDelay;
    public final String method;

    public Request(String url) {
        // One try and a 20 s timeout.
        this(url, 1, 20000);
    }

    public Request(String url, int retries, int timeout) {
        // No params, no retry delay, and GET.
        this(url, null, retries, timeout, 0);
    }

    public Request(String url, Map<String, String> params, int retries, int timeout, long retryDelay) {
        this(url, params, retries, timeout, retryDelay, "GET");
    }

    public Request(String url, Map<String, String> params, int retries, int timeout, long retryDelay,
            String method) {
        this.url = url;
        this.params = params;
        this.retries = retries;
        this.timeout = timeout;
        this.retryDelay = retryDelay;
        this.method = method;
    }
}
