/*
 * Shows an image the user has just picked, resized and centre-cropped or fitted according to a
 * mode from the launching intent, then acts on it when the user confirms. onCreate reads the mode,
 * reveals one of three view groups and waits for that view's first layout before calling
 * updatePhotoFromPath. That method picks the source file and hands it to showPhoto, whose Glide
 * target displays the bitmap and writes a JPEG copy, updating the shared imagePath and imageBytes
 * fields. onClick reads those fields to save the path into registration data, upload the bytes, or
 * append a verification entry, so confirming before a load completes acts on whatever the fields
 * hold at that moment.
 */
package com.dramelor.ziktalk2.ui.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.FileUtil
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.RegisterTutorDataParent
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.StringResponse
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.main.login.register.RegisterVerifyPhoneActivity
import com.dramelor.ziktalk2.ui.reusable.GlideStrongTarget

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.math.min

import kotlinx.android.synthetic.main.activity_image_selection_confirm.*

import org.apache.commons.lang3.ArrayUtils
import org.apache.commons.lang3.RandomStringUtils

/**
 * Also acts as the click listener for the confirm and change-image buttons; onClick tells them
 * apart by comparing the view.
 */
class ImageSelectionConfirmActivity: AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * verificationType is put only when non-null; onCreate reads it back with getInt, so a
         * missing value arrives as 0.
         */
        fun createIntent(context: Context, mode: Int, title: String?, verificationType: Int?): Intent {
            val intent = Intent(context, ImageSelectionConfirmActivity::class.java)
            intent.putExtra("ARG_MODE", mode)
            intent.putExtra("ARG_TITLE", title)
            verificationType?.let{
                intent.putExtra("ARG_VERIFICATION_TYPE", it)
            }
            return intent
        }
    }

    /**
     * Receives the decoded bitmap; it is nulled when Glide clears the load and after one delivery,
     * so later loads need a fresh target built by showPhoto.
     */
    private var imageTarget: GlideStrongTarget? = null
    /**
     * Only used when reading the image bounds throws; it loads a downsampled bitmap first and then
     * forwards or reloads into imageTarget.
     */
    private var fallbackTarget: GlideStrongTarget? = null
    private var mode: Int = 0
    private var title: String? = null
    /**
     * Starts as the path restored from saved state and is replaced by the compressed copy's path
     * once a bitmap arrives, or by the stored registration path.
     */
    private var imagePath: String? = null
    private var verificationType: Int? = null
    /**
     * Holds the JPEG bytes written by onResourceReady, so an upload sends exactly what was saved
     * to disk.
     */
    private var imageBytes: ByteArray? = null

    /**
     * Bytes from onResourceReady take priority; only when none were produced, for example after
     * the activity is recreated, is the file at imagePath read, and that result is cached too.
     */
    private fun loadImageBytes(): ByteArray? {
        if(imageBytes==null)
            imageBytes = FileUtil.readFileBytesByPath(imagePath)
        return imageBytes
    }

    /**
     * Runs once, from the first-layout callback set up in onCreate for the visible view.
     */
    private fun updatePhotoFromPath(){
        ZLog.d("ImageSelectionConfirmActivity", "updatePhotoFromPath")

        if(mode==ImageModeType.REGISTER_PROFILE_PHOTO.value && !ImageSelectionActivity.outputFile.exists()){
            // When no new output file exists and a path is already stored for registration, the
            // method returns here even if that stored file no longer exists.
            RegisterDataPromise.getInstance()!!.profileImagePath?.run{
                // In this branch the stored file is loaded straight into uiProfilePhoto, bypassing
                // showPhoto, so no compressed copy is made and imageBytes stays null.
                val originFile = File(this)
                if(originFile.exists()) {
                    // Keeping the stored path lets the confirm button write the same path back to
                    // the registration data.
                    imagePath = this
                    Glide.with(G.context)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                        )
                        .load(originFile)
                        .into(uiProfilePhoto)
                }
                return
            }
        }

        val outputFile = ImageSelectionActivity.outputFile

        // Reached when no output file exists and no stored registration path applies; the stored
        // profile and main image paths in both registration stores are cleared as well as the
        // verification preview.
        if(!outputFile.exists()){
            uiVerification.setImageDrawable(null)
            RegisterDataPromise.getInstance()!!.profileImagePath = null
            RegisterTutorDataParent.getInstance()!!.profileImagePath = null
            RegisterTutorDataParent.getInstance()!!.mainImagePath = null
            return
        }

       // The output file serves both as the Glide source and as the path whose bounds are
       // measured.
       showPhoto(outputFile, outputFile.path)
    }

    /**
     * The imagePath parameter shadows the field; here it is only used to read the image bounds,
     * while the field is updated in the target below.
     */
    private fun showPhoto(imageFile: File, imagePath: String){

        ZLog.d("ImageSelectionConfirmActivity", "updatePhotoFromPath : file=$imageFile")

        // The target shows the bitmap in the view that matches the mode and saves a recompressed
        // copy.
        imageTarget = object : GlideStrongTarget() {
            override fun onLoadCleared(placeholder: Drawable?) {
                imageTarget = null
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                release()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                // A recycled bitmap is neither shown nor saved, but the target is still released
                // below.
                if (resource != null && !resource.isRecycled) {
                    when (mode) {
                        ImageModeType.REGISTER_PROFILE_PHOTO.value, ImageModeType.UPDATE_PROFILE_PHOTO.value -> {
                            uiProfilePhoto.setImageBitmap(resource)
                        }
                        ImageModeType.MAIN_IMAGE.value -> {
                            uiMainImage.setImageBitmap(resource)
                        }
                        ImageModeType.VERIFICATION.value -> {
                            uiVerification.setImageBitmap(resource)
                        }
                    }
                    // The bitmap compressed here is the already resized one, so the saved JPEG has
                    // the displayed size, e.g. 1024x1024 for a large profile photo, at quality 75.
                    val compressedBytes =
                        with(ByteArrayOutputStream()) {
                            resource.compress(Bitmap.CompressFormat.JPEG, 75, this)
                            this.toByteArray()
                        }
                    // The file name depends on the mode, so a registration or update photo
                    // overwrites the previous copy, while verification images each get a new file.
                    val compressedOutputFile = createOutputFile()

                    // Setting both fields keeps loadImageBytes, onSaveInstanceState and onClick in
                    // step with the compressed file rather than the original selection.
                    imageBytes = compressedBytes
                    Utils.copyStreamToFile(ByteArrayInputStream(imageBytes), compressedOutputFile)
                    this@ImageSelectionConfirmActivity.imagePath = compressedOutputFile.path
                }
                // Dropping the reference here means this target handles a single delivery.
                imageTarget = null
            }
        }

        // Each mode loads into the same target but with its own sizing: square crop for profile
        // photos, fitted within 1024 for the main image, and no size override for verification.
        when(mode){
            ImageModeType.REGISTER_PROFILE_PHOTO.value,
            ImageModeType.UPDATE_PROFILE_PHOTO.value -> {
                // The target is also stored as the view's tag, so the view refers to it while the
                // load runs.
                uiProfilePhoto.tag = imageTarget

                try{
                    // Read only the bounds to cap the requested size
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                    // allocating pixels.
                    BitmapFactory.decodeFile(imagePath, options)
                    val imageMaxSize = 1024

                    // The crop side is the shorter edge capped at 1024: a 3000x2000 photo gives
                    // min(1024, 2000) = 1024, an 800x600 photo gives 600; with override(n) and
                    // centerCrop the result is an n by n square.
                    val size = min(options.outWidth, options.outHeight)
                    val bitmapSize =
                        min(imageMaxSize, size)
                    imageTarget?.let{ imageTargetNotNull ->
                        Glide.with(G.context)
                            .asBitmap()
                            .apply(
                                RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .override(bitmapSize)
                            )
                            .load(imageFile)
                            .into(imageTargetNotNull)
                    }
                }
                catch(e: Exception){
                    // Any exception from the bounds read or the request setup lands here and
                    // switches to a two-step load.
                    ZLog.d("ImageSelectionConfirmActivity", "Failed to load with BitmapFactory")
                    // Load a downsampled bitmap first, then reload at its own size if smaller than the cap
                    fallbackTarget = object : GlideStrongTarget() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                            // Clearing drops both targets, so no later callback forwards into a
                            // stale imageTarget.
                            imageTarget = null
                            fallbackTarget = null
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            release()
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            resource?.let{ resourceBitmap ->
                                if (!resource.isRecycled && transition != null) {
                                    // Example: if the downsampled bitmap is 1024x768, resourceSize
                                    // is min(1024, 768) = 768, so the file is reloaded as a 768
                                    // square; a bitmap whose shorter side is 1024 or more gives
                                    // 1024 and is forwarded as is.
                                    val resourceSize = min(1024, min(resourceBitmap.width, resourceBitmap.height))
                                    if(resourceSize==1024){
                                        // Forwarding runs imageTarget's handler directly, which
                                        // displays, compresses and saves this bitmap.
                                        imageTarget?.onResourceReady(resource, transition)
                                    }
                                    else{
                                        imageTarget?.run{
                                            // The reload is bound to the target object captured by
                                            // run, so nulling the field below does not stop its
                                            // delivery.
                                            Glide.with(G.context)
                                                .asBitmap()
                                                .apply(
                                                    RequestOptions()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .skipMemoryCache(true)
                                                        .centerCrop()
                                                        .override(resourceSize)
                                                )
                                                .load(imageFile)
                                                .into(this)
                                        }
                                    }
                                }
                            }
                            // Both fields are cleared after every delivery, whether the bitmap was
                            // forwarded, reloaded or skipped.
                            imageTarget = null
                            fallbackTarget = null
                        }
                    }
                    // AT_MOST with override(1024) keeps the decoded size no larger than 1024 on
                    // each side before the second step measures it.
                    fallbackTarget?.run{
                        Glide.with(G.context)
                            .asBitmap()
                            .apply(
                                RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .downsample(DownsampleStrategy.AT_MOST)
                                    .override(1024)
                            )
                            .load(imageFile)
                            .into(this)
                    }
                }

            }
            // fitCenter keeps the whole image: a 4000x3000 source within 1024 becomes about
            // 1024x768.
            ImageModeType.MAIN_IMAGE.value -> {
                uiMainImage.tag = imageTarget
                imageTarget?.let{ imageTargetNotNull ->
                    Glide.with(G.context)
                        .asBitmap()
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .fitCenter()
                                .downsample(DownsampleStrategy.AT_MOST)
                                .override(1024)
                        )
                        .load(imageFile)
                        .into(imageTargetNotNull)
                }
            }
            // Verification images get no override or transformation here, and the view shows them
            // with FIT_CENTER scaling.
            ImageModeType.VERIFICATION.value -> {
                uiVerification.tag = imageTarget
                uiVerification.scaleType = ImageView.ScaleType.FIT_CENTER
                imageTarget?.let{ imageTargetNotNull ->
                    Glide.with(G.context)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                        )
                        .asBitmap()
                        .load(imageFile)
                        .into(imageTargetNotNull)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("ImageSelectionConfirmActivity", "onCreate")
        

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_selection_confirm)
        
        // A restored path is kept only until updatePhotoFromPath or a finished load replaces it.
        if(savedInstanceState!=null){
            imagePath = savedInstanceState.getString("imgPath", null)
        }

        // The intent must carry extras; the non-null assertion throws when it does not.
        mode = intent.extras!!.getInt("ARG_MODE")
        
        if(mode==ImageModeType.REGISTER_PROFILE_PHOTO.value || mode==ImageModeType.UPDATE_PROFILE_PHOTO.value) {
            uiProfilePhotoViewGroup.visibility = View.VISIBLE
            uiMainImageViewGroup.visibility = View.GONE
            uiVerificationViewGroup.visibility = View.GONE

            // Waiting for the first layout delays loading until the view is measured; removing the
            // listener inside the callback keeps updatePhotoFromPath from running again on later
            // layouts.
            uiProfilePhoto.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    // Older platforms expose only the differently named removal method; the same
                    // check recurs for the other two views.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        uiProfilePhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    } else {
                        uiProfilePhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    }
                    updatePhotoFromPath()
                }
            })
        }
        else if(mode==ImageModeType.MAIN_IMAGE.value){
            uiProfilePhotoViewGroup.visibility = View.GONE
            uiMainImageViewGroup.visibility = View.VISIBLE
            uiVerificationViewGroup.visibility = View.GONE

            // Same one-shot layout wait as for the profile photo, bound to the main image view.
            uiMainImage.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        uiMainImage.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    } else {
                        uiMainImage.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    }
                    updatePhotoFromPath()
                }
            })
        }
        else if(mode==ImageModeType.VERIFICATION.value) {
            uiProfilePhotoViewGroup.visibility = View.GONE
            uiMainImageViewGroup.visibility = View.GONE
            uiVerificationViewGroup.visibility = View.VISIBLE

            // Same one-shot layout wait, bound to the verification view.
            uiVerification.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        uiVerification.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    } else {
                        uiVerification.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    }
                    updatePhotoFromPath()
                }
            })
        }

        title = intent.extras!!.getString("ARG_TITLE", null)

        uiBar.findViewById<View>(R.id.uiTitle).run{ this as TextView }.text = title

        // getInt gives 0 when the key is missing, which onClick maps to type 0.
        verificationType = intent.extras!!.getInt("ARG_VERIFICATION_TYPE")

        // Only the update and main image modes load the tutor data store here; verification mode
        // uses it in onClick without this call.
        if(mode==ImageModeType.UPDATE_PROFILE_PHOTO.value ||
                mode==ImageModeType.MAIN_IMAGE.value){
            RegisterTutorDataParent.load()
        }

        uiYes.setOnClickListener(this)
        uiChangeImage.setOnClickListener(this)
    }

    override fun onDestroy() {
        ZLog.d("ImageSelectionConfirmActivity", "onDestroy")
        
        super.onDestroy()
    }

    /**
     * Every menu item is reported as handled; only the home item triggers a back action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    /**
     * Only the path is saved; imageBytes is lost on recreation, so loadImageBytes falls back to
     * reading this file.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imgPath", imagePath)
    }

    /**
     * Files go in the app's external Pictures directory; verification names add six random
     * alphanumeric characters so earlier entries in the verification list keep their own files,
     * and an unknown mode gives an empty name.
     */
    fun createOutputFile() : File{
        val fileName=
                if(mode==ImageModeType.REGISTER_PROFILE_PHOTO.value)
                    "source.jpg"
                else if(mode==ImageModeType.UPDATE_PROFILE_PHOTO.value)
                    "profile_photo.jpg"
                else if(mode==ImageModeType.MAIN_IMAGE.value)
                    "main_image.jpg"
                else if(mode==ImageModeType.VERIFICATION.value)
                    "veri_"+RandomStringUtils.randomAlphanumeric(6)+".jpg"
                else
                    ""

        val outputFile = File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
        
        return outputFile
    }

    override fun onClick(v: View?) {
        if(v == uiYes){
            when(mode){
                // Registration confirms by saving the path and opening phone verification without
                // finishing, so going back returns here.
                ImageModeType.REGISTER_PROFILE_PHOTO.value -> {
                    RegisterDataPromise.getInstance()!!.profileImagePath = imagePath
                    RegisterDataPromise.save()
                    startActivity(Intent(applicationContext, RegisterVerifyPhoneActivity::class.java))
                }
                ImageModeType.UPDATE_PROFILE_PHOTO.value -> {
                    // The indicator is dismissed on success or failure in the listener, and its
                    // handler is also passed to the error listener.
                    val indicatorHandler = CommonIndicator.show(this@ImageSelectionConfirmActivity, false)
                    // On error code 0, response.value is taken as the new profile image path and
                    // stored in the cached user profile before the edit event is sent to
                    // listeners.
                    Nexus.updateProfileImage(this, G.session, loadImageBytes(), OnResultListener<StringResponse> { response ->
                        indicatorHandler.dismiss()
                        if (response.error == 0) {
                            val profileImgPath = response.value
                            val myProfileData: UserProfileData? = G.userProfile
                            myProfileData?.profileImg = profileImgPath
                            G.userProfile = myProfileData
                            Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                            // The toast and event go out even if the activity is already gone;
                            // only setResult and finish are skipped then.
                            Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
                            if(Utils.isDestroyedOrDetached(this))
                                return@OnResultListener
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            G.showError(this,"update profile image error: " + response.error)
                        }
                    }, G.createErrorListener(this, indicatorHandler))
                }
                ImageModeType.MAIN_IMAGE.value -> {
                    val indicatorHandler = CommonIndicator.show(this@ImageSelectionConfirmActivity, false)
                    // Same flow as the profile update, but the returned path is stored as the
                    // profile's main image.
                    Nexus.updateMainImage(this, G.session, loadImageBytes(), OnResultListener<StringResponse> { response ->
                        indicatorHandler.dismiss()
                        if (response.error == 0) {
                            val centralImgPath = response.value
                            val myProfileData: UserProfileData? = G.userProfile
                            myProfileData?.mainImg = centralImgPath
                            G.userProfile = myProfileData
                            Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                            Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
                            if(Utils.isDestroyedOrDetached(this))
                                return@OnResultListener
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            G.showError(this,"update profile image error: " + response.error)
                        }
                    }, G.createErrorListener(this, indicatorHandler))
                }
                ImageModeType.VERIFICATION.value -> {
                    // The three verification arrays are appended together so that index i in each
                    // describes the same image.
                    RegisterTutorDataParent.getInstance()!!.run{
                        verificationPaths = ArrayUtils.add<String>(verificationPaths, imagePath)
                        verificationTitles = ArrayUtils.add<String>(verificationTitles, title)
                        // Only types 1 and 2 are kept; any other value, including the 0 default
                        // from a missing extra, is stored as 0.
                        verificationTypes = ArrayUtils.add(verificationTypes, when(verificationType){
                            1 ->
                                1
                            2 ->
                                2
                            else -> 0
                        })
                    }

                    
                    // The data is saved before RESULT_OK is returned, so the caller can reload the
                    // updated list.
                    RegisterTutorDataParent.save()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        else if(v == uiChangeImage){
            // Result code 1 equals Activity.RESULT_FIRST_USER, distinct from RESULT_OK (-1) and
            // RESULT_CANCELED (0), so the caller can tell a change-image request from a confirm or
            // a back press.
            setResult(1)
            finish()
        }
    }

}
