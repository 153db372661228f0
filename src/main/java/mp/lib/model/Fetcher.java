package mp.lib.model;

import android.content.Context;

/** Fetches a service's payment configuration and tells its listener. */
public interface Fetcher {
    /**
     * Results of fetchService go to this listener, so set it before fetching.
     */
    void setListener(CachingListener listener);

    void fetchService(Context context, String serviceId, String secret);
}
