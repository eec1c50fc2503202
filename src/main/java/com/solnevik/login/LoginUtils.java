/*
 * Builds a JSON reply and sends it to Unity's PottingMobile object, method loginGame. Success
 * carries Code 200, a fixed message, the login type and the data object. Failure carries Code -1,
 * the given message and the login type, with no Data.
 */
package com.solnevik.login;

import com.solnevik.core.UnityPlayerBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells Unity's PottingMobile object, method loginGame, how a login ended.
 */
public class LoginUtils {
    private static final String LOGIN_GAME = "loginGame";

    public static void getLoginSuccess(JSONObject data, int loginType) {
        JSONObject res = new JSONObject();
        try {
            res.put("Code", 200);
            res.put("Msg", "登录成功");
            res.put("LoginType", loginType);
            res.put("Data", data);
        } catch (JSONException e) {
            // If a put fails, the reply is still sent with the fields added before it.
            e.printStackTrace();
        }
        UnityPlayerBridge.sendMsg("PottingMobile", LOGIN_GAME, res.toString());
    }

    public static void getLoginError(String msg, int loginType) {
        JSONObject res = new JSONObject();
        try {
            res.put("Code", -1);
            res.put("Msg", msg);
            res.put("LoginType", loginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayerBridge.sendMsg("PottingMobile", LOGIN_GAME, res.toString());
    }
}
