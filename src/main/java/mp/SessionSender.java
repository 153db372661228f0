/*
 * Runs on its own thread to deliver one finished session. It appends the session to any backlog
 * read from the cache file, gzips the whole array and posts it as JSON when a network is up. A 200
 * response deletes an existing backlog file, while a failed request or no network writes the
 * combined array back as the new backlog, so the next run sends those sessions again together with
 * its own.
 */
package mp;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import dialog.lib.NetworkTask;
import dialog.lib.NoOpLogger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SessionSender implements Runnable {

  final File directory;
  final JSONObject payload;
  final Context context;

  SessionSender(File cacheDir, JSONObject session, Context context) {
    directory = cacheDir;
    payload = session;
    this.context = context;
  }

  @Override
  public final void run() {
    byte[] toStore;
    JSONArray events;
    // Checked once up front; the same flag later decides whether a successful upload deletes the
    // file.
    boolean alreadyHasDataOnDisk = new File(directory, Analytics.sessionFileName).exists();
    try {
      if (alreadyHasDataOnDisk) {
        events = Analytics.loadSavedEvents(new File(directory, Analytics.sessionFileName));
      } else {
        events = new JSONArray();
      }
      // The new session goes last, after the older saved ones.
      events.put(events.length(), payload);
      toStore = Analytics.compress(events.toString());
    } catch (JSONException e) {
      NoOpLogger.logWarning("Statistics: Exception while creating final JSON");
      return;
    } catch (IOException e) {
      NoOpLogger.logWarning("Statistics: Exception while compressing final JSON");
      return;
    }

    if (Analytics.isNetworkAvailable(context)) {
      NoOpLogger.logDebug("network available, prepare sending");
      BasicHttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpConnectionParams.setStaleCheckingEnabled(params, false);
      HttpConnectionParams.setSocketBufferSize(params, 8192);
      // 10 seconds to connect and 5 seconds to wait for data; a timeout throws IOException and
      // takes the save-to-disk path.
      HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
      HttpConnectionParams.setSoTimeout(params, 5 * 1000);
      HttpClientParams.setRedirecting(params, true);
      HttpClient httpClient = new DefaultHttpClient(params);
      Uri.Builder uriBuilder = NetworkTask.buildUri("https://stats.example/");
      uriBuilder.appendPath("api");
      uriBuilder.appendPath("v1");
      uriBuilder.appendPath("in-app");
      uriBuilder.appendPath("android.json");
      String uri = uriBuilder.build( ).toString();
      NoOpLogger.logDebug("sending wutlar session to " + uri);
      HttpPost request = new HttpPost(uri);
      request.addHeader("Content-Type", "application/json");
      // The body is the gzipped array produced by compress, matching this header.
      request.addHeader("Content-Encoding", "gzip");
      request.setEntity(new ByteArrayEntity(toStore));
      try {
        HttpResponse httpResponse = httpClient.execute(request);
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          NoOpLogger.logDebug("Data sent");
          if (alreadyHasDataOnDisk) {
            if (!new File(directory, Analytics.sessionFileName).delete()) {
              NoOpLogger.logWarning("Statistics: could not delete data on disk");
            }
          }
        }
      } catch (IOException e) {
        // Rewrites the backlog with the combined array, which already contains the older entries.
        Analytics.saveToDisk(toStore, directory);
      } finally {
        // Releases the client's connections whether the request succeeded or failed.
        httpClient.getConnectionManager().shutdown();
      }
    } else {
      Analytics.saveToDisk(toStore, directory);
    }
  }
}
