/*
 * Sends text, links, images or music to WeChat through ShareSDK, either to Moments (WechatMoments)
 * or to a friend chat (Wechat). Each share method sets the share type on the one shared params
 * object sp and picks the platform into mWXPlatform. It then reads the last entry of the needed
 * list from mRequires and any optional Text from mOptionals, and calls shareToWX. If a required
 * key is missing, a localized failure string goes to the listener instead. shareToWX registers a
 * result listener on the chosen platform and relays success, failure or cancel on the UI thread,
 * so it must run after a share method has set sp and mWXPlatform.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.FileChooser;
import cn.cyrilia.cloudtask.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * wechat share action wrapper
 */
public class NativeActionWeChatShare extends NativeAction {

    /**
     * Used by parseImageUri to get the ContentResolver; the share methods use the base class's
     * mContext and mActivity instead.
     */
    private Context mWXShareContext;
    private Activity mWXShareActivity;
    /**
     * One params object is reused by every share call; each method sets only its own fields, so
     * values set by an earlier call are not cleared here.
     */
    private WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
    /**
     * Required inputs by key (Text, URL, ImageData, ImageURL, MusicURL); from each list only the
     * last entry is used, so the newest value wins.
     */
    private HashMap<String, List> mRequires = new HashMap<String, List>();
    /**
     * Optional inputs; only the Text key is read, as the share description.
     */
    private HashMap<String, List> mOptionals = new HashMap<String, List>();
    private NativeActionListener mNativeActionWeChatShareListener;
    /**
     * Set by whichever share method ran last and read by shareToWX; it is null until one of them
     * runs.
     */
    private Platform mWXPlatform;

    public NativeActionWeChatShare(Context context, Activity activity, HashMap<String, List> data, HashMap<String, List> optionalData, NativeActionListener listener) {
        super(context, activity);
        mWXShareContext = context;
        mWXShareActivity = activity;
        mRequires = data;
        mOptionals = optionalData;
        mNativeActionWeChatShareListener = listener;
    }

    @Override
    public void setNativeActionListener(NativeActionListener listener){
        // Keeps this class's own listener copy in step with the base class, since every callback
        // here goes through mNativeActionWeChatShareListener.
        super.setNativeActionListener(listener);
        mNativeActionWeChatShareListener = listener;
    }

    /**
     * parse all images from uri
     * @param imageDatas
     * @return
     */
    public List<Bitmap> parseImageUri(List<Uri> imageDatas) {

        ContentResolver contentResolver = mWXShareContext.getContentResolver();
        Bitmap bitmap;
        List<Bitmap> list = new ArrayList<Bitmap>();
        for (int i = 0; i < imageDatas.size(); i++) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageDatas.get(i));
                list.add(bitmap);
            } catch (IOException e) {
                try {
                    // A URI that fails to load is reported and left out while the loop goes on, so
                    // three URIs with the second unreadable give two bitmaps and one failure
                    // callback.
                    mNativeActionWeChatShareListener.onNativeActionFailure(e.getLocalizedMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * share text to WeiXin Moments
     */
    public void shareTextToTimeLine() {
        sp.setShareType(Platform.SHARE_TEXT);

        mWXPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
        if (checkKeyInMap(mRequires, "Text")) {
            int size = mRequires.get("Text").size();
            // Only the last Text entry is shared: a list ["a", "b"] sends "b".
            sp.setText(mRequires.get("Text").get(size - 1).toString());
            shareToWX();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share link(url) to WeiXin Moments
     */
    public void shareURLToTimeLine() {
        sp.setShareType(Platform.SHARE_WEBPAGE);

        mWXPlatform = ShareSDK.getPlatform(WechatMoments.NAME);

        // The optional text is put on sp before the URL check, so it stays set even when the URL
        // is missing and a failure is reported.
        if (checkKeyInMap(mOptionals, "Text")) {
            int size = mOptionals.get("Text").size();
            sp.setText(mOptionals.get("Text").get(size - 1).toString());
        }

        if (checkKeyInMap(mRequires, "URL")) {
            int size = mRequires.get("URL").size();
            sp.setUrl(mRequires.get("URL").get(size - 1).toString());
            shareToWX();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share image to WeiXin Moments
     */
    public void shareImageToTimeLine() {
        sp.setShareType(Platform.SHARE_IMAGE);
        mWXPlatform = ShareSDK.getPlatform(WechatMoments.NAME);


        HashMap<String, List> imageData = mRequires;
        List< Bitmap > imageList = new ArrayList<Bitmap>();
        // ImageData wins over ImageURL when both are present; the content URI is resolved to a
        // local file path and shared as an image path.
        if (checkKeyInMap(mRequires, "ImageData")) {
            //Get Uri first
            List<String> imageListString =imageData.get("ImageData");
            Uri uri = Uri.parse(imageListString.get(imageListString.size()-1));
            Log.e("cloud task","image uri: "+uri);
            String path = FileChooser.getPath(mContext,uri);
            sp.setImagePath(path);
            shareToWX();
        } else if (checkKeyInMap(mRequires, "ImageURL")) {
            //Get URL
            List<String> imageListString =imageData.get("ImageURL");
            int size = imageListString.size();
            // With no ImageData, the last ImageURL entry is passed on as a remote image address.
            sp.setImageUrl(imageListString.get(size - 1));
            shareToWX();

        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_data_picture_or_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share music to WeiXin Moments
     */
    public void shareMusicToTimeLine() {
        sp.setShareType(Platform.SHARE_MUSIC);

        mWXPlatform = ShareSDK.getPlatform(WechatMoments.NAME);

        if (checkKeyInMap(mOptionals, "Text")) {
            int size = mOptionals.get("Text").size();
            sp.setText(mOptionals.get("Text").get(size - 1).toString());
        }

        if (checkKeyInMap(mRequires, "MusicURL")) {

            int size = mRequires.get("MusicURL").size();
            // The cast needs the entry to be a String, otherwise it throws ClassCastException; the
            // timeline methods use toString instead.
            String str = (String) mRequires.get("MusicURL").get(size - 1);

            sp.setMusicUrl(str);
            shareToWX();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_music_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share text to WeiXin Session
     */
    public void shareTextToSession() {
        sp.setShareType(Platform.SHARE_TEXT);
        // Wechat.NAME targets a friend chat, where the timeline methods use WechatMoments.NAME.
        mWXPlatform = ShareSDK.getPlatform(Wechat.NAME);
        if (checkKeyInMap(mRequires, "Text")) {
            int size = mRequires.get("Text").size();
            String text = (String) mRequires.get("Text").get(size - 1);
            sp.setText(text);
            shareToWX();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share link(url) to WeiXin Session
     */
    public void shareURLToSession() {
        sp.setShareType(Platform.SHARE_WEBPAGE);

        mWXPlatform = ShareSDK.getPlatform(Wechat.NAME);

        if (checkKeyInMap(mOptionals, "Text")) {
            int size = mOptionals.get("Text").size();
            sp.setText(mOptionals.get("Text").get(size - 1).toString());
        }
        if (checkKeyInMap(mRequires, "URL")) {
            int size = mRequires.get("URL").size();
            String url = (String) mRequires.get("URL").get(size - 1);
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            final String finalUrl = url;
            // A one-element array lets the anonymous Runnable write the title, because captured
            // locals must be effectively final.
            final String[] title = {null};
            // The page is fetched on a worker thread because Android does not allow network access
            // on the main thread; shareToWX then runs on this worker thread, and its callbacks are
            // still posted to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (finalUrl.startsWith("http://") || finalUrl.startsWith("https://")) {
                        Document doc = null;
                        try {
                            // Allows 5 seconds for the fetch; an IOException leaves doc null,
                            // which leads to the default title.
                            doc = Jsoup.parse(new URL(finalUrl), 5 * 1000);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (doc != null) {
                            title[0] = doc.head().getElementsByTag("title").text();
                        }
                    }
                    // An empty <title> also falls back to the default share title.
                    if (title[0] != null && !title[0].isEmpty()) {
                        sp.setTitle(title[0]);
                    } else {
                        sp.setTitle(Utils.getStringById(R.string.share_from_cloudg));
                    }
                    if (!checkKeyInMap(mOptionals, "Text")) {
                        // With no optional Text, the link itself is used as the description.
                        sp.setText(finalUrl);
                    }
                    sp.setUrl(finalUrl);
                    shareToWX();
                }
            }).start();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share image to WeiXin Session
     */
    public void shareImageToSession() {
        sp.setShareType(Platform.SHARE_IMAGE);
        mWXPlatform = ShareSDK.getPlatform(Wechat.NAME);


        HashMap<String, List> imageData = mRequires;
        List< Bitmap > imageList = new ArrayList<Bitmap>();
        if (checkKeyInMap(mRequires, "ImageData")) {
            //Get Uri first
            List<String> imageListString =imageData.get("ImageData");
            Uri uri = Uri.parse(imageListString.get(imageListString.size()-1));
            String path = FileChooser.getPath(mContext,uri);
            sp.setImagePath(path);
            shareToWX();
        } else if (checkKeyInMap(mRequires, "ImageURL")) {
            //Get URL
            List<String> imageListString =imageData.get("ImageURL");
            int size = imageListString.size();
            sp.setImageUrl(imageListString.get(size - 1));
            shareToWX();

        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_data_picture_or_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share music to WeiXin Session
     */
    public void shareMusicToSession() {
        sp.setShareType(Platform.SHARE_MUSIC);

        mWXPlatform = ShareSDK.getPlatform(Wechat.NAME);

        if (checkKeyInMap(mOptionals, "Text")) {
            int size = mOptionals.get("Text").size();
            sp.setText(mOptionals.get("Text").get(size - 1).toString());
        }

        if (checkKeyInMap(mRequires, "MusicURL")) {

            int size = mRequires.get("MusicURL").size();
            String str = mRequires.get("MusicURL").get(size - 1).toString();
            sp.setTitle(Utils.getStringById(R.string.share_from_cloudg));
            // This overwrites any optional Text set above with the formatted message that embeds
            // the music URL, so the optional text remains on sp only when MusicURL is missing.
            sp.setText(String.format(Utils.getStringById(R.string.good_music), str));
            sp.setMusicUrl(str);
            shareToWX();
        } else {
            try {
                mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_music_url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * send the prepared share params to the selected WeChat platform
     * and report the result on the UI thread
     */
    public void shareToWX() {
        // Replaces any earlier listener on the platform; each outcome is posted through
        // runOnUiThread, so the native listener runs on the main thread whichever thread ShareSDK
        // calls back on.
        mWXPlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Success carries no payload; the platform's result map is not passed
                            // on.
                            mNativeActionWeChatShareListener.onNativeActionSuccess(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The throwable is dropped and the caller gets only the generic
                            // share_fail string.
                            mNativeActionWeChatShareListener.onNativeActionFailure(Utils.getStringById(R.string.share_fail));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mNativeActionWeChatShareListener.onNativeActionCancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Needs mWXPlatform and sp prepared by a share method; the platform is null if none has
        // run.
        mWXPlatform.share(sp);
    }

}
