/*
 * Full-screen image viewer. newIntent packs an image URL and an optional profile image id as
 * extras, and onCreate loads the URL into an ImagePinchView through Glide. Once that first bitmap
 * is ready, loadProfileImage asks NexusAddress.fetchIdString for a string when an id was passed,
 * and loads the returned value into the same view. The second image replaces the first, and the id
 * lookup starts only after the first image succeeds. The back button calls onBackPressed.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.IdPacket
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.widget.ImagePinchView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition

class ImagePinchActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * The keys "image" and "idForProfileImage" must match those read in onCreate; a null id is
         * still stored under its key.
         */
        fun newIntent(context: Context?, image: String, idForProfileImage: String? = null): Intent {
            val intent = Intent(context, ImagePinchActivity::class.java)
            intent.putExtra("image", image)
            intent.putExtra("idForProfileImage", idForProfileImage)
            return intent
        }
    }

    /**
     * Created on first lookup; maps a view id to the first view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var profileImageId: String? = null
    /**
     * Set only by the URL load in onCreate; the profile image load does not update it.
     */
    var bitmap: Bitmap? = null
    /**
     * Pixel size of the bitmap last shown; both loads pass it to the view.
     */
    var imageWidth = 0f
    var imageHeight = 0f
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun loadProfileImage() {
        // Without an id there is no second load.
        if (profileImageId == null) return
        NexusAddress.fetchIdString(IdPacket(profileImageId!!), object : OnResultListener<CustomResponse<String?>?> {
            override fun onResult(result: CustomResponse<String?>?) {
                // Any error code other than 0 leaves the first image on screen.
                if (result!!.error == 0) {
                    // Builds the same bitmap request as onCreate, with a light gray placeholder,
                    // but loads the fetched value.
                    val requestManager: RequestManager = Glide.with(G.context)
                    requestManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
                    val requestManagerBitmap: RequestBuilder<Bitmap> = requestManager.asBitmap()
                    requestManagerBitmap.load(result.value)
                    requestManagerBitmap.into(object : GlideStrongTarget() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                            release()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            release()
                        }

                        // Records the new size before handing the bitmap and size to the view;
                        // release() is called on every callback path.
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            if (bitmap != null && !bitmap.isRecycled) {
                                imageWidth = bitmap.width.toFloat()
                                imageHeight = bitmap.height.toFloat()
                                (findCachedView(R.id.uiImage) as ImagePinchView).setImageBitmap(bitmap)
                                (findCachedView(R.id.uiImage) as ImagePinchView).setImageSize(imageWidth, imageHeight)
                                (findCachedView(R.id.uiImage) as ImagePinchView).updateImageSize(imageWidth, imageHeight)
                            }
                            release()
                        }
                    })
                }
            }

        }, null)
    }

    override fun onClick(view: View?) {
        if (view == findCachedView(R.id.uiBack) as ImageButton) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_pinch)

        // extras!! throws if the activity starts without extras, so it should be started through
        // newIntent.
        val url = intent.extras!!.getString("image")
        profileImageId = intent.extras!!.getString("idForProfileImage")

        // Glide request with a light gray placeholder, decoded as a Bitmap so its width and height
        // can be read.
        val requestManager: RequestManager = Glide.with(G.context)
        requestManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
        val requestManagerBitmap: RequestBuilder<Bitmap> = requestManager.asBitmap()
        requestManagerBitmap.load(url)
        requestManagerBitmap.into(object : GlideStrongTarget() {
            override fun onLoadCleared(placeholder: Drawable?) {
                release()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                release()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (resource != null && !resource.isRecycled) {
                    imageWidth = resource.width.toFloat()
                    imageHeight = resource.height.toFloat()
                    bitmap = resource
                    (findCachedView(R.id.uiImage) as ImagePinchView).setImageBitmap(bitmap)
                    (findCachedView(R.id.uiImage) as ImagePinchView).setImageSize(imageWidth, imageHeight)
                    (findCachedView(R.id.uiImage) as ImagePinchView).updateImageSize(imageWidth, imageHeight)
                    // Chains the second load only after the first succeeds; if the URL load fails,
                    // loadProfileImage never runs.
                    loadProfileImage()
                }
                release()
            }

        })

        (findCachedView(R.id.uiBack) as ImageButton).setOnClickListener(this)
    }
}
