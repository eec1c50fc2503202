/*
 * Acts as a static bridge between the Android host app, its channel manager and the Unity player.
 * onCreateApplication must run first: it stores the Application and caches country, language,
 * version name and the vibrator. onCreateActivity then stores one Activity, shows a splash overlay
 * and starts channel setup, and most other methods depend on that stored Activity. Lifecycle calls
 * from the host are forwarded to registered listeners, and permission requests return their
 * results through a single pending callback. Messages to Unity go through callUnity on the UI
 * thread, and small file helpers work over internal storage or the app's external files directory.
 */
package com.dravolin.mse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.dravolin.mse.channel.MseChannelManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MseSDKManager {
    /**
     * Generic result callback carrying a numeric code and a non-null error text.
     */
    public interface CommonCallback {
        void onResult(int code, @NonNull String error);
    }

    /**
     * Receives the permissions that were actually requested and their grant results, or two empty
     * arrays when every permission was already granted.
     */
    public interface RequirePermissionsCallback {
        void onResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * Separator placed between the method name and its arguments in the single string that
     * callUnity sends to Unity.
     */
    public final static String CALL_UNITY_DELIMS = "|3h!c/f2";
    /**
     * Request code that lets onRequestPermissionsResult pick out results of requestPermissions
     * among all results the host forwards.
     */
    private final static int REQUEST_CODE_REQUIRE_PERMISSION = 41412851;
    private static Application m_app;
    private static Activity m_activity;
    /**
     * Fetched once in onCreateApplication; shakeDevice does nothing while this is null.
     */
    private static Vibrator m_shakeDeviceManager;
    /**
     * Upper-case country code, empty until onCreateApplication fills it from the SIM or the
     * default locale.
     */
    private static String m_country = "";
    private static String m_language = "";
    /**
     * Keeps this default when the package lookup in onCreateApplication fails.
     */
    private static String m_versionName = "1.0.0";
    /**
     * Listeners that receive every forwarded lifecycle event in insertion order; the list allows
     * duplicates.
     */
    private static ArrayList<MseLifeCallback> m_lifeEventListeners = new ArrayList<>();
    /**
     * Only one request can be pending: a newer requestPermissions call replaces this, and delivery
     * clears it.
     */
    private static RequirePermissionsCallback lastRequirePermissionsCallback = null;
    /**
     * Non-null only while the splash overlay is attached to the activity's content view.
     */
    private static FrameLayout m_splashView;

    public static void addLifeEventListener(MseLifeCallback callback) {
        // No duplicate check, so a listener added twice receives each event twice; remove drops
        // one occurrence per call.
        m_lifeEventListeners.add(callback);
    }

    public static void removeLifeEventListener(MseLifeCallback callback) {
        m_lifeEventListeners.remove(callback);
    }

    /**
     * Must be called before any method that touches m_app, such as the file helpers, the toasts
     * and the channel getters.
     */
    public static void onCreateApplication(final Application app) {
        m_app = app;
        m_shakeDeviceManager = (Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE);
        // A non-empty SIM country is preferred over the locale and is upper-cased so it matches
        // checks such as "CN".
        String country = ((TelephonyManager)m_app.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        // Runs the package manager class check, which may end the process before the rest of the
        // state is set.
        ccd();
        if (country != null && !country.isEmpty()) {
            m_country = country.toUpperCase();
        }
        else {
            // Fallback when no SIM country is available, for example on a device without a SIM.
            m_country = Locale.getDefault().getCountry();
        }
        m_language = Locale.getDefault().getLanguage();

        PackageManager manager = m_app.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(m_app.getPackageName(), 0);
            m_versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Channel setup runs last, after country, language and version are cached.
        MseChannelManager.InitInApplication(m_app);
    }

    public static void onCreateActivity(final Activity activity, Bundle s) {
        // Only the first activity passed in is kept; any later call returns at once without
        // showing a splash or starting channel setup again.
        if (m_activity != null) {
            return;
        }

        m_activity = activity;

        // Must run on the UI thread because it adds views directly.
        showSplash();

        // The first-run permission toast is shown only for country "CN" and only when the channel
        // manager reports an official package.
        if (m_country.equals("CN")) {
            if (MseChannelManager.IsOfficialPackage()) {
                showToastForRequestFirstPermissions();
            }
        }

        // Logs the signature hash from getSignHash, which is 0 when the lookup failed.
        Log.i("MseKremlinInfo", "" + getSignHash());

        MseChannelManager.InitInActivity(activity);
    }

    public static void onAttachBaseContext(Application app, Context base) {
    }

    /**
     * These lifecycle methods only forward the host's call to every registered listener, in the
     * order they were added.
     */
    public static void onTerminateApplication() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onTerminateApplication();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onNewIntent(intent);
        }
    }

    public static void onDestroy() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onDestroy();
        }
    }

    public static void onPause() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onPause();
        }
    }

    public static void onResume() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onResume();
        }
    }

    public static void onStart() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onStart();
        }
    }

    public static void onRestart() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onRestart();
        }
    }

    public static void onStop() {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onStop();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Every result goes to the listeners first; only results carrying this class's own request
     * code also reach the pending callback.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (MseLifeCallback callback: m_lifeEventListeners) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == REQUEST_CODE_REQUIRE_PERMISSION) {
            onRequestPermissionsResultInternal(permissions, grantResults);
        }
    }

    /**
     * Depends on m_activity, so it can only be used after onCreateActivity.
     */
    public static boolean hasPermission(String permission) {
        int checkResult = ActivityCompat.checkSelfPermission(m_activity, permission);
        return (checkResult == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Removes already-granted entries from the caller's list in place, then requests the rest; the
     * callback fires now or once the system returns a result.
     */
    public static void requestPermissions(ArrayList<String> arr, RequirePermissionsCallback callback) {
        lastRequirePermissionsCallback = callback;
        // Walks backward so that removing index i does not shift entries that have not been
        // checked yet.
        for (int i = arr.size() - 1; i >= 0; --i) {
            if (hasPermission(arr.get(i))) {
                arr.remove(i);
            }
        }
        if (arr.isEmpty()) {
            // When nothing is left to ask, the callback runs synchronously with empty arrays
            // instead of waiting for a system result.
            onRequestPermissionsResultInternal(new String[0], new int[0]);
            return;
        }
        String[] permissions = new String[arr.size()];
        // The answer arrives later through onRequestPermissionsResult with
        // REQUEST_CODE_REQUIRE_PERMISSION.
        ActivityCompat.requestPermissions(m_activity, arr.toArray(permissions), REQUEST_CODE_REQUIRE_PERMISSION);
    }

    public static void onRequestPermissionsResultInternal(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // The callback is cleared after one delivery, so a repeated result with the same code does
        // not call it again.
        if (lastRequirePermissionsCallback != null) {
            lastRequirePermissionsCallback.onResult(permissions, grantResults);
            lastRequirePermissionsCallback = null;
        }
    }

    public static boolean hasCommonAdsPermissions() {
        // True only when both storage write and phone state are granted.
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Requests three permissions on the UI thread and tells Unity
     * OnRequestCommonAdsPermissionsResult without arguments, whatever the grant results were.
     */
    public static void requestCommonAdsPermissions() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> arr = new ArrayList<>();
                arr.add(Manifest.permission.READ_PHONE_STATE);
                arr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                arr.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestPermissions(arr, new RequirePermissionsCallback() {
                    @Override
                    public void onResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
                        callUnity("OnRequestCommonAdsPermissionsResult", null);
                    }
                });
            }
        });
    }

    /**
     * Picks a fixed message by language; for "zh" the text depends on whether the country is "CN",
     * and any language without a case gets the English text.
     */
    public static void showToastForRequestAdsPermissions() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text;
                switch (m_language) {
                    case "zh":
                        if (m_country.equals("CN")) {
                            text = "\u4e3a\u4e86\u5e7f\u544a\u6b63\u5e38\u64ad\u653e\uff0c\u8bf7\u60a8\u5141\u8bb8\u76f8\u5e94\u6743\u9650";
                        }
                        else {
                            text = "\u70ba\u4e86\u5ee3\u544a\u6b63\u5e38\uff0c\u8acb\u60a8\u5141\u8a31\u76f8\u61c9\u8a31\u53ef\u6b0a";
                        }
                        break;
                    case "ko":
                        text = "\uad11\uace0\ub97c \uc791\ub3d9 \ud558 \uac8c \ud558\ub824\uba74\uc774 \uad8c\ud55c\uc744 \ubd80\uc5ec \ud569\ub2c8\ub2e4.";
                        break;
                    case "ja":
                        text = "\u5e83\u544a\u3092\u6a5f\u80fd\u3055\u305b\u308b\u306b\u306f\u3001\u3053\u308c\u3089\u306e\u6a29\u9650\u3092\u8a31\u53ef\u3057\u307e\u3059\u3002";
                        break;
                    case "es":
                        text = "Para que sus anuncios funcionen, permita estos permisos.";
                        break;
                    case "pt":
                        text = "Para que os seus an\u00fancios funcionem, por favor permita estas permiss\u00f5es.";
                        break;
                    case "fr":
                        text = "Pour que vos annonces fonctionnent, veuillez autoriser ces autorisations.";
                        break;
                    default:
                        text = "In order for your ads to work, please allow these permissions.";
                        break;
                }
                showToast(text);
            }
        });
    }

    /**
     * Shows at most once per install: an internal-storage marker file named has_first_game is
     * checked, then written before anything is shown.
     */
    public static void showToastForRequestFirstPermissions() {
        if (isFileExists("has_first_game")) {
            return;
        }

        // The marker is written even when no text follows, so later launches skip this method for
        // every country.
        writeString("has_first_game", "has_first_game", Context.MODE_PRIVATE);

        String text = null;
        if (m_country.equals("CN")) {
            text = "\u4e3a\u4e86\u6e38\u620f\u4f53\u9a8c\u987a\u7545\uff0c\u8bf7\u60a8\u5141\u8bb8\u76f8\u5e94\u6743\u9650";
        }
        if (text == null) {
            return;
        }
        showToast(text);
    }

    /**
     * Opens the system installer for the given APK on the UI thread; any failure is printed and
     * reported to no one.
     */
    public static void installApk(final String apkFullPath) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File file = new File (apkFullPath);
                    Uri fileUri;
                    // From API 24 a content URI from the app's file provider is used with
                    // authority packageName plus ".mseFileProvider"; older versions pass a plain
                    // file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = m_app.getPackageName() + ".mseFileProvider";
                        fileUri = MseFileProvider.getUriForFile(m_activity, authority, file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        fileUri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

                    PackageManager pm = m_activity.getPackageManager();
                    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Grants read and write access on the URI to every package whose activity can
                    // handle the install intent.
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        m_activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    m_activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes to internal app storage with the given Context file mode, for example MODE_PRIVATE.
     */
    public static void writeString(String path, String value, int mode) {
        writeString(path, value, mode, false);
    }

    /**
     * With inCommonPath the file goes under the app's external files directory, always overwritten
     * and ignoring mode; otherwise openFileOutput applies mode. IO errors are only printed.
     */
    public static void writeString(String path, String value, int mode, boolean inCommonPath) {
        BufferedWriter bw = null;
        try {
            if (inCommonPath) {
                File ff = new File(m_app.getExternalFilesDir(""), path);
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ff, false)));
            }
            else {
                bw = new BufferedWriter(new OutputStreamWriter(m_app.openFileOutput(path, mode)));
            }
            bw.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isFileExists(String path) {
        return isFileExists(path, false);
    }

    /**
     * Checks the same location the read and write helpers use for the given inCommonPath flag.
     */
    public static boolean isFileExists(String path, boolean inCommonPath) {
        File file;
        if (inCommonPath) {
            file = new File(m_app.getExternalFilesDir(""), path);
        }
        else {
            file = m_app.getFileStreamPath(path);
        }
        return file != null && file.exists();
    }

    public static String readString(String path) {
        return readString(path, false);
    }

    /**
     * Lines are joined without separators, so a file holding "a", newline, "b" reads back as "ab";
     * on any error the text read so far, possibly empty, is returned.
     */
    public static String readString(String path, boolean inCommonPath) {
        BufferedReader br = null;
        StringBuilder value = new StringBuilder();
        try {
            if (inCommonPath) {
                File ff = new File(m_app.getExternalFilesDir(""), path);
                br = new BufferedReader(new InputStreamReader(new FileInputStream(ff)));
            }
            else {
                br = new BufferedReader(new InputStreamReader(m_app.openFileInput(path)));
            }
            String line;
            while ((line = br.readLine()) != null) {
                value.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value.toString();
    }

    /**
     * Returns true once the whole buffer is written and false on any exception; inCommonPath
     * overwrites under external files and ignores mode.
     */
    public static boolean writeBin(String path, byte[] buffer, int mode, boolean inCommonPath) {
        FileOutputStream fos = null;
        try {
            if (inCommonPath) {
                File ff = new File(m_app.getExternalFilesDir(""), path);
                fos = new FileOutputStream(ff, false);
            }
            else {
                fos = m_app.openFileOutput(path, mode);
            }
            fos.write(buffer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Returns null on any failure, including a missing file.
     */
    public static @Nullable byte[] readBin(String path, boolean inCommonPath) {
        FileInputStream fin = null;
        try {
            if (inCommonPath) {
                File ff = new File(m_app.getExternalFilesDir(""), path);
                fin = new FileInputStream(ff);
            }
            else {
                fin = m_app.openFileInput(path);
            }
            // The buffer is sized from available() on the freshly opened stream.
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {}
        }
    }

    public static String getVersionName() {
        return m_versionName;
    }

    /**
     * Adds a FrameLayout holding a centre-cropped image to the activity's content view, after its
     * existing children, and keeps it in m_splashView until removeSplash runs.
     */
    public static void showSplash() {
        ViewGroup parent = m_activity.findViewById(android.R.id.content);
        m_splashView = new FrameLayout(m_activity);
        parent.addView(m_splashView);

        ImageView splash = new ImageView(m_activity);
        // The drawable is looked up by the name game_splash in the app's own package.
        int resId = m_activity.getResources().getIdentifier("game_splash", "drawable", m_activity.getPackageName());
        splash.setImageResource(resId);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        m_splashView.addView(splash);
    }

    public static void removeSplash() {
        // The null check runs on the caller's thread; the view is detached and the field cleared
        // later on the UI thread.
        if (m_splashView == null) {
            return;
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = m_activity.findViewById(android.R.id.content);
                parent.removeView(m_splashView);
                m_splashView = null;
            }
        });
    }

    /**
     * Forwards the Unity start signal to listeners on the UI thread, so callers may invoke it from
     * any thread.
     */
    public static void onUnityStart() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MseLifeCallback callback: m_lifeEventListeners) {
                    callback.onUnityStart();
                }
            }
        });
    }

    /**
     * Passes name and args unchanged to every listener on the UI thread.
     */
    public static void onNativeCall(String name, String args) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MseLifeCallback callback: m_lifeEventListeners) {
                    callback.onNativeCall(name, args);
                }
            }
        });
    }

    /**
     * Duration by type: 0 gives 10 ms, 1 gives 20 ms, 2 gives 80 ms and any other value 500 ms.
     */
    public static void shakeDevice(int shakeType) {
        if (m_shakeDeviceManager == null) {
            return;
        }

        m_activity.runOnUiThread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                int shakeDuration = 500;
                switch (shakeType) {
                    case 0:
                        shakeDuration = 10;
                        break;
                    case 1:
                        shakeDuration = 20;
                        break;
                    case 2:
                        shakeDuration = 80;
                        break;
                }
                m_shakeDeviceManager.vibrate(shakeDuration);
            }
        });
    }

    /**
     * Opens a share chooser for one image; it uses the same file provider rule as installApk, so
     * on API 24 and above the path must be reachable through that provider.
     */
    public static void shareImage(final String path) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = MseFileProvider.getUriForFile(m_activity, m_app.getPackageName() + ".mseFileProvider", new File(path));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    fileUri = Uri.fromFile(new File(path));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser is titled with the activity's title.
                m_activity.startActivity(Intent.createChooser(shareIntent, m_activity.getTitle()));
            }
        });
    }

    public static void showToast(final String text) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built with the application context and always shown long.
                Toast.makeText(m_app, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static String getCountry() {
        return m_country;
    }

    public static String getLanguage() {
        return m_language;
    }

    /**
     * Uses reflection to read ActivityThread's sPackageManager; if that object's class has a
     * superclass other than Object, the process exits. Reflection errors are only printed, and
     * startup goes on.
     */
    private static void ccd() {
        Class<?> activityThreadClz = null;
        try {
            activityThreadClz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClz.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Field sPackageManagerField = activityThreadClz.getDeclaredField("sPackageManager");
            sPackageManagerField.setAccessible(true);
            Class<?> iPackageManagerClz = sPackageManagerField.get(activityThread).getClass();
            Class<?> PackageManagerClz = iPackageManagerClz.getSuperclass();
            if (PackageManagerClz != null && !PackageManagerClz.getName().equals("java.lang.Object")) {
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset android_settings.txt as UTF-8 and appends a newline after every line, the
     * last one included; an IO error returns what was built so far or an empty string.
     */
    public static String getSettingsString() {
        String text = "";
        try {
            InputStream inputStream = m_activity.getAssets().open("android_settings.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            text = builder.toString();
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Resolution order: the channel manager's name, then the string resource when that is empty or
     * "-", and finally "" when the resource itself is "-".
     */
    public static String getResStringChannel() {
        String text = MseChannelManager.GetChannelName();
        if (text.isEmpty() || text.equals("-")) {
            text = m_app.getResources().getString(R.string.mse_default_channel_name);
        }
        if (text.equals("-")) {
            text = "";
        }
        return text;
    }

    /**
     * Same fallback rule as getResStringChannel, applied to the channel ID and its default
     * resource.
     */
    public static String getResStringChannelID() {
        String text = MseChannelManager.GetChannelID();
        if (text.isEmpty() || text.equals("-")) {
            text = m_app.getResources().getString(R.string.mse_default_channel_id);
        }
        if (text.equals("-")) {
            text = "";
        }
        return text;
    }

    /**
     * Same fallback rule, applied to the channel keystore hash and its default resource.
     */
    public static String getResStringKeyHash() {
        String text = MseChannelManager.GetChannelKeystoreHash();
        if (text.isEmpty() || text.equals("-")) {
            text = m_app.getResources().getString(R.string.mse_default_keystore_hash);
        }
        if (text.equals("-")) {
            text = "";
        }
        return text;
    }

    /**
     * Same fallback rule, applied to the channel user arguments and its default resource.
     */
    public static String getResStringUserArgs() {
        String text = MseChannelManager.GetChannelUserArgs();
        if (text.isEmpty() || text.equals("-")) {
            text = m_app.getResources().getString(R.string.mse_default_user_args);
        }
        if (text.equals("-")) {
            text = "";
        }
        return text;
    }

    /**
     * Calls getImei by reflection on API 21 and above; below that, or on any exception, it returns
     * an empty string.
     */
    public static String getIMEI() {
        String text = "";
        try {
            TelephonyManager manager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method method = manager.getClass().getMethod("getImei");
                text = (String) method.invoke(manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns String.hashCode of the first signature's character form, or 0 when any step throws.
     */
    public static int getSignHash() // hash of the signing certificate
    {
        PackageInfo info = null;
        int code = 0;
        try {
            PackageManager manager = m_activity.getPackageManager();
            info = manager.getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] ss = info.signatures;
            Signature s = ss[0];
            CharSequence cs = s.toCharsString();
            code = cs.hashCode();
        }
        catch (Exception e) {}
        return code;
    }

    /**
     * Finishes the activity, then ends the whole process on the UI thread.
     */
    public static void exitGame() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_activity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Keeps the screen on for as long as the activity's window keeps this flag.
     */
    public static void keepScreenOn() {
        Window window = m_activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sends to the Unity object PerFrameCallbackerInstance, method OnPlatformMessage;
     * callUnity("Foo", "bar") sends "Foo" + CALL_UNITY_DELIMS + "bar", while null or empty args
     * send just "Foo".
     */
    public static void callUnity(String method, String args) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (args != null && !args.isEmpty()) {
                    UnityPlayer.UnitySendMessage("PerFrameCallbackerInstance", "OnPlatformMessage", method + CALL_UNITY_DELIMS + args);
                }
                else {
                    UnityPlayer.UnitySendMessage("PerFrameCallbackerInstance", "OnPlatformMessage", method);
                }
            }
        });
    }
}
