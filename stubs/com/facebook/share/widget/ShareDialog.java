/*
 * Stand-in for the Facebook SDK's share dialog: showing content starts the Facebook screen for a
 * result, with the content's link, or its photos and captions, in the intent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_CAPTION = "caption";
    public static final String EXTRA_PHOTO = "photo";

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // Results are always empty here; the SDK's carry the post id.
        callbackManager.registerCallback(REQUEST_CODE, CallbackManager.forward(callback, data -> new Sharer.Result()));
    }

    /**
     * Fixed per type here; the SDK also checks that the Facebook app or a web dialog can show it.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivityForResult(
                new Intent(ACTION).putExtra(EXTRA_LINK, content.getContentUrl().toString()), REQUEST_CODE);
    }

    public static void show(Activity activity, SharePhotoContent content) {
        ArrayList<String> captions = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            captions.add(photo.getCaption());
            bitmaps.add(photo.getBitmap());
        }
        activity.startActivityForResult(new Intent(ACTION).putStringArrayListExtra(EXTRA_CAPTION, captions)
                .putParcelableArrayListExtra(EXTRA_PHOTO, bitmaps), REQUEST_CODE);
    }
}
