package com.sytadex.go.gostaticsdk.http;

import android.content.Context;

import com.sytadex.go.gostaticsdk.model.StatisticsEntry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request for an entry: execute opens the connection to the entry's URL (a POST when the entry
 * has content to send), hands it to send and closes it. When it cannot be opened, send gets no
 * connection.
 */
public abstract class HttpTask {
    /**
     * 15000 ms is 15 s, used for both the connect and the read.
     */
    private static final int TIMEOUT = 15000;
    protected Context context;
    protected HttpURLConnection connection;

    public HttpTask(Context context) {
        this.context = context;
    }

    public abstract void send(StatisticsEntry statisticsEntry);

    public final void execute(StatisticsEntry statisticsEntry) {
        try {
            // openConnection does not connect yet. A malformed URL is an IOException and ends up
            // with no connection.
            connection = (HttpURLConnection) new URL(statisticsEntry.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Output on makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(statisticsEntry.content != null);
        } catch (IOException e) {
            e.printStackTrace();
            // Cleared so send sees no connection rather than a half-set one.
            connection = null;
        }
        // Called even when opening failed. send must handle a null connection.
        send(statisticsEntry);
        // Closed only after send returns.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
