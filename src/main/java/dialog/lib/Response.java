package dialog.lib;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * The response class hods all the relevant values a response from server might contain. It includes the body of the response, the status code returned back, a possible error as well as the header names and values
 * 
 *
 */
public final class Response {
    /**
     * The gzip-decoded stream when the server compressed the body; null for errors and for empty
     * entities.
     */
    public InputStream body;
    public int statusCode;
    public IOException error;
    public String[] headerNames;
    public String[] headerValues;
    

    public Response(InputStream body, int statusCode, Header[] _headers) {
        this(body, statusCode, null, _headers);
    }

    public Response(IOException error) {
        // Error responses carry status -1 and no headers.
        this(null, -1, error, null);
    }

    private Response(InputStream body, int statusCode, IOException error, Header[] _headers) {
        this.body = body;
        this.statusCode = statusCode;
        this.error = error;
        if (_headers != null) {
            this.headerNames = new String[_headers.length];
            this.headerValues = new String[_headers.length];
            for (int i = 0; i < _headers.length; i++) {
                this.headerNames[i] = _headers[i].getName();
                this.headerValues[i] = _headers[i].getValue();
            }
        }
    }

    /**
     * Matching is case-insensitive by default, as HTTP header names are.
     */
    public final String getHeader(String headerName) {
        return getHeader(headerName, false);
    }


    public final String getHeader(String headerName, boolean caseSensitive) {
        // Returns null for an empty name, when there are no headers, or when the two arrays differ
        // in length. With repeated headers, the first one wins.
        if (TextUtils.isEmpty(headerName) || headerNames == null || headerValues == null || headerNames.length != headerValues.length)
            return null;
        for (int i = 0; i < headerNames.length; i++) {
            if (headerName.equals(headerNames[i]) || (!caseSensitive && headerName.equalsIgnoreCase(headerNames[i])))
                return headerValues[i];
        }
        return null;
    }
}
