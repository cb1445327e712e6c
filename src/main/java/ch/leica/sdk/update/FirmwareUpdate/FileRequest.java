/*
 * A Volley request whose result is the raw response body. parseNetworkResponse wraps response.data
 * as a success, with cache headers taken from the response. Volley then hands those bytes to the
 * listener through deliverResponse. Failures go to the error listener given to the superclass. The
 * params map is what Volley form-encodes as the body for POST or PUT.
 */
package ch.leica.sdk.update.FirmwareUpdate;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A Volley request for a file's bytes.
 */
public class FileRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public FileRequest(int method, String url, Response.Listener<byte[]> listener,
                       Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        // Each request goes to the network, so a file is never served from Volley's cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
