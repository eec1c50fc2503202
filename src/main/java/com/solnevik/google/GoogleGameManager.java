/*
 * Signs a player in to Google Play Games, either through the sign-in screen or silently, and
 * reports the account to LoginUtils. It then reads and writes saved games and leaderboard data for
 * that account, and sends each outcome to Unity through UnityPlayerBridge and to the optional
 * NetCallBack listeners. The single shared instance holds the current Activity, the sign-in
 * client, the signed-in account and the snapshots client; the login paths fill these, and the
 * snapshot and leaderboard methods report "not signed in" or return early until onConnected has
 * run. Saves and loads open a slot through waitForClosedAndOpen and then
 * processOpenDataOrConflict; a conflict is resolved in the background and replayed into
 * onActivityResult under the load or save request code, which runs the operation again on the
 * winning snapshot. The host activity must forward its results to onActivityResult for sign-in and
 * the snapshot pickers to take effect.
 */
package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.solnevik.callbcak.NetCallBack;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.login.LoginUtils;
import com.solnevik.statistics.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static and instance fields, but because getInstance hands out one object, both act
 * together as the session state of the process.
 */
public class GoogleGameManager {
    private static final String TAG = "GoogleGameManager";

    /**
     * Method names passed as the second argument of UnityPlayerBridge.sendMsg, so the Unity side
     * can tell load, save and sign-out replies apart.
     */
    private static final String LOAD_GAME="loadGame";

    private static final String SAVE_GAME="saveGame";

    private static final String SIGN_OUT="signOut";

    private static final String LOGIN_GAME="loginGame";

    /**
     * When onActivityResult receives this value as requestCode, it reports a login timeout error
     * instead of reading a sign-in result.
     */
    public static final int TIME_OUT=9999;

    /**
     * Request code for the sign-in intent started by loginGame; its branch in onActivityResult
     * cancels the timeout timer and parses the returned account.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Request code for the picker opened by showSnapshots; the result either names an existing
     * slot to load or asks for a new one.
     */
    private static final int RC_LIST_SAVED_GAMES = 9002;

    /**
     * Handled in onActivityResult by loading the slot whose metadata comes back under the
     * "snapshotmeta" extra.
     */
    private static final int RC_SELECT_SNAPSHOT = 9003;

    /**
     * Passed into processOpenDataOrConflict during a save, so that the replay after conflict
     * resolution lands in the save branch of onActivityResult.
     */
    private static final int RC_SAVE_SNAPSHOT = 9004;

    /**
     * The load counterpart of RC_SAVE_SNAPSHOT: a resolved conflict replays into the load branch
     * and reads the snapshot again.
     */
    private static final int RC_LOAD_SNAPSHOT = 9005;

    /**
     * Request code used by showSavedGamesUI when it starts the save picker.
     */
    private static final int RC_SAVED_GAMES = 9009;


    /**
     * Limits the chained resolves in processSnapshotOpenResult, and is the default for the
     * "retrycount" extra when an intent lacks it.
     */
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 20;

    /**
     * Written by loginSilently and read later in the silent sign-in failure listener, which uses
     * it to decide whether to fall back to the interactive screen.
     */
    private static int  loginType;
    /**
     * Seconds before the sign-in screen is closed by loginGame's timer; zero or less starts no
     * timer.
     */
    private static int  timeoutSeconds;

    /**
     * Whether the next client built should also request email and profile; loginConfig sets it.
     */
    private static boolean userInfo;

    /**
     * The userInfo value the current mGoogleSignInClient was built with; when the two differ, the
     * next login builds a fresh client.
     */
    private boolean lastNeedUserInfo;

    /**
     * Countdown started by loginGame; the RC_SIGN_IN result cancels it.
     */
    private CountDownTimer mLoginTimer;

    private GoogleSignInClient mGoogleSignInClient;

    private static GoogleGameManager instance;

    /**
     * Static and null until onAccountChanged runs; onDisconnected clears it, and saveSnapshot and
     * loadFromSnapshot treat null as "not signed in".
     */
    private static SnapshotsClient mSnapshotsClient;

    /**
     * Unique slot name used whenever waitForClosedAndOpen gets no usable metadata; saveGame,
     * loadGame and the picker results overwrite it.
     */
    private String currentSaveName = "snapshotTemp";

    /**
     * The Activity most recently passed to a public entry point; it supplies clients, string
     * resources and startActivityForResult, including inside async callbacks that run later.
     */
    private Activity context;

    /**
     * Last payload handed to saveSnapshot, kept so a save replayed after a conflict, or a new slot
     * chosen in the picker, can write it again.
     */
    private byte[]  data;

    /**
     * Optional listeners that are null-checked before use; they get the same outcomes that are
     * sent to Unity.
     */
    private NetCallBack mSaveCallBack;
    private NetCallBack mLoadCallBack;


    public void setLoadCallBack(NetCallBack loadCallBack) {
        mLoadCallBack = loadCallBack;
    }

    public void setSaveCallBack(NetCallBack saveCallBack) {
        mSaveCallBack = saveCallBack;
    }

    /**
     * Static account set by onConnected; all leaderboard methods require it to be non-null.
     */
    static GoogleSignInAccount mSignedInAccount;

    private GoogleGameManager(){

    }

    /**
     * The lock is taken on every call, so concurrent first calls still create a single instance.
     */
    public static GoogleGameManager getInstance() {

        synchronized (GoogleGameManager.class){
            if (instance==null){
                instance=new GoogleGameManager();
            }
            return  instance;
        }
    }


    /**
     * Does nothing if no client has been built yet. The listener is tied to the activity, so it is
     * dropped if that activity stops before sign-out completes.
     */
    public void signOut(Activity activity) {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    LogUtils.d("singOut--");
                    // Removes the account id stored under key TAG, so a later loginSilently with
                    // type 2 goes straight to the interactive screen.
                    SPUtils.getInstance().remove(TAG);
                    UnityPlayerBridge.sendMsg("PottingMobile", SIGN_OUT,"onComplete");
                }
            });

        }
    }

    /**
     * Fire-and-forget: the returned task is not observed, and the stored account id and cached
     * account stay as they are.
     */
    public void revokeAccess() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.revokeAccess();
        }
    }



    /**
     * 登录
     */
    public void loginGame(Activity activity){
       // Keeps the activity for later callbacks, builds the sign-in client if needed, starts the
       // sign-in screen and, when a timeout is configured, arms a timer that closes it.
       context=activity;
       // With userInfo set, the options add email and profile on top of the games sign-in and
       // app-folder Drive scope; otherwise only the latter two are requested.
       if (mGoogleSignInClient==null||lastNeedUserInfo!=userInfo){
           lastNeedUserInfo=userInfo;
           if (userInfo){
               mGoogleSignInClient = GoogleSignIn.getClient(activity,
                       new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                               .requestScopes(Drive.SCOPE_APPFOLDER)
                               .requestEmail()
                               .requestProfile()
                               .build());
           }
           else {
               mGoogleSignInClient = GoogleSignIn.getClient(activity,
                       new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                               .requestScopes(Drive.SCOPE_APPFOLDER)
                               .build());
           }
       }
       // The outcome arrives in onActivityResult under RC_SIGN_IN, which only works if the host
       // activity forwards its results there.
       activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        // A timeout of 30 seconds gives a 30000 ms countdown with 1 s ticks. The product
        // uses int arithmetic, so values above 2147483 overflow.
        if (timeoutSeconds>0){
            mLoginTimer=new CountDownTimer(timeoutSeconds*1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    try {
                        LogUtils.d(TAG, "倒计时结束");
                        // Closes the sign-in activity when the countdown ends first.
                        // onActivityResult cancels mLoginTimer when RC_SIGN_IN returns, so a timely result
                        // stops this from firing.
                        GoogleGameActivity.finishActivity(activity,GoogleGameManager.this);
                    }
                    catch (Exception e){

                    }

                }
            }.start();

        }
    }

    /**
     * Only stores the values; they apply on the next loginGame or loginSilently. For example,
     * loginConfig(30, true) followed by loginGame starts a 30000 ms timer and rebuilds the client
     * to request email and profile.
     */
    public void loginConfig(int sec,boolean needUserInfo){
        userInfo=needUserInfo;
        timeoutSeconds=sec;

    }



    /**
     * Uses type 0: try silently first, and show the sign-in screen only when the failure is
     * SIGN_IN_REQUIRED.
     */
    public void loginSilently(Activity activity) {
        loginSilently(activity,0);
    }




    /**
     *
     * @param activity
     * @param loginType 0 默认  1 显示登录 2 本地存储是否登录状态，未登录去显示登录；登录过静默登录  3 静默登录  4 先静默登录，失败去显示登录
     */
    public void loginSilently(Activity activity,int loginType) {
        // Stored statically because the failure listener reads it after this method has returned.
        GoogleGameManager.loginType=loginType;
        context=activity;
        // Type 1 skips silent sign-in and opens the interactive screen through GoogleGameActivity.
        if (loginType == 1) {
            LogUtils.d(TAG, "loginType=1: 显示登录");
            GoogleGameActivity.loginGame(activity, this);
            return;
        }
        else if (loginType == 2) {
            LogUtils.d(TAG, "loginType=2: 本地存储是否登录状态，未登录去显示登录；登录过静默登录");
            // Reads the id that onConnected stored. An empty value, from never signing in or from
            // signOut, sends the user to the interactive screen; otherwise execution falls through
            // to silent sign-in.
            String accountId=SPUtils.getInstance().getString(TAG,"");
            if (TextUtils.isEmpty(accountId)) {
                GoogleGameActivity.loginGame(activity, this);
                return;
            }
        }
        else if (loginType == 3 ) {
            LogUtils.d(TAG, "loginType=3: 静默登录");
        }
        else if(loginType == 4){
            LogUtils.d(TAG, "loginType=4: 先静默登录，失败去显示登录");
        }
        else if(loginType==0){
            LogUtils.d(TAG, "loginType=0: 先静默登录，登录失效去显示登录");
        }

        // Same rebuild rule as loginGame: there is no client yet, or the userInfo flag changed
        // since the last build.
        if (mGoogleSignInClient == null ||lastNeedUserInfo!=userInfo) {
               lastNeedUserInfo=userInfo;
            if (userInfo){
                mGoogleSignInClient = GoogleSignIn.getClient(activity,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                .requestScopes(Drive.SCOPE_APPFOLDER)
                                .requestEmail()
                                .requestProfile()
                                .build());
            }
            else {
                mGoogleSignInClient = GoogleSignIn.getClient(activity,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                .requestScopes(Drive.SCOPE_APPFOLDER)
                                .build());
            }
        }

        // Both listeners run on failure: the complete listener calls onDisconnected first, then
        // the failure listener may still connect using the cached account.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {

                if (task.isSuccessful()) {
                    LogUtils.d(TAG, "signInSilently(): success");
                    onConnected(task.getResult());
                } else {
                    LogUtils.e(TAG, "signInSilently(): failure", task.getException());
                    onDisconnected();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The cached last signed-in account counts as a connection even though the silent
                // attempt failed.
                GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                if (signInAccount != null) {
                    onConnected(signInAccount);
                } else {
                    LogUtils.e(TAG, e.getMessage());
                    // Outcome for each type: 0 opens the screen only for SIGN_IN_REQUIRED, 4 opens
                    // it for any failure, and the rest (3, 2 with a stored id, or 0 with another
                    // code) report a login error to LoginUtils.
                    int code=((ApiException) e).getStatusCode();
                    if (code==CommonStatusCodes.SIGN_IN_REQUIRED&&GoogleGameManager.loginType==0){
                        GoogleGameActivity.loginGame(activity,GoogleGameManager.this);

                    }
                    else if (GoogleGameManager.loginType==4){

                        GoogleGameActivity.loginGame(activity,GoogleGameManager.this);

                    }
                    else {
                        LoginUtils.getLoginError("GoogleGame登录获取用户信息失败" + e.getMessage(), 2);

                    }
                }

            }
        });

    }


    /**
     * 保存游戏
     * @param typeName
     * @param data
     */
    public void saveGame(Activity activity,String typeName,String data){
        // The string is turned into bytes with the platform default charset. The null metadata
        // makes waitForClosedAndOpen open the slot by currentSaveName.
        context=activity;
        currentSaveName=typeName;
        saveSnapshot(null,data.getBytes());
    }


    /**
     * 加载游戏存档
     * @param typeName
     */
    public void loadGame(Activity activity,String typeName){
        // Null metadata opens the slot named typeName; the result goes to Unity and to
        // mLoadCallBack.
        context=activity;
        currentSaveName=typeName;
        loadFromSnapshot(null);
    }



    /**
     * 排行榜指定榜单
     * @param boardName
     * @param timeSpan
     */
    public void  loadLeaderBoard(String boardName,int timeSpan){
        // Same query without a listener; the result reaches Unity only.
        loadLeaderBoard(boardName,timeSpan,null);
    }

    /**
     * 排行榜指定榜单
     * @param boardName
     * @param timeSpan
     */
    public void  loadLeaderBoard(String boardName,int timeSpan,NetCallBack netCallBack){
        // Without an activity or a signed-in account, the callback gets "null" and Unity receives
        // nothing.
        if (context==null||mSignedInAccount==null){
            if(netCallBack!=null){
                netCallBack.failed("null");
            }
           return;
        }
        // Values outside 0–2 become 2, the all-time span in Play Games time-span constants; for
        // example, 5 becomes 2.
        if (timeSpan!=0&&timeSpan!=1&&timeSpan!=2){
            timeSpan=2;
        }
        // Asks for the current player's score on the board, using collection 0 for the chosen time
        // span.
        Games.getLeaderboardsClient(context, mSignedInAccount)
                .loadCurrentPlayerLeaderboardScore(boardName, timeSpan, 0)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                        try {
                            // getResult throws on a failed task; the outer catch absorbs that
                            // while the failure listener sends Unity its empty reply.
                            if (task.getResult()!=null){
                                LeaderboardScore score=task.getResult().get();
                                // A null score (no score on this board yet) sends an empty message
                                // to Unity and "null" to the callback's failed.
                                if (score!=null){
                                    // The JSON sent to Unity and to success carries display rank
                                    // and score, numeric rank, raw score, holder name and icon
                                    // URL.
                                    JSONObject jsonObject=new JSONObject();
                                    try {
                                        jsonObject.put("DisplayRank",score.getDisplayRank());
                                        jsonObject.put("DisplayScore",score.getDisplayScore());
                                        jsonObject.put("Rank",score.getRank());
                                        jsonObject.put("RawScore",score.getRawScore());
                                        jsonObject.put("DisplayName",score.getScoreHolderDisplayName());
                                        jsonObject.put("IconImageUrl",score.getScoreHolderIconImageUrl());
                                        LogUtils.d("PlayerLeaderboardScore",jsonObject.toString());
                                        UnityPlayerBridge.sendMsg("PottingMobile","PlayerLeaderboardScore",jsonObject.toString());
                                        if (netCallBack!=null){
                                            netCallBack.success(jsonObject.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        UnityPlayerBridge.sendMsg("PottingMobile","PlayerLeaderboardScore","");
                                        if (netCallBack!=null){
                                            netCallBack.failed(jsonObject.toString());
                                        }
                                    }

                                }
                                else {
                                    UnityPlayerBridge.sendMsg("PottingMobile","PlayerLeaderboardScore","");
                                    if (netCallBack!=null){
                                        netCallBack.failed("null");
                                    }
                                }
                            }
                            else {
                                // A null result sends an empty message to Unity, but the callback
                                // is not called on this path.
                                UnityPlayerBridge.sendMsg("PottingMobile","PlayerLeaderboardScore","");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Unity gets an empty reply; the callback is not called from here.
                        UnityPlayerBridge.sendMsg("PottingMobile","PlayerLeaderboardScore","");
                        handleException(e, "");
                    }
                });
    }

    /**
     * 展示排行榜
     */
    public void showLeaderBoard(){
        // Returns silently when not signed in. Result code 1001 has no branch in onActivityResult,
        // so closing this screen triggers nothing here.
        if (context==null||mSignedInAccount==null){
            return;
        }
        Games.getLeaderboardsClient(context, mSignedInAccount)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, 1001);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, context.getString(R.string.leaderboards_exception));
                    }
                });

    }

    /**
     * 展示排行榜
     */
    public void showLeaderBoard(String boardName,int timeSpan){
        if (context==null||mSignedInAccount==null){
            return;
        }
        // Same range rule as loadLeaderBoard: anything other than 0, 1 or 2 becomes 2.
        if (timeSpan!=0&&timeSpan!=1&&timeSpan!=2){
            timeSpan=2;
        }
        Games.getLeaderboardsClient(context, mSignedInAccount)
                .getLeaderboardIntent(boardName,timeSpan,0)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, 1001);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, context.getString(R.string.leaderboards_exception));
                    }
                });

    }

    /**
     * 提交积分
     * @param boardName
     * @param score
     */
    public void submitLeaderBoardScore(String boardName,long score){
        // Fire-and-forget submit with no result listener; skipped when not signed in.
        if (context==null||mSignedInAccount==null){
            return;
        }
        Games.getLeaderboardsClient(context, mSignedInAccount).submitScore(boardName,score);
    }

    /**
     * 断开
     */
    private  void onDisconnected() {
        // Only the snapshots client is cleared, so saves and loads reply with Code -2, while
        // mSignedInAccount is kept and leaderboard calls still proceed.
        LogUtils.d(TAG, "onDisconnected()");
        mSnapshotsClient = null;
    }


    // 登录
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Builds id/name/email/picture JSON from the account, stores the id under key TAG for
        // loginType 2, and reports success to LoginUtils; then it updates the cached account and
        // snapshots client.
        LogUtils.d(TAG, "onConnected(): connected to Google APIs");
        if (googleSignInAccount!=null) {
            GamesClient client = Games.getGamesClient(context, googleSignInAccount);
            // Popups are attached to the stored activity's window, so context must be set before
            // this runs.
            client.setViewForPopups(context.getWindow().getDecorView());
            LogUtils.d(TAG,googleSignInAccount.getEmail()+googleSignInAccount.getDisplayName()
                    +googleSignInAccount.getId()+googleSignInAccount.getPhotoUrl());
            String accountId=googleSignInAccount.getId();
            final JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("id",accountId);
                jsonObject.put("name",googleSignInAccount.getDisplayName());
                jsonObject.put("email",googleSignInAccount.getEmail());
                jsonObject.put("picture",googleSignInAccount.getPhotoUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.e("Games","getPlayersClient");

            // With no id on the account, the player id from the Players client replaces it, and
            // success is reported only after that async call returns.
            if (TextUtils.isEmpty(accountId)){
                Games.getPlayersClient(context, googleSignInAccount).getCurrentPlayerId()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (task.isSuccessful()) {
                                    LogUtils.d(TAG,"playerId--"+task.getResult());
                                    try {
                                        jsonObject.put("id",task.getResult());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    SPUtils.getInstance().put(TAG, task.getResult());
                                    LoginUtils.getLoginSuccess(jsonObject,2);

                                }

                                else {
                                    LoginUtils.getLoginError("GoogleGame登录获取用户信息失败,请登出后重新登录", 2);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LogUtils.e(TAG,e.getMessage());
                                LoginUtils.getLoginError("GoogleGame登录获取用户信息失败,请登出后重新登录", 2);
                            }
                });

            }
            else {
                // Storing the id lets a later loginType 2 try silent sign-in instead of the
                // screen.
                SPUtils.getInstance().put(TAG, accountId);
                LoginUtils.getLoginSuccess(jsonObject,2);
            }

        }

        else {
            LoginUtils.getLoginError("GoogleGame登录获取用户信息失败", 2);
        }

        // The comparison is by reference, so a fresh account object from a new sign-in rebuilds
        // the snapshots client even for the same user.
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);

        }

    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        // Binds the snapshots client to the stored activity and this account; saves and loads use
        // it from here on.
        mSnapshotsClient = Games.getSnapshotsClient(context, googleSignInAccount);
    }


    /**
     * Opens the picker with up to five slots; the choice returns to onActivityResult under
     * RC_LIST_SAVED_GAMES.
     */
    public void showSnapshots(String displayName, boolean allowAddButton, boolean allowDelete) {
        int defaultCount=5;
        SnapshotCoordinator.getInstance()
                .getSelectSnapshotIntent(mSnapshotsClient, displayName, allowAddButton, allowDelete,
                        defaultCount)
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        if (task.isSuccessful()) {
                            context.startActivityForResult(task.getResult(), RC_LIST_SAVED_GAMES);
                        } else {
                            handleException(task.getException(), context.getString(
                                    R.string.show_snapshots_error));
                        }
                    }
                });
    }


    /**
     *  登录返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before the sign-in branch and needs no intent data; it only reports the timeout
        // error.
        if (requestCode==TIME_OUT){
            LoginUtils.getLoginError("GoogleGame登录获取用户信息超时", 2);
        }
        else if (requestCode == RC_SIGN_IN) {
            if (mLoginTimer!=null){
                mLoginTimer.cancel();
            }
            // getResult(ApiException.class) throws ApiException when sign-in was cancelled or
            // failed, which the catch below turns into a login error.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
                if (context!=null) {
                    // context is the activity last stored by loginGame or loginSilently, so both
                    // success and failure close it.
                    context.finish();
                }
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message != null && !message.isEmpty()) {
                    LogUtils.e(message);
                } else {
                    LogUtils.e("There was an issue with sign in. Please try again later");
                }
                onDisconnected();
                LoginUtils.getLoginError("GoogleGame登录获取用户信息失败" + message, 2);
                if (context!=null) {
                    context.finish();
                }
            }

        }
        else if (requestCode == RC_LIST_SAVED_GAMES) {
            // The resultCode is not checked here; only the extras decide between loading an
            // existing slot and creating a new one.
            if (data != null) {
                if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {

                    SnapshotMetadata snapshotMetadata =data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                    currentSaveName = snapshotMetadata.getUniqueName();

                    loadFromSnapshot(snapshotMetadata);
                } else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {

                    // A new slot gets a unique name from the current time in milliseconds and is
                    // written with the last saved payload, when this session has saved one.
                    currentSaveName = "snapshotTemp-" + Long.toString(System.currentTimeMillis());
                    if (this.data != null) {
                        saveSnapshot(null,this.data);
                    }

                }
            }
        }
        else if (requestCode == RC_SELECT_SNAPSHOT) {
            LogUtils.d(TAG,"Selected a snapshot!");
            if (resultCode == Activity.RESULT_OK) {

                // Expects the metadata under the same "snapshotmeta" key that the conflict replay
                // intents use.
                if (data != null && data.hasExtra("snapshotmeta")) {
                    SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
                    currentSaveName=snapshotMetadata.getUniqueName();
                    LogUtils.d(TAG,"ok - loading " + currentSaveName);
                    loadFromSnapshot(snapshotMetadata);
                } else {

                    LogUtils.w(TAG,"Expected snapshot metadata but found none.");
                }
            }

        }
        else if (requestCode == RC_LOAD_SNAPSHOT) {
            LogUtils.d(TAG, "Loading a snapshot resultCode = " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Reached both by internal replays and by a selection made in
                    // SelectSnapshotActivity. When retrycount is missing it defaults to
                    // MAX_SNAPSHOT_RESOLVE_RETRIES.
                    if (data.hasExtra("snapshotmeta")) {
                        String conflictid = data.getStringExtra("conflictId");
                        int retrycount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                        SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
                        // Replay intents from processOpenDataOrConflict and
                        // resolveSnapshotConflict carry no conflictId, so they reload the slot
                        // directly.
                        if (conflictid == null) {
                            loadFromSnapshot(snapshotMetadata);
                        } else {

                            LogUtils.d(TAG, "resolving " + snapshotMetadata);
                            resolveSnapshotConflict(requestCode,conflictid, retrycount, snapshotMetadata);
                        }
                    }
                }
            }
        }

        else if (requestCode == RC_SAVE_SNAPSHOT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("snapshotmeta")) {
                        String conflictid = data.getStringExtra("conflictId");
                        int retrycount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                        SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
                        if (conflictid == null) {
                            // Writes the last stored payload into the slot named by the returned
                            // metadata.
                            saveSnapshot(snapshotMetadata, this.data);
                        } else {
                            LogUtils.d(TAG, "resolving " + snapshotMetadata);
                            resolveSnapshotConflict(requestCode,conflictid, retrycount, snapshotMetadata);
                        }
                    }
                }
            }
        }

    }


    /**
     * Uses the cached last signed-in account rather than mSignedInAccount. The picker allows
     * adding and deleting and shows up to five saves.
     */
    private void showSavedGamesUI() {
        Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getSelectSnapshotIntent("See My Saves", true, true,
                        5)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        context.startActivityForResult(intent, RC_SAVED_GAMES);
                    }
                });
    }

    /**
     * 开启存档
     * @param snapshotMetadata
     * @param bytes
     */
    void saveSnapshot(SnapshotMetadata snapshotMetadata, byte[] bytes) {
        // Stored before the sign-in check, so the payload is still there for a later replay or
        // new-slot save.
        data=bytes;

        // Not signed in: Unity gets Code -2, the callback fails, and the details are logged.
        if (mSnapshotsClient == null) {
            UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":-2,\"Msg\":\"google game未登录\"}");
            if(mSaveCallBack!=null){
                mSaveCallBack.failed("google game未登录");
            }
            handleException(new NullPointerException(), context.getString(R.string.write_snapshot_error));
            return;
        }

        // Opens by the metadata's unique name when there is one, otherwise by currentSaveName.
        waitForClosedAndOpen(snapshotMetadata)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        SnapshotsClient.DataOrConflict<Snapshot> openSnapshotTaskResult;
                        try {
                            // getResult throws if opening failed, so this reports Code -1 to Unity
                            // and the callback.
                            openSnapshotTaskResult = task.getResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":-1,\"Msg\":\"存档失败\"}");
                            if(mSaveCallBack!=null){
                                mSaveCallBack.failed(task.getException().toString());
                            }
                            handleException(task.getException(), context.getString(R.string.write_snapshot_error));
                            return;
                        }

                        // Null means a conflict was hit. Its resolution runs on its own and then
                        // saves again, which reports the result to Unity and the callback.
                        Snapshot openSnapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, openSnapshotTaskResult, 0);

                        if (openSnapshot == null) {
                            return;
                        }

                        LogUtils.d(TAG, "Writing data to snapshot: " + openSnapshot.getMetadata().getUniqueName());
                        // writeSnapshot commits and closes the snapshot; success reports Code 200
                        // and failure reports Code -1.
                        writeSnapshot(openSnapshot,bytes)
                                .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                        if (task.isSuccessful()) {
                                            LogUtils.i(TAG, "Snapshot saved!");
                                            UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":200,\"Msg\":\"存档成功\"}");
                                            if(mSaveCallBack!=null){
                                                mSaveCallBack.success("存档成功");
                                            }
                                        } else {
                                            UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":-1,\"Msg\":\"存档失败\"}");
                                            if(mSaveCallBack!=null){
                                                mSaveCallBack.failed(task.getException().toString());
                                            }
                                            handleException(task.getException(), context.getString(
                                                    R.string.write_snapshot_error));
                                        }
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":-1,\"Msg\":\"存档失败\"}");
                if(mSaveCallBack!=null){
                    mSaveCallBack.failed(e.toString());
                }
                handleException(e, context.getString(R.string.write_snapshot_error));
            }
        });

    }

    /**
     * Returns the open snapshot only when there is no conflict. On a conflict it starts resolution
     * in the background and returns null right away, so callers must treat null as "no snapshot to
     * use now". Once resolved, the winning snapshot is closed and onActivityResult is replayed
     * with its metadata under requestCode, so the load or save runs again on it; if resolution
     * fails, the load or save is reported as failed.
     */
    Snapshot processOpenDataOrConflict(int requestCode,
                                       SnapshotsClient.DataOrConflict<Snapshot> result,
                                       int retryCount) {

        // Counted up before being passed on. From a start of 0 the first resolve sees 1, the
        // continuation recurses while the count is below 20, and it throws once the count reaches
        // 20.
        retryCount++;

        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            return result.getData();
        }

        // There was a conflict.  Try resolving it.
        LogUtils.i(TAG, "Open resulted in a conflict!");
        // Resolution runs asynchronously, and this method returns null below before it finishes.
        processSnapshotOpenResult(result,retryCount).addOnCompleteListener(new OnCompleteListener<Snapshot>() {
            @Override
            public void onComplete(@NonNull Task<Snapshot> task) {

                try{
                    // getResult throws when resolution failed; the catch then reports a load or
                    // save failure according to requestCode.
                    if (task!=null&&task.getResult()!=null){
                        // The winner is discarded and closed here because the replay reopens it by
                        // metadata through waitForClosedAndOpen.
                        SnapshotCoordinator.getInstance().discardAndClose(
                                mSnapshotsClient,task.getResult())
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        handleException(e, "There was a problem discarding "
                                                + "the snapshot!");
                                        LogUtils.e(TAG, "There was a problem discarding the snapshot!"+e.getMessage());

                                    }
                                });
                        // The blank action matters less than the extras: the intent carries only
                        // "snapshotmeta", so onActivityResult takes the no-conflict path and runs
                        // the load or save again.
                        Intent intent = new Intent("");
                        intent.putExtra("snapshotmeta", task.getResult().getMetadata().freeze());
                        onActivityResult(requestCode,Activity.RESULT_OK,intent );
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    LogUtils.e(TAG, "The conflict that was being resolved doesn't exist");
                    // Any requestCode other than RC_LOAD_SNAPSHOT is reported as a save failure.
                    if (requestCode == RC_LOAD_SNAPSHOT) {
                        UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,"{\"Code\":-1,\"Data\":\"拉取存档失败\"}");
                        if(mLoadCallBack!=null){
                            mLoadCallBack.failed(e.getMessage());
                        }
                    } else {
                        UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,"{\"Code\":-1,\"Msg\":\"存档失败\"}");
                        if(mSaveCallBack!=null){
                            mSaveCallBack.failed(e.toString());
                        }
                    }
                }


            }
        });
        return null;
    }


    private Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result,
                                                     final int retryCount) {
        // With no conflict, the data is wrapped in an already-completed task so callers can chain
        // it the same way.
        if (!result.isConflict()) {
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(result.getData());
            return source.getTask();
        }

        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        final Snapshot snapshot = conflict.getSnapshot();
        final Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        SnapshotMetadata snapshotMetadata = snapshot.getMetadata();

        SnapshotMetadata conflictMetadata = conflictSnapshot.getMetadata();

        // The snapshot with the later last-modified timestamp wins, and a tie keeps the opened
        // one. For example, 1000 against a conflicting 2000 picks the conflicting snapshot.
        Snapshot resolvedSnapshot = snapshot;

        if (snapshotMetadata.getLastModifiedTimestamp() < conflictMetadata.getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshot;
        }
        // Uses a client built from the cached last signed-in account. resolveConflict can return
        // yet another conflict, so its result goes back through this method.
        return Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        LogUtils.e(TAG,"存档冲突--resolve snapshot conflicts");
                        if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                            return processSnapshotOpenResult(task.getResult(), retryCount + 1);
                        } else {
                            throw new Exception("Could not resolve snapshot conflicts");
                        }
                    }
                });
    }

    /**
     * Freezes each metadata so it can be parcelled, then starts SelectSnapshotActivity with the
     * list, conflictId and retry count. The choice returns under requestCode and takes the
     * conflictId branch of onActivityResult.
     */
    private void selectSnapshotItem(int requestCode, ArrayList<Snapshot> snapshots, String conflictId,
                                    int retryCount) {

        ArrayList<SnapshotMetadata> metadataList = new ArrayList<>(snapshots.size());
        for (Snapshot snapshot : snapshots) {
            metadataList.add(snapshot.getMetadata().freeze());
        }

        Intent intent = new Intent(context, SelectSnapshotActivity.class);
        intent.putParcelableArrayListExtra("snapshotmetaList", metadataList);
        intent.putExtra("conflictId", conflictId);
        intent.putExtra("retrycount", retryCount);

        LogUtils.d(TAG, "Starting activity to select snapshot");

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Replaces the contents with data, sets a description stamped with the current time, and
     * commits and closes through the coordinator; the task yields the committed metadata.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot,
                                                 byte[] data) {
        snapshot.getSnapshotContents().writeBytes(data);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot,
                metadataChange);
    }

    /**
     * Reopens the slot named by metadata, resolves conflictId with its contents, and passes the
     * outcome to processOpenDataOrConflict with the carried retry count.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(final int requestCode, final String conflictId,
                                                                                   final int retryCount, SnapshotMetadata metadata) {
        LogUtils.i(TAG, "Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);

        return waitForClosedAndOpen(metadata)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                        Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {

                        return SnapshotCoordinator.getInstance().resolveConflict(mSnapshotsClient,
                                conflictId, task.getResult().getData())
                                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                        // Failure is only logged here; neither Unity nor the
                                        // callbacks hear of it.
                                        if (!task.isSuccessful()) {
                                            handleException(task.getException(), "There was a problem opening a file for resolving the conflict!");
                                            return;
                                        } else {
                                            Snapshot snapshot = processOpenDataOrConflict(requestCode,
                                                    task.getResult(),
                                                    retryCount);
                                            LogUtils.d(TAG, "resolved snapshot conflict - snapshot is " + snapshot);
                                            // A null result means another conflict was found, and
                                            // its own background resolution will replay later.
                                            if (snapshot != null) {
                                                Intent intent = new Intent("");
                                                intent.putExtra("snapshotmeta", snapshot.getMetadata().freeze());
                                                onActivityResult(requestCode,Activity.RESULT_OK,intent );
                                            }

                                        }
                                    }
                                });


                    }
                });
    }

    /**
     * Reads a slot and sends its text to Unity as {"Code":200,"Data":...} and to mLoadCallBack, or
     * reports Code -2 when not signed in and Code -1 on errors.
     */
    void loadFromSnapshot(SnapshotMetadata snapshotMetadata) {

        if (mSnapshotsClient == null) {
            UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,"{\"Code\":-2,\"Msg\":\"google game未登录\"}");
            if(mLoadCallBack!=null){
                mLoadCallBack.failed("google game未登录");
            }
            handleException(new NullPointerException(), context.getString(R.string.write_snapshot_error));
            return;
        }


        // Failure to open goes to the failure listener below; success may still be a conflict,
        // which processOpenDataOrConflict handles.
        waitForClosedAndOpen(snapshotMetadata)
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                        Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);

                        // processOpenDataOrConflict returns null for a conflict. Its resolution
                        // then loads again, or reports the load as failed, to Unity and the callback.
                        if (snapshot == null) {
                            LogUtils.w(TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                        } else {
                            try {
                                // The bytes are decoded with the platform default charset; a slot
                                // holding "abc" gives {"Code":200,"Data":"abc"} to Unity and "abc"
                                // to the callback.
                                byte[] bytes = snapshot.getSnapshotContents().readFully();
                                String data = new String(bytes);
                                JSONObject res = new JSONObject();
                                res.put("Code",200);
                                res.put("Data",data);
                                UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,res.toString());
                                if(mLoadCallBack!=null){
                                    mLoadCallBack.success(data);
                                }
                                LogUtils.i(TAG,"Snapshot loaded:"+res.toString());
                            } catch (IOException | JSONException e) {
                                LogUtils.e(TAG, "Error while reading snapshot contents: "  + e.getMessage());
                                UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,"{\"Code\":-1,\"Data\":\"拉取存档失败\"}");
                                if(mLoadCallBack!=null){
                                    mLoadCallBack.failed(e.getMessage());
                                }
                            }
                            // discardAndClose the snapshot now that it's no longer needed.
                            SnapshotCoordinator.getInstance().discardAndClose(
                                    mSnapshotsClient, snapshot)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            handleException(e, "There was a problem discarding the snapshot!");
                                            LogUtils.e(TAG, "There was a problem discarding the snapshot!"+e.getMessage());
                                        }
                                    });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // An open failure reaches Unity as Code -1 with the failure text in Data.
                LogUtils.e(TAG, "Error while reading snapshot contents: "  + e.getMessage());
                UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,"{\"Code\":-1,\"Data\":\"拉取存档失败\"}");
                if(mLoadCallBack!=null){
                    mLoadCallBack.failed(e.getMessage());
                }
            }
        });

    }

    /**
     * Waits through the coordinator until any earlier open of the same name has closed, then opens
     * the slot. The continuation does not inspect the wait result, so the open runs whether the
     * wait succeeded or failed.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata snapshotMetadata) {
        // Metadata without a unique name is treated like null; for example, such metadata falls
        // back to currentSaveName.
        final boolean useMetadata = (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null);

        if (useMetadata) {
            LogUtils.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            LogUtils.i(TAG, "Opening snapshot using currentSaveName: " + currentSaveName);
        }


        String uniqueName = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;

        return SnapshotCoordinator.getInstance()
                .waitForClosed(uniqueName)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, "There was a problem waiting for the file to close!");
                        LogUtils.e(TAG, "There was a problem waiting for the file to close!"+e.getMessage());

                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task)
                            throws Exception {
                        // With metadata, the slot is opened from that metadata; otherwise it is
                        // opened by name with the flag set to true.
                        return (useMetadata ? SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata) :
                                SnapshotCoordinator.getInstance().open(mSnapshotsClient, uniqueName, true))
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                        LogUtils.e(TAG, e.getMessage());
                                        handleException(e, (useMetadata ? context.getString(R.string.error_opening_metadata) : context.getString(R.string.error_opening_filename)));

                                    }
                                });
                    }
                });


    }

    /**
     * Only logs: nothing is sent to Unity or to the callbacks, so callers report failures
     * themselves. Status stays 0 for exceptions that are not ApiException.
     */
    private void handleException(Exception e, String details) {
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // The message is formatted from a string resource with the details, status code and
        // exception, so context must be set.
        String message = context.getString(R.string.status_exception_error, details, status, e);
        LogUtils.e(TAG,message);

        // Snapshot status codes: not found, contents unavailable, folder unavailable
        if (status == 26570) {
            LogUtils.i(TAG,"Error: Snapshot not found");
        } else if (status == 26572) {
            LogUtils.i(TAG,"Error: Snapshot contents unavailable");
        } else if (status == 26575) {
            LogUtils.i(TAG,"Error: Snapshot folder unavailable");
        }


    }

}
