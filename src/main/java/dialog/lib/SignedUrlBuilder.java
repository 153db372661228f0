/*
 * Assembles a Uri from path segments and query parameters, and can add a sig parameter computed by
 * HashUtils.hash over the parameters plus a key. Parameters sit in a case-insensitive sorted map,
 * so the query order and the signed text do not depend on insertion order. build() appends to the
 * wrapped Uri.Builder, so a second call would append everything again.
 */
package dialog.lib;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SignedUrlBuilder {
    private boolean signed;
    private String signKey;
    /**
     * Case-insensitive keys: adding "Amount" after "amount" replaces the value but keeps the first
     * spelling.
     */
    private TreeMap params = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    private Uri.Builder builder;

    public SignedUrlBuilder() {
        builder = new Uri.Builder();
    }

    public SignedUrlBuilder(Uri.Builder builder) {
        this.builder = builder;
    }

    public SignedUrlBuilder appendPath(String newSegment) {
        // The segment is appended as already encoded, so callers must escape reserved characters
        // themselves.
        builder.appendEncodedPath(newSegment);
        return this;
    }

    public SignedUrlBuilder setSigningKey(String key) {
        signed = true;
        signKey = key;
        return this;
    }

    public SignedUrlBuilder addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public Uri build() {
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry param = (Map.Entry) it.next();
            builder.appendQueryParameter((String) param.getKey(), (String) param.getValue());
        }

        if (signed) {
            // The signed text is the sorted name=value pairs with no separator, followed by the
            // key, so a=1 and b=2 with key K give "a=1b=2K".
            StringBuilder text = new StringBuilder();
            it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry param = (Map.Entry) it.next();
                text.append((String) param.getKey()).append('=').append((String) param.getValue());
            }
            text.append(signKey);
            String s = text.toString();
            NoOpLogger.logDebug("signing request parameters");
            String hash = HashUtils.hash(s);

            builder.appendQueryParameter("sig", hash);
        }

        return builder.build();
    }

}
