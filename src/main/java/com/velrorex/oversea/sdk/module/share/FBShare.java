/*
 * Shows the Facebook share dialog for a link or a single photo, each with an optional hashtag, and
 * relays the outcome to a caller's callback. Each share call builds a new CallbackManager and
 * ShareDialog on the activity held by InitManager and stores the caller's callback in the
 * singleton, so only the most recent share's callback hears results. The host activity has to pass
 * its onActivityResult here, which forwards it to the CallbackManager; that is what makes
 * shareCallback fire.
 */
package com.velrorex.oversea.sdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

public class FBShare {
    private static FBShare fbShare = null;
    /**
     * Replaced on every share call; it is null until the first one, and then onActivityResult only
     * logs.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private boolean canPresentShareDialog;
    /**
     * shareCallback calls this directly, so a share method is expected to have set it before any
     * dialog result arrives.
     */
    private FBShareCallBack mCallBack;
    public static synchronized FBShare getInstance(){
        if(fbShare == null){
            fbShare = new FBShare();
        }
        return fbShare;
    }

    public void shareLinkContent(String contentUrl, String hashtag, FBShareCallBack fbShareCallBack) {
        this.mCallBack = fbShareCallBack;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(InitManager.getInstance().getActivity());
        shareDialog.registerCallback(callbackManager,shareCallback);
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        EMALog.e(" shareLinkContent canshow: "+canPresentShareDialog);
        ShareLinkContent shareLinkContent = null;
        // A null or empty hashtag leaves the hashtag off; otherwise it is attached exactly as
        // given.
        if(TextUtils.isEmpty(hashtag)){
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
        }else {
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(hashtag)
                            .build())
                    .build();
        }
        // When canShow is false the content is still built but only a toast appears, and no
        // FBShareCallBack method is ever called for this request.
        if(canPresentShareDialog) {
            shareDialog.show(shareLinkContent);
        } else {
            ToastHelper.toast(InitManager.getInstance().getActivity(),"Can't open the share box!");
        }

    }


    public void sharePhoto(Bitmap image, String hashtag,FBShareCallBack fbShareCallBack) {
        this.mCallBack = fbShareCallBack;
        callbackManager =CallbackManager.Factory.create();
        shareDialog = new ShareDialog(InitManager.getInstance().getActivity());
        shareDialog.registerCallback(callbackManager,shareCallback);
        canPresentShareDialog = ShareDialog.canShow(SharePhotoContent.class);
        EMALog.e(" sharePhoto canshow: "+canPresentShareDialog);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        // SharePhotoContent takes a list, so the single bitmap is wrapped in a one-element list.
        ArrayList<SharePhoto> photoList = new ArrayList<SharePhoto>();
        photoList.add(photo);

        SharePhotoContent sharePhotoContent = null;
        if(TextUtils.isEmpty(hashtag)){
            sharePhotoContent = new SharePhotoContent.Builder()
                    .setPhotos(photoList)
                    .build();
        }else {
            sharePhotoContent = new SharePhotoContent.Builder()
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(hashtag)
                            .build())
                    .setPhotos(photoList).build();
        }
        if(canPresentShareDialog) {
            shareDialog.show(sharePhotoContent);
        } else {
            ToastHelper.toast(InitManager.getInstance().getActivity(),"Can't open the share box!");
        }

    }

    /**
     * Passes every result to the current CallbackManager, which acts only on the share dialog's
     * own request code; the log line is written whether or not a manager exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
        EMALog.i("requestCode:" + requestCode + " , resultCode" + resultCode+" , data:"+(data == null ? null : data.getDataString()));
    }


    /**
     * Instance field built when the singleton is constructed and registered with each new dialog,
     * so it forwards to whatever mCallBack holds when the result comes back.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EMALog.d("on Canceled");
            mCallBack.didCanel();
        }

        @Override
        public void onError(FacebookException error) {
            EMALog.d(String.format("Error: %s", error.toString()));
            mCallBack.didError(error);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EMALog.d("Success!"+result.getPostId());
            mCallBack.didSuccess(result);
        }
    };

    private FBShare() {

    }
}
