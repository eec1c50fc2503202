/*
 * Tests MseSDKManager through ExampleApplication and ExampleActivity, so each test starts with the
 * library created for the application and a first activity already set up. The manager keeps its
 * state in static fields, so setUp clears them by reflection and rebuilds the activity. Helpers
 * restart the application with a chosen SIM, locale or channel. Unity messages are checked through
 * the lines logged under the tag Unity. Toasts, vibration, started intents and permission requests
 * are checked through Robolectric's shadows.
 */
package com.dravolin.mse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dravolin.mse.example.ExampleActivity;
import com.dravolin.mse.example.ExampleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MseSDKManagerTest {
    private Application app;
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    /**
     * Filled by recorder in the order the listener methods are called; tests compare it as a whole
     * list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Captured before any test changes the default locale, and restored in tearDown.
     */
    private final Locale locale = Locale.getDefault();

    /** Records every life event it is handed. */
    private final MseLifeCallback recorder = new MseLifeCallback() {
        public void onTerminateApplication() { events.add("terminate"); }
        public void onNewIntent(Intent intent) { events.add("newIntent " + intent.getAction()); }
        public void onDestroy() { events.add("destroy"); }
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onStart() { events.add("start"); }
        public void onRestart() { events.add("restart"); }
        public void onStop() { events.add("stop"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
        public void onWindowFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            events.add("permissions " + requestCode + " " + Arrays.toString(permissions));
        }
        public void onUnityStart() { events.add("unityStart"); }
        public void onNativeCall(String name, String args) { events.add("native " + name + " " + args); }
    };

    @Before
    public void setUp() throws Exception {
        // MseSDKManager keeps its first activity and listeners in static fields, which outlive a test.
        setStatic("m_activity", null);
        // The splash view and the pending permission callback are cleared too, so no test sees a
        // splash or a request left by an earlier one.
        setStatic("m_splashView", null);
        setStatic("lastRequirePermissionsCallback", null);
        ((List<?>) getStatic("m_lifeEventListeners")).clear();
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // With m_activity cleared above, this activity is the one the library keeps.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static Object getStatic(String name) throws Exception {
        Field field = MseSDKManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = MseSDKManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Messages to Unity show up in these tests as log lines under the tag Unity; they are returned
     * in the order logged.
     */
    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Starts the application again, as on a device whose SIM and locale are these. */
    private void restartApplication(String simCountry, Locale deviceLocale) {
        // An empty SIM country makes the library use the locale's country, as the first test
        // shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        Locale.setDefault(deviceLocale);
        MseSDKManager.onCreateApplication(app);
    }

    private void setChannel(String name, String id) {
        Bundle metaData = new Bundle();
        metaData.putString("mse_channel_name", name);
        metaData.putString("mse_channel_id", id);
        // Replaces all meta-data, so mse_channel_keystore_hash and mse_channel_user_args are
        // absent afterwards and read as empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Restarting the library makes it read the new meta-data.
        MseSDKManager.onCreateApplication(app);
    }

    private ViewGroup content(Activity host) {
        return host.findViewById(android.R.id.content);
    }

    @Test
    public void applicationStartReadsCountryLanguageVersionAndChannel() {
        // With the SIM country empty, US comes from Locale.US; with no channel meta-data the
        // channel string is empty.
        restartApplication("", Locale.US);
        assertEquals("US", MseSDKManager.getCountry());
        assertEquals("en", MseSDKManager.getLanguage());
        assertEquals("1.0.0", MseSDKManager.getVersionName());
        assertEquals("", MseSDKManager.getResStringChannel());
    }

    @Test
    public void simCountryIsUpperCasedAndLocaleCountryKeptAsItIs() {
        restartApplication("kr", Locale.JAPAN);
        assertEquals("KR", MseSDKManager.getCountry());
        assertEquals("ja", MseSDKManager.getLanguage());
        // Locale's constructor upper-cases the country, so new Locale("pt", "br") already carries
        // BR.
        restartApplication("", new Locale("pt", "br"));
        assertEquals("BR", MseSDKManager.getCountry());
    }

    @Test
    public void activityStartShowsSplashUntilRemovedAndKeepsOnlyTheFirstActivity() {
        ViewGroup content = content(activity);
        // The splash is the last child of the content area, above ExampleActivity's FrameLayout,
        // and wraps an ImageView that has a drawable.
        FrameLayout splash = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable());
        assertTrue(ShadowLog.getLogsForTag("MseKremlinInfo").size() > 0);

        ExampleActivity second = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // A second activity gets no splash: its content holds only its own FrameLayout.
        assertEquals(1, content(second).getChildCount());

        MseSDKManager.removeSplash();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void firstRunToastOnlyInChinaOnlyOnceAndOnlyForTheOfficialPackage() throws Exception {
        restartApplication("cn", Locale.CHINA);
        setChannel("other-store", "7");
        // Cleared before each build so the library treats the new activity as its first and runs
        // its first-start checks again.
        setStatic("m_activity", null);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // A China SIM and locale with a store channel give no toast and no marker file.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(MseSDKManager.isFileExists("has_first_game"));

        setChannel("-", "-");
        setStatic("m_activity", null);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        assertEquals("\u4e3a\u4e86\u6e38\u620f\u4f53\u9a8c\u987a\u7545\uff0c\u8bf7\u60a8\u5141\u8bb8\u76f8\u5e94\u6743\u9650",
                ShadowToast.getTextOfLatestToast());
        // The official package in China shows the toast and writes has_first_game.
        assertTrue(MseSDKManager.isFileExists("has_first_game"));

        setStatic("m_activity", null);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The marker file now exists, so a third start shows no second toast and the count stays
        // at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void lifeEventsReachListenersUntilRemoved() {
        MseSDKManager.addLifeEventListener(recorder);
        // restart() reaches the listener as restart and then start, which is why start follows
        // restart in the expected list.
        controller.pause().stop().restart().resume();
        activity.onWindowFocusChanged(true);
        controller.newIntent(new Intent("again"));
        MseSDKManager.onActivityResult(5, Activity.RESULT_OK, null);
        MseSDKManager.onUnityStart();
        MseSDKManager.onNativeCall("openShop", "gems");
        // onNativeCall passes the call on through the main looper, so it reaches the listener only
        // after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        app.onTerminate();
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "focus true",
                "newIntent again", "result 5", "unityStart", "native openShop gems", "terminate"), events);

        MseSDKManager.removeLifeEventListener(recorder);
        controller.pause();
        // After removal nothing more is recorded: the pause leaves the count at 11.
        assertEquals(11, events.size());
    }

    @Test
    public void permissionRequestDropsHeldOnesAndOnlyItsOwnCodeResolvesTheCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        MseSDKManager.addLifeEventListener(recorder);
        final List<String> answered = new ArrayList<>();
        ArrayList<String> asked = new ArrayList<>(Arrays.asList(Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE));
        MseSDKManager.requestPermissions(asked, (permissions, grantResults) -> answered.add(Arrays.toString(permissions)));
        // VIBRATE is already granted, so it is removed from the caller's own list, not from a
        // copy.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), asked);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The fixed request code the library asks with; the common ads permissions test answers
        // with the same value.
        assertEquals(41412851, code);

        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(7, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        // A result with another code is not this request's answer, so the callback stays
        // unanswered.
        assertTrue(answered.isEmpty());
        activity.onRequestPermissionsResult(code, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(code, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        // A second result with the right code does not call the callback again, so it answers
        // once.
        assertEquals(Arrays.asList("[android.permission.READ_PHONE_STATE]"), answered);
        // The listener still sees all three results, including the one with code 7.
        assertEquals(3, events.size());

        // Everything held already: answered at once with empty arrays.
        MseSDKManager.requestPermissions(new ArrayList<>(Arrays.asList(Manifest.permission.VIBRATE)),
                (permissions, grantResults) -> answered.add(Arrays.toString(permissions)));
        // With nothing left to ask, the callback runs at once with empty permission and result
        // arrays, which print as [].
        assertEquals("[]", answered.get(1));
    }

    @Test
    public void commonAdsPermissionsTellUnityOnceRequested() {
        assertFalse(MseSDKManager.hasPermission(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With these two granted, the library reports the common ads permissions as held.
        assertTrue(MseSDKManager.hasCommonAdsPermissions());

        MseSDKManager.requestCommonAdsPermissions();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Only location is asked for, because the other two are already granted.
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(unity().contains("PerFrameCallbackerInstance.OnPlatformMessage: OnRequestCommonAdsPermissionsResult"));
        activity.onRequestPermissionsResult(41412851, location, new int[]{PackageManager.PERMISSION_DENIED});
        // Unity is told only when the result arrives, and it is told even when the permission is
        // denied.
        assertTrue(unity().contains("PerFrameCallbackerInstance.OnPlatformMessage: OnRequestCommonAdsPermissionsResult"));
    }

    @Test
    public void toastsShowTheirText() {
        MseSDKManager.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsPermissionToastFollowsLanguageAndTellsChinaFromOtherChinese() {
        // Each row holds the SIM country, the language, the locale country and the expected toast
        // text.
        String[][] cases = {
                {"cn", "zh", "CN", "\u4e3a\u4e86\u5e7f\u544a\u6b63\u5e38\u64ad\u653e\uff0c\u8bf7\u60a8\u5141\u8bb8\u76f8\u5e94\u6743\u9650"},
                {"tw", "zh", "TW", "\u70ba\u4e86\u5ee3\u544a\u6b63\u5e38\uff0c\u8acb\u60a8\u5141\u8a31\u76f8\u61c9\u8a31\u53ef\u6b0a"},
                {"fr", "fr", "FR", "Pour que vos annonces fonctionnent, veuillez autoriser ces autorisations."},
                {"de", "de", "DE", "In order for your ads to work, please allow these permissions."},
        };
        for (String[] c : cases) {
            restartApplication(c[0], new Locale(c[1], c[2]));
            MseSDKManager.showToastForRequestAdsPermissions();
            // The CN and TW rows expect different Chinese texts, and the German row expects the
            // English text.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void installApkHandsTheFileOverThroughTheLibrarysProvider() {
        File apk = new File(app.getFilesDir(), "update.apk");
        MseSDKManager.installApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The files directory maps to the provider path files under the library's authority, the
        // package name plus .mseFileProvider; the file need not exist for the URI to be built.
        assertEquals("content://com.dravolin.mse.mseFileProvider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void filesRoundTripInPrivateAndCommonPaths() {
        MseSDKManager.writeString("save.txt", "line one\nline two", Context.MODE_PRIVATE);
        // readString drops line breaks: the two lines come back joined as line oneline two.
        assertEquals("line oneline two", MseSDKManager.readString("save.txt"));
        assertTrue(new File(app.getFilesDir(), "save.txt").exists());
        // A private write goes to getFilesDir, so the common path, getExternalFilesDir, does not
        // see it.
        assertFalse(MseSDKManager.isFileExists("save.txt", true));

        MseSDKManager.writeString("common.txt", "shared", Context.MODE_PRIVATE, true);
        assertTrue(new File(app.getExternalFilesDir(""), "common.txt").exists());
        assertTrue(MseSDKManager.isFileExists("common.txt", true));
        assertEquals("shared", MseSDKManager.readString("common.txt", true));

        // The zero byte shows that binary content round trips unchanged in both places.
        byte[] bytes = {1, 2, 3, 0, 4};
        assertTrue(MseSDKManager.writeBin("data.bin", bytes, Context.MODE_PRIVATE, false));
        assertArrayEquals(bytes, MseSDKManager.readBin("data.bin", false));
        assertTrue(MseSDKManager.writeBin("data.bin", bytes, Context.MODE_PRIVATE, true));
        assertArrayEquals(bytes, MseSDKManager.readBin("data.bin", true));

        // A missing file reads as an empty string from readString but as null from readBin.
        assertEquals("", MseSDKManager.readString("missing.txt"));
        assertNull(MseSDKManager.readBin("missing.bin", true));
    }

    @Test
    public void deviceInfoComesFromTheDeviceAndPackage() {
        assertEquals(35, MseSDKManager.getApiVersion());
        assertEquals("# Settings that MseSDKManager.getSettingsString() hands to the game; a game ships its own android_settings.txt in its assets.\n",
                MseSDKManager.getSettingsString());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("356938035643809", MseSDKManager.getIMEI());

        // With no signatures the hash is 0; with one signature it equals the Java hashCode of its
        // hex text, here "0a1b2c".
        assertEquals(0, MseSDKManager.getSignHash());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("0a1b2c")};
        assertEquals("0a1b2c".hashCode(), MseSDKManager.getSignHash());
    }

    @Test
    public void channelStringsTakeTheChannelElseTheDefaultAndDashIsEmpty() {
        setChannel("store", "-");
        // A channel name other than empty or - marks the package as not official.
        assertFalse(com.dravolin.mse.channel.MseChannelManager.IsOfficialPackage());
        assertEquals("store", MseSDKManager.getResStringChannel());
        // An id of - reads as empty, and the keystore hash and user args, absent from the
        // meta-data, read as empty too.
        assertEquals("", MseSDKManager.getResStringChannelID());
        assertEquals("", MseSDKManager.getResStringKeyHash());
        assertEquals("", MseSDKManager.getResStringUserArgs());
    }

    @Test
    public void shakeDeviceVibratesByType() {
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Pairs of vibration type and expected milliseconds: 0 gives 10, 1 gives 20, 2 gives 80,
        // and 9, outside those, gives 500.
        int[][] cases = {{0, 10}, {1, 20}, {2, 80}, {9, 500}};
        for (int[] c : cases) {
            MseSDKManager.shakeDevice(c[0]);
            assertEquals(c[1], vibrator.getMilliseconds());
        }
    }

    @Test
    public void shareImageOpensAChooserForTheImage() {
        MseSDKManager.shareImage(new File(app.getExternalFilesDir(""), "shot.png").getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A file under getExternalFilesDir maps to the provider path external_files, and the
        // stream travels inside an ACTION_SEND wrapped in a chooser.
        assertEquals("content://com.dravolin.mse.mseFileProvider/external_files/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameFinishesTheActivityAndEndsTheProcess() {
        MseSDKManager.keepScreenOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // System.exit would end the test run, so this security manager turns the exit into a
        // SecurityException carrying its status. checkPermission is left empty so every other
        // check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MseSDKManager.exitGame();
            throw new AssertionError("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callUnityJoinsMethodAndArgsWithTheDelimiter() {
        MseSDKManager.callUnity("OnAdClosed", "banner");
        MseSDKManager.callUnity("OnPaused", "");
        MseSDKManager.callUnity("OnResumed", null);
        // Each message is the prefix PerFrameCallbackerInstance.OnPlatformMessage: followed by the
        // method name. The delimiter and args are added only when args is non-empty, so empty and
        // null both give the bare method name.
        assertEquals(Arrays.asList("PerFrameCallbackerInstance.OnPlatformMessage: OnAdClosed|3h!c/f2banner",
                "PerFrameCallbackerInstance.OnPlatformMessage: OnPaused",
                "PerFrameCallbackerInstance.OnPlatformMessage: OnResumed"), unity());
    }
}
