package com.renvilia.mycar.Server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * The Volley request HandleRequest sends: the params go as the form body, the headers as its
 * headers, and the answer's text reaches the listener.
 */
public class ServerRequest extends StringRequest {
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public ServerRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
