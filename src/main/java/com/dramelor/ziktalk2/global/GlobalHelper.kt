/*
 * Collects stateless UI, parsing and platform helpers in one singleton object that activities and
 * views call directly. Correction data flows in two stages: parseChatCorrections and
 * parseCorrectionRow turn raw server lists into CorrectionData, and addCorrectionItemView renders
 * one pair of sentences using range lists from the shared correctionChanger. Profile lookups go
 * through the profile cache before the network, and the FCM token path runs from requestFcmToken
 * to registerPushToken. The language-code properties derive codes from guest state, device locale
 * or the stored profile.
 */
package com.dramelor.ziktalk2.global

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChatCorrectionData
import com.dramelor.ziktalk2.data.CorrectionData
import com.dramelor.ziktalk2.data.GcmRegisteredPacket
import com.dramelor.ziktalk2.data.GetUserProfilePacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.ui.CopyToClipboardActivity
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionChanger
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionContentItemView
import com.dramelor.ziktalk2.utils.RArrays
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.TimeZone

import org.apache.commons.lang3.ArrayUtils

object GlobalHelper {
    var flag = false

    // "ec" and missing codes fall back to "en"; otherwise the first two letters are used
    private fun toShortLanguageCode(code: String?): String {
        return if (code == "ec") "en" else if(code != null) code.substring(0, 2) else "en"
    }

    /**
     * Only the first occurrence of spanMarkCode is replaced by the image; the image keeps the
     * drawable's aspect ratio, so a 48x24 drawable with imageSize 20 and scale 1.5 gets bounds
     * 60x30. A text without the mark, or a missing drawable, comes back as plain spannable text.
     */
    fun makeImageSpannable(text: String, spanMarkCode: String, drawableId: Int, imageSize: Int, scale: Float, tintColor: Int = 0): SpannableString {
        if (text.isEmpty()) return SpannableString("")
        val spannable = SpannableString(text)
        val markPos = text.indexOf(spanMarkCode)
        if (markPos == -1) return spannable

        val drawable = ResourcesCompat.getDrawable(G.context.resources, drawableId, null)
        if (drawable != null) {
            // Zero means no tint, so pure transparent black cannot be requested as a tint.
            if (tintColor != 0)
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

            val ratio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
            drawable.setBounds(0, 0, (ratio * imageSize * scale).toInt(), (imageSize * scale).toInt())
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            spannable.setSpan(imageSpan, markPos, markPos+spanMarkCode.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannable
    }

    /**
     * Compresses to memory at JPEG quality 75 first, then copies the bytes into the file.
     */
    fun saveBitmapAsJpeg(resultBitmap: Bitmap, file: File) {
        val baos = ByteArrayOutputStream()
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos)
        val input = ByteArrayInputStream(baos.toByteArray())
        Utils.copyStreamToFile(input, file)
    }

    /**
     * A null profile does nothing; types 0 and 2 both map to "member", 8 to "pro", 5 to "semipro",
     * and any other type returns without setting a type.
     */
    fun logProfileEvent(profile: UserProfileData?) {
        if (profile != null) {
            val bundle = Bundle()
            bundle.putString("server", NexusType.ADDRESS.url)

            val memberType: String = when (profile.type) {
                8 -> "pro"
                0 -> "member"
                2 -> "member"
                5 -> "semipro"
                else -> {return}
            }

            bundle.putString("type", memberType)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showLocalTime(uiLocalTimeText: TextView, zone: TimeZone?) {
        if (zone != null) {
            val targetCal = Calendar.getInstance(zone)
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes
            // RArrays.weekdays from 0, Sunday first.
            uiLocalTimeText.text = ("${G.context.getString(R.string.local_time)}: (${RArrays.weekdays[targetCal.get(Calendar.DAY_OF_WEEK) - 1]}) ${Helper.formatTwelveHourShort(targetCal.get(Calendar.HOUR_OF_DAY), targetCal.get(Calendar.MINUTE))}")
        }
    }

    /**
     * Builds a plain-text share chooser and puts CopyToClipboardActivity in it as an extra entry,
     * with the text as its data Uri; with a null context nothing is started.
     */
    fun shareText(context: Context?, text: String?) {
        val msg = Intent(Intent.ACTION_SEND)
        msg.type = "text/plain"
        msg.putExtra(Intent.EXTRA_TEXT, text)
        val shareDataIntent = Intent(context, CopyToClipboardActivity::class.java)
        shareDataIntent.data = Uri.parse(text)
        val chooser = Intent.createChooser(msg, context?.getString(R.string.share))
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(shareDataIntent))
        context?.startActivity(chooser)
    }

    fun showLoading(uiLoadingFrame: ViewGroup) {
        uiLoadingFrame.visibility = View.VISIBLE
    }


    /**
     * The result comes back to the activity with request code 2, and the photo is written into
     * originalFile, not returned in the result Intent.
     */
    fun launchCameraCapture(context: Activity, originalFile: File) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // putExtra 로 파일을 연결해준다..
        val photoUri = FileProvider.getUriForFile(context, "com.dramelor.ziktalk2.fronty.provider", originalFile)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        // Lets the camera app write to the content Uri it could not otherwise access.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivityForResult(cameraIntent, 2)
    }

    /**
     * One instance shared by every addCorrectionItemView call; its range lists are overwritten by
     * each buildRanges, so they must be read before the next build.
     */
    val correctionChanger = CorrectionChanger()
    /**
     * Expects a row whose elements 1 to 3 are the source sentence, corrected sentence and trace
     * digits; shorter rows and rows where both sentences are equal add nothing.
     */
    fun parseCorrectionRow(correctionDatas: ArrayList<CorrectionData>, content: Array<Any?>) {
        if (content.size < 4) return
        val sourceSentence = content[1] as String
        val correctedSentence = content[2] as String
        val traceCodes = content[3] as String
        if (sourceSentence == correctedSentence) return

        val correctionData = CorrectionData()
        correctionData.originalSentence = sourceSentence
        correctionData.correctedSentence = correctedSentence
        correctionData.traces = ByteArray(traceCodes.length)
        for (i in traceCodes.indices) {
            // Each trace character becomes its digit value, so "0123" becomes the bytes 0, 1, 2,
            // 3.
            correctionData.traces[i] = (traceCodes[i] - '0').toByte()
        }
        correctionDatas.add(correctionData)
    }

    @SuppressLint("InflateParams")
    fun addNotificationHead(context: Context, name: String, message: String?, tag: Any, gravity: Int = Gravity.CENTER) {
        Utils.runOnUiThread {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val notiView = LayoutInflater.from(context).inflate(R.layout.notification_head_system, null) as ViewGroup

            val uiNameText = notiView.findViewById<TextView>(R.id.uiTitle_NotificationHeadSystem)
            uiNameText.text = name

            val uiMessageText = notiView.findViewById<TextView>(R.id.uiMessage_NotificationHeadSystem)
            uiMessageText.text = message
            notiView.tag = tag

            val layoutParams: WindowManager.LayoutParams =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                else
                    WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            layoutParams.gravity = gravity
            notiView.alpha = 0.0f
            // If addView throws, the exception is dropped, nothing is shown and no removal is
            // scheduled, because postDelayed comes after it in the try block.
            try {
                windowManager.addView(notiView, layoutParams)
                notiView.animate().alpha(0.8f).setDuration(300).start()
                Handler(context.mainLooper).postDelayed({ windowManager.removeView(notiView) }, 2500)
            } catch (e: Exception) {
            }
        }
    }



    /**
     * Appends one correction item to the container; context must be non-null.
     */
    fun addCorrectionItemView(context: Context?, srcText: String, destText: String, traces: ByteArray?, uiContainerCorrectionContent: ViewGroup) {
        val itemView = CorrectionContentItemView(context!!)

        val uiSpace = itemView.findViewById<View>(R.id.uiSpace)
        // The spacer shows only when the container already has children, so the first item has no
        // gap above it.
        uiSpace.visibility = if (uiContainerCorrectionContent.childCount > 0) View.VISIBLE else View.GONE

        // With no corrected text the whole source is struck through in the correction_src color
        // and the destination holder is hidden.
        if (destText.isEmpty()) {
            val uiHolderCorrectionDest = itemView.findViewById<FrameLayout>(R.id.uiHolderCorrectionDest)
            uiHolderCorrectionDest.visibility = View.GONE

            val spannableSrc = SpannableString(srcText)
            spannableSrc.setSpan(StrikethroughSpan(), 0, srcText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val color = ContextCompat.getColor(G.context, R.color.correction_src)
            spannableSrc.setSpan(ForegroundColorSpan(color), 0, srcText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val uiSrcText = itemView.findViewById<TextView>(R.id.uiSrcText)
            uiSrcText.text = spannableSrc
        } else {
            // Must run before reading srcRanges_ and destRanges_, which depend on these traces.
            correctionChanger.buildRanges(traces)

            val srcSpannable = SpannableString(srcText)
            val correctionRanges = correctionChanger.srcRanges_
            if (correctionRanges != null) {
                for (correctionRange in correctionRanges) {
                    // In the source, op 1 gets strikethrough and the correction_src color, op 3
                    // gets strikethrough and gray, and op 2 is left plain.
                    when (correctionRange.op.toInt()) {
                        1 -> {
                            srcSpannable.setSpan(StrikethroughSpan(), correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(G.context, R.color.correction_src))
                            srcSpannable.setSpan(foregroundColorSpan, correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        2 -> {
                        }
                        3 -> {
                            srcSpannable.setSpan(StrikethroughSpan(), correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val grayColorSpan = ForegroundColorSpan(ContextCompat.getColor(G.context, R.color.font_gray_main))
                            srcSpannable.setSpan(grayColorSpan, correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
            val uiSrcText = itemView.findViewById<TextView>(R.id.uiSrcText)
            uiSrcText.text = srcSpannable

            val destSpannable = SpannableString(destText)
            val destRanges = correctionChanger.destRanges_
            if (destRanges != null) {
                for (correctionRange in destRanges) {
                    // In the destination, ops 2 and 3 get the correction_dest color and op 1 is
                    // left plain.
                    when (correctionRange.op.toInt()) {
                        1 -> {
                        }
                        2 -> {
                            val destColorSpan = ForegroundColorSpan(ContextCompat.getColor(G.context, R.color.correction_dest))
                            destSpannable.setSpan(destColorSpan, correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        3 -> {
                            val destColorSpan = ForegroundColorSpan(ContextCompat.getColor(G.context, R.color.correction_dest))
                            destSpannable.setSpan(destColorSpan, correctionRange.start, correctionRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
            val uiDestText = itemView.findViewById<TextView>(R.id.uiDestText)
            uiDestText.text = destSpannable
        }
        uiContainerCorrectionContent.addView(itemView)
    }

    /**
     * Returns true only when the context is an AppCompatActivity and the permission is already
     * granted. Otherwise it returns false at once, and the grant result arrives later through the
     * activity's permission callback with requestCode; other contexts get false and no request.
     */
    fun checkPermission(context: Context, permission: String, requestCode: Int, explanationForPermission: String, requestTextForPermission: String): Boolean {
        if (context is AppCompatActivity) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, a yes/no dialog asks first; yes requests the permission
                // and no only shows the explanation as a toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)) {
                    TwoButtonDialog.showDialogWithListeners(context, null, explanationForPermission + "\n" + requestTextForPermission, R.string.answer_yes, R.string.answer_no, {
                        ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), requestCode)
                    }) {
                        Toast.makeText(G.context, explanationForPermission, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(permission), requestCode)
                }
                return false
            }
            return true
        }
        return false
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS; a resolvable error shows the Play services
     * dialog with request code 9000, and any other error is only logged.
     */
    fun checkPlayServices(activity: Activity): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(status)) {
                availability.getErrorDialog(activity, status, 9000).show()
            } else {
                ZLog.d("GlobalHelper", "This device is not supported.")
            }
            return false
        }
        return true
    }

    /**
     * The chosen image returns to the activity with request code 1; a null activity does nothing.
     */
    fun pickImage(activity: Activity?) {
        if (activity != null) {
            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
            galleryIntent.type = "image/*"
            activity.startActivityForResult(galleryIntent, 1)
        }
    }

    /**
     * String entries set the message, so with several strings the last one wins; list entries
     * whose first element is "c" are parsed as correction rows, and anything else is ignored.
     */
    fun parseChatCorrections(chatCorrectionData: ChatCorrectionData, corrections: List<Any>?) {
        if (corrections != null) {
            for (obj in corrections) {
                if (obj is String) {
                    chatCorrectionData.message = obj.toString()
                } else {
                    if (obj is ArrayList<*>) {
                        if (obj[0] == "c") {
                            parseCorrectionRow(chatCorrectionData.correctionDatas, obj.toArray())
                        }
                    }
                }
            }
        }
    }

    fun copyToClipboard(context: Context?, message: String, label: String) {
        if (context != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, message)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(G.context, R.string.copied_the_url, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Counts exact matches, case-sensitive; an empty sequence returns 0 at once.
     */
    fun countChar(str: CharSequence, ch: Char): Int {
        if (str.isEmpty()) return 0

        var count = 0
        for (i in str.indices) {
            if (ch == str[i])
                ++count
        }
        return count
    }

    /**
     * A cache hit calls completeListener synchronously. On a miss, error 0 parses the profile,
     * updates the cache and calls completeListener, and 404 calls onNotFound if given. Other error
     * codes and request failures call neither callback, only logging the failure.
     */
    fun fetchUserProfile(id: String, completeListener: (UserProfileData) -> Unit, onNotFound: (() -> Unit)?) {
        val cached = G.cacheManager.profileCache.get(id)
        if (cached == null) {
            NexusAddress.getUserProfile(GetUserProfilePacket(G.userId, G.ticket, id, 3),
                { userProfileResponse ->
                    when (userProfileResponse.error) {
                        0 -> {
                            val profile = userProfileResponse.profile
                            profile?.parse()
                            G.cacheManager.updateProfileCaches(profile)
                            completeListener(profile!!)
                        }
                        404 -> {
                            onNotFound?.invoke()
                        }
                        else -> {}
                    }
                }
            ) { throwable -> ZLog.e("TAG", "throwable : " + throwable.message) }
        } else {
            completeListener(cached)
        }
    }

    /**
     * Any parse exception is swallowed and null is returned, so callers cannot tell bad JSON from
     * a JSON null.
     */
    fun <T> parseJson(json: String?, classOfT: Class<T>): T? {
        var ret: T? = null
        try {
            ret = G.gson.fromJson(json, classOfT)
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * Uses a one-module quiet margin and defaults to 400x400; any encoding exception yields null.
     */
    fun createQrCode(contents: String, width: Int = 400, height: Int = 400): Bitmap? {
        var ret: Bitmap? = null
        try {
            ret = BarcodeEncoder().encodeBitmap(contents, BarcodeFormat.QR_CODE, width, height, mapOf(Pair(EncodeHintType.MARGIN, 1)))
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * Each item adds its non-null sentences each followed by a newline, and items are separated by
     * an extra newline. For example, items ("a","b") and ("c","d") with message "m" give
     * "a\nb\n\nc\nd\n\nm".
     */
    fun buildCorrectionText(correctionDatas: ArrayList<CorrectionData>, message: String): String {
        var text = ""
        for (item in correctionDatas) {
            if (text.isNotEmpty()) {
                text += "\n"
            }

            if (item.originalSentence != null) {
                text += item.originalSentence + "\n"
            }
            if (item.correctedSentence != null) {
                text += item.correctedSentence + "\n"
            }
        }
        if (message.isNotEmpty()) {
            if (text.isNotEmpty()) {
                text += "\n"
            }
            text += message
        }

        return text
    }

    /**
     * 75 becomes 0.75.
     */
    fun percentToRatio(percent: Int): Double { return percent / 100.0 }
    fun ratioToPercent(ratio: Double?): Double { return (ratio ?: 0.0) * 100.0 }
    /**
     * Null counts as 0, and toInt truncates, so 0.129 becomes 12.
     */
    fun ratioToPercentInt(ratio: Double?): Int { return ((ratio ?: 0.0) * 100.0).toInt() }

    /**
     * Guests get "ko" when the device locale language is "en" and "en" otherwise. Signed-in users
     * get their first learning language shortened to two letters, or "en" when there is no profile
     * or the list is empty.
     */
    val learnLanguageCode: String
        get() {
            var targetLanguageCode = "en"
            if (G.isGuest()) {
                targetLanguageCode = if (GlobalUtils.getCurrentLocale().language == "en") "ko" else "en"
            } else {
                val profile = G.userProfile ?: return targetLanguageCode
                val learnLanguageCodes = profile.mLearnLangCodes
                if (learnLanguageCodes != null && learnLanguageCodes.isNotEmpty())
                    targetLanguageCode = toShortLanguageCode(learnLanguageCodes[0])
                }
            return targetLanguageCode
        }

    /**
     * Guests get the device locale language as is. Signed-in users get the profile's native code
     * shortened, which is "en" when the profile or its code is null.
     */
    val nativeLanguageCode: String
        get() {
            var languageCode: String
            if (G.isGuest())
                languageCode = GlobalUtils.getCurrentLocale().language
            else {
                val profile = G.userProfile
                languageCode = toShortLanguageCode(profile?.getNativeLanguageCode())
            }
            return languageCode
        }

    // Lists at most the first two languages
    fun codesToLanguageNames(codes: List<String>): String {
        var ret = ""
        for (i in codes.indices) {
            val language: String
            val index = ArrayUtils.indexOf(RArrays.worldLanguagesCode, codes[i])
            language = if (index < 0) G.context.getString(R.string.unknown_language) else RArrays.worldLanguages[index]
            ret += language
            if (i >= 1 || i == codes.size - 1) break
            ret += ", "
        }
        return ret
    }

    /**
     * The result arrives asynchronously; on failure only a warning is logged and no token is
     * registered.
     */
    fun requestFcmToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                ZLog.warn(GlobalHelper::class.java.simpleName, "getInstanceId failed : ${task.exception}")
                return@addOnCompleteListener
            }
            val result = task.result
            registerPushToken(result?.token)
        }
    }

    /**
     * A null token is not sent; the packet carries the current user id and ticket, and no success
     * or failure callbacks are passed.
     */
    fun registerPushToken(token: String?) {
        if (token != null)
            NexusAddress.registerGcm(GcmRegisteredPacket(G.userId, G.ticket, token), null, null)
    }
}
