package com.dravolin.mse.channel;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The channel the package was built for, read from the application's manifest meta-data
 * (mse_channel_name, mse_channel_id, mse_channel_keystore_hash, mse_channel_user_args).
 * A value that is absent reads as "", so that callers fall back to their defaults.
 */
public class MseChannelManager {
    private static final String TAG = "MseChannelManager";
    private static String m_channelName = "";
    private static String m_channelID = "";
    private static String m_channelKeystoreHash = "";
    private static String m_channelUserArgs = "";

    public static void InitInApplication(Application app) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        m_channelName = readMetaData(metaData, "mse_channel_name");
        m_channelID = readMetaData(metaData, "mse_channel_id");
        m_channelKeystoreHash = readMetaData(metaData, "mse_channel_keystore_hash");
        m_channelUserArgs = readMetaData(metaData, "mse_channel_user_args");
    }

    public static void InitInActivity(Activity activity) {
        // No channel SDK to start: the channel this package runs as is only logged.
        Log.i(TAG, "channel name=" + m_channelName + " id=" + m_channelID + " official=" + IsOfficialPackage());
    }

    public static boolean IsOfficialPackage() {
        return m_channelName.isEmpty() || m_channelName.equals("-");
    }

    public static String GetChannelName() {
        return m_channelName;
    }

    public static String GetChannelID() {
        return m_channelID;
    }

    public static String GetChannelKeystoreHash() {
        return m_channelKeystoreHash;
    }

    public static String GetChannelUserArgs() {
        return m_channelUserArgs;
    }

    private static String readMetaData(Bundle metaData, String name) {
        // getString gives null for a number, so any value is read as its text.
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? "" : value.toString();
    }
}
