/*
 * Overrides only the body and its content type; the method, URL and string response handling stay
 * StringRequest's.
 */
package com.dramelor.ziktalk2.nexus.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A StringRequest whose body is raw bytes: the key/value entries KeyValueBytes writes.
 */
public class StringRequestWithBinaryBody extends StringRequest {
    private final byte[] body;

    public StringRequestWithBinaryBody(int method, String url, byte[] body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // The array is stored by reference, so changing it before the request is sent changes what
        // is sent.
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        // Declares the bytes as opaque binary data instead of Volley's default form encoding.
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() {
        return body;
    }
}
