/*
 * Bridges the Facebook SDK to Unity: FacebookInit creates the single CallbackManager that both the
 * login callback and the share-result callback of initFBShare's own ShareDialog register with.
 * FacebookInit must run before FacebookLogin, onActivityResult or logEvent, because
 * callbackManager and appEventsLogger stay null until then. The host activity must forward its
 * results through onActivityResult, or the registered callbacks never run. Login results go back
 * to the Unity object "SdkHelper" through evalFunc, while doShare reads a JSON request and opens a
 * link or photo share dialog.
 */
package com.lanmelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class FacebookMgr {
    public static final String TAG= "FacebookMgr";
    /**
     * Shared by the login and share callbacks. It stays null until FacebookInit runs, and
     * onActivityResult dereferences it directly.
     */
    public static CallbackManager callbackManager;
    private static ShareDialog _fbShareDialog;
    private static AppEventsLogger appEventsLogger;
    public static void FacebookInit() {
        try {
            callbackManager = CallbackManager.Factory.create();

            appEventsLogger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);

            // All three outcomes end in onFacebookLogin, so Unity's FacebookToken handler receives
            // either a real token or the literal word "onCancel" or "onError", and has to tell
            // them apart.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            String token=accessToken.getToken();
                            Log.d(TAG, "===================onSuccess==========================" +  accessToken.getUserId());
                            // The token goes to Unity before the friends request starts, so the
                            // login result does not wait on the Graph call.
                            onFacebookLogin(token);

                            // The path is built from the user id, e.g. id "123" gives
                            // "/123/friends". The asynchronous response is only passed to
                            // onGetFriends, which logs it.
                            GraphRequest request = GraphRequest.newGraphPathRequest(
                                    accessToken,
                                    String.format("/%s/friends",accessToken.getUserId()),
                                    new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            onGetFriends(response.getJSONObject());
                                        }
                                    });
                            request.executeAsync();

                            Log.d("Unity", "facebook:onSuccess:" + loginResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "================onCancel==========================");
                            onFacebookLogin("onCancel");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d(TAG, "================onError==========================");
                            onFacebookLogin("onError");
                        }
                    });
        }catch (Exception e){
            Log.d(TAG, "===================onError==========================" + e.getMessage());
        }

        // Runs outside the try, so the share dialog is still created even if the login setup
        // threw.
        initFBShare();
    }

    private static void initFBShare(){
        _fbShareDialog = new ShareDialog(UnityPlayer.currentActivity);
        // 分享结果回调
        _fbShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG,"分享成功");
                evalFunc("FacebookShareCallBack","1");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "分享取消");
                evalFunc("FacebookShareCallBack","2");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "分享失败" + error);
                evalFunc("FacebookShareCallBack","3");
            }
        });
    }
    /**
     * A live, unexpired session is logged out first, so every call goes through a full login and
     * the callback delivers a fresh token. An expired token skips the logout.
     */
    public static void FacebookLogin() {
        if(isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
        {
            Log.d(TAG, "================logInWithReadPermissions==========================");
            LoginManager.getInstance().logInWithReadPermissions(
                    UnityPlayer.currentActivity,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    /**
     * The login counts as active only when a current token exists and has not expired.
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }
    /**
     * 分享：shareType 0 为链接，2 为图片
     */
    public static void doShare(String shareInfo)
    {
        // All four keys must be present even when unused, because getInt and getString throw
        // JSONException on a missing key. That exception is only logged, and no dialog opens.
        try{
            JSONObject jsonObject = new JSONObject(shareInfo);
            int shareType = jsonObject.getInt("shareType");
            String shareUrl = jsonObject.getString("shareUrl");
            String shareText = jsonObject.getString("shareText");
            String imgPath = jsonObject.getString("imgPath");

            // shareUrl is used only for links, and shareText only as the photo caption. Any
            // shareType other than 0 or 2 does nothing. When canShow is false, the call returns
            // silently.
            if (shareType == 0) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .build();
                    ShareDialog.show(UnityPlayer.currentActivity, content);
                }
            } else if (shareType == 2) {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    File file = new File(imgPath);
                    // A missing file returns before any decoding, and Unity is not notified.
                    if(!file.exists()) {
                        Log.d(TAG, "Share IMG file no exists");
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).setCaption(shareText).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
                    ShareDialog.show(UnityPlayer.currentActivity, content);
                }
            }
        }catch (JSONException e){
            Log.d(TAG, "===================onError==========================" + e.getMessage());
        }
    }

    /**
     * The activity must call this from its own onActivityResult for the login and share callbacks
     * to fire.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){callbackManager.onActivityResult(requestCode, resultCode, data);}

    /**
     * Called for success, cancel and error alike. The value is either the token or the status
     * word.
     */
    private static void onFacebookLogin(final String token){
        Log.d("Unity", "facebook登录成功");
        evalFunc("FacebookToken", token);
    }

    /**
     * Delivers s to the "evalString" method of the Unity object "SdkHelper".
     */
    public static void evalString(final String s) {
        UnityPlayer.UnitySendMessage("SdkHelper", "evalString", s);
    }

    /**
     * Lets the caller choose which method on the "SdkHelper" object receives the value.
     */
    public static void evalFunc(final String funcName, final String value) {
        UnityPlayer.UnitySendMessage("SdkHelper", funcName, value);
    }
    /**
     * The data is only logged. A null object or a missing "data" array lands in the broad catch
     * and is logged as a warning.
     */
    private static void onGetFriends(JSONObject friendData){
        try{
            JSONArray data = friendData.getJSONArray("data");
            Log.d(TAG, "onGetFriends: " + data.toString());
        }catch (Exception e){
            Log.w(TAG, "error friends data");
        }
    }


    /**
     * The name "register" becomes the standard completed-registration event, and every other name
     * is passed on unchanged. evtName must be non-null, and FacebookInit must have run first.
     */
    public static void logEvent(String evtName){
        if (evtName.equals("register")){
            evtName = "fb_mobile_complete_registration";
        }
        Log.d(TAG, "logEvent: " + evtName);
        appEventsLogger.logEvent(evtName);
    }
}
