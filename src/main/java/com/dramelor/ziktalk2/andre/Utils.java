/*
 * Static helpers for an Android app: converting between dp, sp and pixels with the system display
 * metrics, reading a UTF-8 CSV asset into a parser, checking ordinary and overlay permissions,
 * posting work to the main thread, copying files and streams with optional progress callbacks,
 * testing bit flags, building timestamps and identifiers, and opening the app's store page. No
 * method reads or writes state shared with another method; each works only on its arguments, on
 * static platform values and on services reached through the given Context.
 */
package com.dramelor.ziktalk2.andre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

public final class Utils {
    public static float spToPx(float spValue) {
        // Uses the system resources rather than a context's, so the result follows the device-wide
        // font scale; for example 14 sp at a scaled density of 3.0 gives 42 px.
        final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return spValue * scaledDensity;
    }

    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static int dpToPx(int dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // The cast truncates toward zero: 5 dp at density 2.625 is 13.125 and returns 13.
        return (int) (dpValue * scale);
    }

    // Gets the activity from context.
    public static Activity getActivity(Context context){
        // Walks down the chain of base contexts, because a view's context can be a wrapper around
        // the activity. It returns null when it reaches a context that is not a wrapper, and also
        // for a null argument, since instanceof is false for null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static void removeFromParent(View view) {
        // Casting assumes the parent is a ViewGroup; a view with no parent is left untouched.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static @Nullable CSVParser readCsvAsset(Context context, String assetPath) {
        try {
            StringBuilder content = new StringBuilder();
            // Reads the whole asset into memory first. Each line gets a '\n' appended, because
            // readLine strips the line ending.
            BufferedReader reader = new BufferedReader((new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8)));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append('\n');
            }
            reader.close();

            // With quoting turned off, quote characters are kept literally inside fields instead
            // of grouping text.
            CSVFormat format = CSVFormat.DEFAULT.withQuote(null).withRecordSeparator('\n');
            return CSVParser.parse(content.toString(), format);
        } catch (IOException e) {
            // Any read failure ends in null, so callers must check the result before iterating.
            e.printStackTrace();
            return null;
        }
    }

    public static String[] getMissingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // Keeps the input order, and returns an empty array when every permission is granted.
        return missing.toArray(new String[0]);
    }

    /**
     * Returns the status bar height in pixels. Returns 0 if retrieving the source fails.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks the dimension up by name in the framework's "android" package; an id of 0 means it
        // was not found, so the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails.
        String versionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        try {
            // This API exists only from API level 23; on an older platform the call throws
            // NoSuchMethodError and the reflective app-ops check is used instead.
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError exception) {
            return isOverlayAllowedByAppOps(context);
        }
    }

    public static boolean isOverlayAllowedByAppOps(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService("appops");
            // checkOp is reached by reflection with an op code, a uid and a package name; any
            // failure, such as a missing method or a null manager, falls through to false.
            Method dispatchMethod = AppOpsManager.class.getMethod(
                    "checkOp", int.class, int.class, String.class);
            // Outside an incoming IPC call, Binder.getCallingUid returns this process's own uid.
            int mode = (Integer) dispatchMethod.invoke(manager, 24,
                    Binder.getCallingUid(),  context.getApplicationContext().getPackageName());

            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void runOnUiThread(Runnable runnable) {
        // The runnable is queued on the main looper even when the caller is already on the main
        // thread, so it always runs later rather than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static void copyFileWithProgress(File src, OutputStream dst, RecoverySystem.ProgressListener listener) throws IOException {
        final FileInputStream fis = new FileInputStream(src);
        // Copies in 1 MiB chunks and reports the running byte total after each chunk. The loop
        // ends when read returns 0 or -1.
        byte[] buffer = new byte[1024*1024];
        int bytesRead;
        int totalBytesRead = 0;
        while((bytesRead = fis.read(buffer)) > 0) {
            dst.write(buffer, 0, bytesRead);
            totalBytesRead += bytesRead;
            if (listener != null) {
                listener.onProgress(totalBytesRead);
            }
        }
        // Closes both streams, including the caller's output stream.
        dst.close();
        fis.close();
    }

    public static void copyFileThrottled(File from, OutputStream to, int bufferSize, RecoverySystem.ProgressListener listener) throws IOException {
        FileInputStream inputStream = new FileInputStream(from);
        byte[] buffer = new byte[bufferSize];

        int bytesRead;
        int totalBytesRead = 0;

        // Same copy loop, but with a caller-chosen buffer and a 1 ms sleep after each chunk to
        // slow the copy down; with 65536-byte buffers that caps throughput at about 65.5 MB/s
        // before I/O time.
        while ((bytesRead = inputStream.read(buffer)) > 0) {
            to.write(buffer, 0, bytesRead);
            if (listener != null) {
                // The running total is kept only while a listener is present.
                totalBytesRead += bytesRead;
                listener.onProgress(totalBytesRead);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignored) { }
        }

        to.close();
        inputStream.close();
    }

    public static void copyStreamToFile(InputStream is, File dst) throws IOException {
        // Overwrites dst and closes both streams afterwards, including the caller's input stream.
        OutputStream output = new FileOutputStream(dst);
        byte[] buffer = new byte[1024*1024];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
        }
        output.close();
        is.close();
    }

    public static void setChildrenVisibility(ViewGroup viewGroup, int visibility) {
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
    }

    public static float pxToSp(float px) {
        final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @SuppressLint("InlinedApi")
    public static void requestOverlayPermission(Activity activity, int requestCode)
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) { }
    }

    public static boolean hasFlags(long value, long flags) {
        // True only when every bit of flags is set in value: value 0b0110 with flags 0b0100 gives
        // true, with flags 0b1100 gives false. A flags value of 0 is always true.
        return (value & flags) == flags;
    }

    public static boolean isFlagNewlySet(long oldValue, long newValue, long flag) {
        // For example old 0b0010, new 0b0110 and flag 0b0100 give true; the flag was already set
        // before gives false.
        return !hasFlags(oldValue, flag) && hasFlags(newValue, flag);
    }

    public static String getUtcTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Fixing the zone to UTC makes the same instant format identically on every device; only
        // the digit style follows the default locale.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getDeviceUuid() {
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String device = Build.DEVICE;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;
        String serial = Build.SERIAL;
        // The build fields are joined with "||" so that the hash input is deterministic; the same
        // device and build always yield the same UUID.
        String deviceInfo = brand + "||" + product + "||" + device + "||" + release + "||" + incremental + "||" + serial;
        String releaseAndSerial = release + "||" + serial;

        // Each 64-bit half combines two 32-bit string hashes by OR, one of the text itself and one
        // shifted up 32 bits from the text plus "k".
        long mostSigBits = deviceInfo.hashCode() | (long) (deviceInfo + "k").hashCode() << 32;
        long releaseHash = releaseAndSerial.hashCode();
        // The low half is built the same way, but only from the release and serial.
        long leastSigBits = (long) (releaseAndSerial + "k").hashCode() << 32 | releaseHash;
        UUID deviceUuid = new UUID(mostSigBits, leastSigBits);

        return  deviceUuid.toString();
    }

    public static String getOrCreateInstallUuid(AppCompatActivity activity) {
        // getPreferences keeps a file per activity class, so the stored id belongs to that
        // activity. It is created once with a random UUID and then read back on later calls.
        final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        if (prefs.contains("getDiskStoredUUID")) {
            return prefs.getString("getDiskStoredUUID", "");
        }
        String installUuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("getDiskStoredUUID", installUuid);
        // apply writes in the background; the new id is returned without waiting for the write.
        editor.apply();
        return installUuid;
    }

    public static boolean isAllZero(int[] rgb) {
        // An empty array also counts as all zero.
        for (int i : rgb) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether obj is gone from the screen: null, a finishing or destroyed activity, or a fragment
     * being removed or detached. A fragment whose adding is still pending counts as valid.
     */
    public static boolean isInvalid(Object obj) {
        if (obj instanceof Activity) return ((Activity) obj).isFinishing() || ((Activity) obj).isDestroyed();
        if (obj instanceof Fragment) return ((Fragment) obj).isRemoving() || ((Fragment) obj).isDetached();
        return obj == null;
    }

    public static boolean isDestroyedOrDetached(Object obj) {
        // Here null counts as not destroyed, the opposite of isInvalid, which treats null as
        // invalid.
        if (obj == null) {
            return false;
        }
        if (obj instanceof AndreActivity) {
            return ((AndreActivity) obj).isDestroyed();
        } else if (obj instanceof Fragment) {
            final Fragment fragment = (Fragment) obj;
            // A fragment counts as gone if any check holds, so one that is added but has not yet
            // created its view is also reported as gone.
            return fragment.isRemoving() ||
                    fragment.getActivity() == null ||
                    fragment.isDetached() ||
                    !fragment.isAdded() ||
                    fragment.getView() == null;
        }
        // Other types, including activities that are not AndreActivity, are never reported as
        // destroyed.
        return false;
    }

    public static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        boolean marketFound = false;

        // Find the Google Play Store among the apps
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + appPackageName));
        PackageManager packageManager = context.getPackageManager();
        // Lists every activity that can handle the market URI, but only the one from package
        // com.android.vending is launched, addressed by its exact component.
        List<ResolveInfo> otherApps = packageManager.queryIntentActivities(marketIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an
                // activity.
                marketIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                );
                marketIntent.setComponent(componentName);
                context.startActivity(marketIntent);
                marketFound = true;
                break;
            }
        }

        // If Google Play Store is not installed, open url in web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            webIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            );
            context.startActivity(webIntent);
        }
    }

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);
}
