/*
 * Sends POST requests with a raw byte body to a path under the server base address. The string
 * response, or the error, goes to the caller's listeners through one Volley queue created on first
 * use.
 */
package com.dramelor.ziktalk2.nexus

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.nexus.volley.StringRequestWithBinaryBody

object NexusVolley {
    private var requestQueue: RequestQueue? = null

    private fun queue(context: Context): RequestQueue = synchronized(this) {
        // The queue is built from the application context, so this long-lived object keeps no
        // reference to the calling activity.
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }
    }

    /**
     * 바이너리 데이터 전송.
     */
    @JvmStatic
    fun sendBinaryRequest(context: Context, api: String, bs: ByteArray?, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) {
        val request = StringRequestWithBinaryBody(Request.Method.POST, NexusType.server("https://api.app.example") + api, bs, { listener.onResponse(it) }, { error ->  errorListener?.onErrorResponse(error) })
        // Waits up to 30000 ms, and with -1 retries DefaultRetryPolicy makes only the single
        // attempt.
        request.setRetryPolicy(DefaultRetryPolicy(30000, -1, 1.0f))
        request.setShouldCache(false)
        // All calls share one request queue.
        queue(context).add(request)
    }
}
