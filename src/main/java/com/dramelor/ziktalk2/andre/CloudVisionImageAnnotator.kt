/*
 * Builds one images:annotate request that asks only for safe-search detection on a base64-encoded
 * JPEG, and posts it with the app's package name in a header. The network call runs on a new
 * thread that the caller joins, so the caller blocks for the whole round trip, even on the main
 * thread.
 */
package com.dramelor.ziktalk2.andre

import android.content.Context
import android.util.Base64
import com.dramelor.ziktalk2.nexus.type.NexusType
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Asks Google Cloud Vision (images:annotate) to rate a picture before it is uploaded; the server
 * refuses pictures the rating calls adult.
 */
object CloudVisionImageAnnotator {
    private val client = OkHttpClient()

    /**
     * The service's safe-search annotation of the JPEG, as JSON text, or null when it cannot be
     * had. Blocks the caller until the service answers.
     */
    fun annotate(context: Context, jpeg: ByteArray): String? {
        // NO_WRAP keeps the base64 text free of line breaks inside the JSON string.
        val image = JSONObject().put("content", Base64.encodeToString(jpeg, Base64.NO_WRAP))
        val feature = JSONObject().put("type", "SAFE_SEARCH_DETECTION")
        val body = JSONObject().put("requests", JSONArray().put(JSONObject().put("image", image).put("features", JSONArray().put(feature))))
        val request = Request.Builder()
            .url(NexusType.server("https://vision.googleapis.com/v1/images:annotate"))
            .header("X-Android-Package", context.packageName)
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
            .build()
        var result: String? = null
        // Network calls may not run on the main thread, so the caller waits for a worker.
        thread {
            try {
                client.newCall(request).execute().use { response ->
                    val answer = JSONObject(response.body()!!.string()).getJSONArray("responses").getJSONObject(0)
                    // The result stays null when the status is not successful, when the first
                    // response lacks safeSearchAnnotation, or when the call or the parsing throws.
                    // On success the whole first response is returned, not only the annotation.
                    if (response.isSuccessful && answer.has("safeSearchAnnotation")) result = answer.toString()
                }
            } catch (e: Exception) {
                ZLog.warn("CloudVisionImageAnnotator", "annotate failed: $e")
            }
        }.join()
        return result
    }
}
