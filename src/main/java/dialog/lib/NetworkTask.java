package dialog.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Base class for HTTP requests to the server, with retries and decompression of gzip encoded responses.
 */
public abstract class NetworkTask {
    /**
     * Volatile so cancel, called from another thread, sees the request being run.
     */
    private volatile HttpRequestBase currentRequest;
    /**
     * The http client handling the networking.
     */
	private HttpClient httpClient;
	/**
	 * User agent sent with every request, if set.
	 */
    public static String userAgent = null;
	protected Context context;

    public NetworkTask(Context context) {
    	super();
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Stale checking is off to save a round trip per request, so a dropped pooled connection
        // shows up as an IOException, which is retried.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
        HttpClientParams.setRedirecting(params, true);
        this.httpClient  = new DefaultHttpClient(params);
        this.context = context;
    }

    protected Response executeRequest(Request request) {
        boolean isPost = request.method != null && request.method.equals("POST");
        // These are client-wide settings, so each request's timeout replaces the one before.
        HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), request.timeout);
        HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), request.timeout);
        
        // Connectivity is read once, so retries never see a network that comes up later.
        NetworkInfo netInfo = ((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        
        // Each attempt builds a new request object because an aborted request cannot be reused.
        for (int i = 0; ; i++) {
        	if (isPost) {
                HttpPost httpPost = new HttpPost(request.url);
                
                if (request.params != null && request.params.size() > 0) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>(request.params.size());
                    for (Map.Entry<String, String> entry : request.params.entrySet())
                    {
                        params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                	try {
                		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                		StringBuilder sb = new StringBuilder();
                		httpPost.setEntity(entity);
                		String separator = "";
                		for (NameValuePair nvp : params) {
                			sb.append(separator);
                			sb.append(nvp.toString());
                			separator = "&";
                		}
                		NoOpLogger.logDebug(sb.toString());
                	} catch (UnsupportedEncodingException uee) {
                		/* Since this is always supported, we should NEVER reach this point...*/
                		DebugLog.logDebug("UTF8 is not supported for some reason.");
                	}
                }
                this.currentRequest = httpPost;
            } else {
                if (request.params != null && request.params.size() > 0) {
                    Uri.Builder builder = Uri.parse(request.url).buildUpon();
                    for (Map.Entry<String, String> entry : request.params.entrySet())
                    {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                    this.currentRequest = new HttpGet(URI.create(builder.build().toString()));
                } else {
                	this.currentRequest = new HttpGet(request.url);
                }
            }
            
            if (userAgent != null) {
                this.currentRequest.setHeader("User-Agent", userAgent);
            }   
            this.currentRequest.setHeader("Accept-Encoding", "gzip");
            
            HttpResponse res = null;
            Response response;
            
            try {
                // A missing network is fatal, so no retries are spent.
                if (netInfo == null || netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    NoOpLogger.logWarning("Request aborted, not connected to a network.");
                    throw new NetworkException(true, -2, "current data connectivity is in disconnected state");
                }

                NoOpLogger.logDebug("Firing " + (isPost ? "POST" : "GET") + " request to " + request.url);
                res = this.httpClient.execute(this.currentRequest);

                HttpEntity entity = res.getEntity();
                Header encoding = entity == null ? null : entity.getContentEncoding();

                InputStream body = null;
                
                // Decompressing content if appropriate response headers are present.
                if (encoding != null && "gzip".equals(encoding.getValue()) ) {
                	body = new GZIPInputStream(entity.getContent());
                	response = new Response(body, res.getStatusLine().getStatusCode(), res.getAllHeaders());
                } else {
                    response = new Response(entity == null ? null : entity.getContent(), res.getStatusLine().getStatusCode(), res.getAllHeaders());
                }
                res.getAllHeaders();
                
                // An IOException from a subclass handler here is what triggers a retry.
                this.onResponse(response);
            } catch (IOException e) {
                // For example, retries = 3 gives attempts i = 0, 1 and 2, and the error is
                // returned on the third. A retries value of 0 or 1 means a single attempt.
                if (i >= request.retries - 1 || (e instanceof NetworkException && ((NetworkException)e).isFatal())) {
                    response = new Response(e);
                    try {
                        // res is null when execute itself threw.
                        res.getEntity().consumeContent();
                    } catch (Exception e1) { }
                } else {
                    try {
                        // res is null when execute itself threw; the empty catch absorbs that and
                        // any stream failure.
                        res.getEntity().consumeContent();
                        res.getEntity().getContent().close();
                    } catch (Exception e1) { }

                    this.currentRequest.abort();
                    try {
                        Thread.sleep(request.retryDelay);
                    } catch (InterruptedException ie) { }
                    continue;
                }
            }
            return response;
        }
    }

    /**
     * Concatenates the given strings and returns the hash of the result, used to sign request urls.
     * 
     * @param strings The strings to be concatenated.
     * @return The hash of the concatenated strings
     */
    protected final String joinParts(String... strings) {
        // Joined with no separator, so the hash depends only on the order and content of the
        // parts.
        StringBuilder buf = new StringBuilder();
        for (String s : strings) buf.append(s);
        return HashUtils.hash(buf.toString());
    }

    /**
     * A method that can be overriden by any sub class to handle the Response.
     * 
     * @param response The structured {@link Response} entity form the Network layer.
     * @throws IOException Makes the request be retried while retries are left.
     */

    protected void onResponse(Response response) throws IOException { }
    
    /**
     * Runs the request on a separate thread, which is given a handler on the main looper.
     * 
     * @param request The {@link Request} structure holding all the required parameters of a request.
     */
    public void executeAsync(Request request) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on a background thread; the handler lets the result be delivered on the main
        // thread.
        new RequestThread(this, request, handler).start();
    }

    protected void onPostExecute(Response response) { }

    protected static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] data = new byte[4096];
        int read;
        while ((read = is.read(data)) != -1) {
            os.write(data, 0, read);
        }
    }

    /**
     * Cancels any request currently being processed by the client.
     */
    public void cancel() {
        // Before a first request is built there is nothing to abort.
        if (this.currentRequest != null)
            this.currentRequest.abort();
    }

    /**
     * Creates a uri builder from the given base url.
     * 
     * @param base The base url, such as https://a.fortumo.com/
     * @return A builder initialised with the base url.
     */
    public static Uri.Builder buildUri(String base) {
        return Uri.parse(base).buildUpon();
    }
}
