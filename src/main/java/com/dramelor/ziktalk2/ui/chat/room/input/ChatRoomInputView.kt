/*
 * Builds the chat input area: the text field view, a record view, an option panel with gallery,
 * camera and record buttons, and a preview for one attached image. initViews runs on construction
 * and fills every lateinit view field. bindActivity has to follow before the option buttons
 * respond, because it sets their click handlers and supplies the activity that the camera request
 * needs. A picked or captured bitmap goes through saveAndShowImage, which writes two JPEG files,
 * shows the preview, reports the path and updates the send mark. Removing the image hides the
 * preview and recomputes the mark.
 */
package com.dramelor.ziktalk2.ui.chat.room.input

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordView
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import java.io.File
import java.io.FileOutputStream

class ChatRoomInputView(context: Context,attrs:AttributeSet?) :  ConstraintLayout(context,attrs) {
    /**
     * INPUT
     */
    lateinit var inputField:ChatRoomInputFieldView
    lateinit var recordView: RecordView
    /**
     * OPTION
     */
    lateinit var optionHolder:LinearLayout
    lateinit var galleryButton:LinearLayout
    lateinit var cameraButton:LinearLayout
    lateinit var recordButton:LinearLayout
    /**
     * IMAGE
     */
    lateinit var layout2:LinearLayout
    lateinit var imageHolder:FrameLayout
    lateinit var image: RoundedImageView
    lateinit var imageRemove:ImageView
    /**
     * FILES
     */
    val originalImageFile: File
        get(){
            // Full-size copy of the attached image. A new File is built under the app's external
            // Pictures folder on each access, always with the same name, so each new image
            // overwrites the last one.
            return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "chat_room_origin_source.jpg")
        }
    /**
     * Compressed copy that is shown in the preview and whose path is handed to the caller; it is
     * also rebuilt with a fixed name on each access.
     */
    private val sourceImageFile: File
        get(){
            return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "chat_room_source.jpg")
        }
    /**
     * ACTIVITY
     */
    private var activity: Activity? = null
    /**
     * LISTNER
     */
    var onExecuteRecored:(()->Unit)?=null
    var onButtonImageRemoveMarkListener:(()->Unit)?=null
    /**
     * OPEN CAMERA
     */
    private fun openCamera(){
        // Launches capture into originalImageFile only when checkPermission returns true; activity
        // is set in bindActivity, which is also where this handler is attached.
        if(GlobalHelper.checkPermission(context, Manifest.permission.CAMERA, RequestPermission.CAMERA.value,
                context.getString(R.string.request_camera_permission),context.getString(R.string.request_permission_confirm))){
            GlobalHelper.launchCameraCapture(activity!!,originalImageFile)
        }
    }
    /**
     * OPEN GALLERY
     */
    private fun openGallery(){
        if(GlobalHelper.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, RequestPermission.READ_EXTERNAL_STORAGE.value,
                context.getString(R.string.request_storage_permission),context.getString(R.string.request_permission_confirm))){
            GlobalHelper.pickImage(activity)
        }
    }
    /**
     * REMOVE IMAGE
     */
    private fun removeImage(){
        // The preview is hidden before the listener runs, and the send mark is then recomputed
        // with no image, so it stays active only if there is text.
        this.findViewById<FrameLayout>(R.id.uiHolderImage).visibility= View.GONE
        onButtonImageRemoveMarkListener?.invoke()
        setVisualSendMarkInNomalMode(null)
    }
    /**
     * START RECORING
     */
    private fun startRecording(){
        // onExecuteRecored runs only when requestRecordPermission returns true.
        if(RecordPlayer.requestRecordPermission(context)){
            onExecuteRecored?.invoke()
        }
    }
    /**
     * Binds the activity used for the camera and gallery requests.
     */
    fun bindActivity(activity:Activity){
        this.activity=activity
        //Set Button Listener;
        this.galleryButton.setOnClickListener {
            openGallery()
        }
        this.cameraButton.setOnClickListener {
            openCamera()
        }
        this.recordButton.setOnClickListener {
            startRecording()
        }
        this.imageRemove.setOnClickListener {
            removeImage()
        }
        //Set For Default
        this.findViewById<LinearLayout>(R.id.uiHolderOption).visibility=View.GONE
        this.findViewById<FrameLayout>(R.id.uiHolderImage).visibility=View.GONE
    }
    fun initViews(){
        inflate(context, R.layout.fragment_chat_room_input,this)
        this.inputField=this.findViewById(R.id.fragment_chat_room_input_field_view)
        this.recordView=this.findViewById(R.id.fragment_chat_room_inut_record)
        this.optionHolder=this.findViewById(R.id.uiHolderOption)
        this.galleryButton=this.findViewById(R.id.uiGallery)
        this.cameraButton=this.findViewById(R.id.uiCamera)
        this.recordButton=this.findViewById(R.id.uiRecordButton)
        this.layout2=this.findViewById(R.id.fragment_chat_room_user_input)
        this.imageHolder=this.findViewById(R.id.uiHolderImage)
        this.image=this.findViewById(R.id.uiImage)
        this.imageRemove=this.findViewById(R.id.uiImageRemoveMark)
    }
    /**
     * IMAGE PROCESSING
     */
    fun saveAndShowImage(bitmap:Bitmap?,imagePath:(path:String)->Unit){
        // A null bitmap does nothing: no file, no preview and no callback. Otherwise the bitmap is
        // recycled at the end, so the caller must not use it after this call.
        if(bitmap!=null){
            // (1) 즉시 대입
            GlobalHelper.saveBitmapAsJpeg(bitmap,originalImageFile)
            // (2) 즉시 압축 및 대입
            val out:FileOutputStream = FileOutputStream(sourceImageFile);
            // Quality 75 out of 100; the full copy above goes through saveBitmapAsJpeg instead, so
            // the two files hold separate encodings of the same bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
            out.close()
            //Load
            showImage(sourceImageFile)
            // (3) 파일 유무 확인
            if(sourceImageFile.exists()) {
                //result
                imagePath(sourceImageFile.path)
                //mark
                setVisualSendMarkInNomalMode(sourceImageFile.path)
            }
            //Recycle image.
            bitmap.recycle()
        }
    }
    fun showImage(file:File?){
        // A null or missing file leaves the preview as it was.
        if (file!= null&&file.exists()){
            //GLIDE
            val glide= Glide.with(context)
            // The memory cache is skipped and the signature below is the file's lastModified time,
            // because the file name is reused: a rewritten file gets a new cache key, so the new
            // picture shows instead of the old one.
            glide.applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
            val request = glide.load(file).signature(ObjectKey(file.lastModified()))
            request.into(this.image)
            //SHOW
            this.imageHolder.visibility=View.VISIBLE
        }
    }
    //----------------------------------------------------------------------------------------------

    /**
     * UI CONTROLS
     */
    fun setVisibleOption(toShow:Boolean){
        this.findViewById<LinearLayout>(R.id.uiHolderOption).visibility= if(toShow) View.VISIBLE else View.GONE
    }
    fun setVisualSendMarkInNomalMode(imagePath:String?){
        // A non-empty path always makes the mark active; otherwise it follows the text, so a null
        // path with "hi" gives active and a null path with "" gives inactive.
        inputField.setVisualSendMark( if(imagePath.isNullOrEmpty()) inputField.text.isNotEmpty() else true)
    }
    fun toggleOption(){
        // VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
        this.findViewById<LinearLayout>(R.id.uiHolderOption).visibility= when(this.findViewById<LinearLayout>(R.id.uiHolderOption).visibility){
            View.VISIBLE-> View.GONE
            else->View.VISIBLE
        }
    }

    /**
     * Runs after the property initializers above, so once construction ends the layout is inflated
     * and every lateinit view field is set.
     */
    init {
        initViews()
    }
}
