package mp.lib.model;

import java.io.IOException;

/** Told the outcome of a service fetch: the service, or why it could not be had. */
public interface CachingListener {
    void onBundleFetched(MessageSource service);

    /**
     * This also gets NetworkException, as with error -72 for airplane mode.
     */
    void onFetchFailed(IOException exception);
}
