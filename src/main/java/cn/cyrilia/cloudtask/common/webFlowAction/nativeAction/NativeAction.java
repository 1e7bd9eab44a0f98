/*
 * Dispatches a numeric native action id to a helper that carries out the action. A caller sets the
 * required and optional value maps and a result listener, then calls startAction. Each call builds
 * a new helper from the current context, activity, maps and listener, so those setters must run
 * first. Helpers report through NativeActionListener, and ids with no case get a failure callback.
 * Subclasses reuse the shared context and activity fields, and they use checkKeyInMap to validate
 * their inputs.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.Context;

import cn.cyrilia.cloudtask.common.webFlowAction.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NativeAction extends Action {
    /**
     * Action ids. Ids 14, 17 and 18 have no constant, and any id without a case in startAction, 0
     * included, falls to the failure branch.
     */
    public static final int NATIVE_ACTION_UNKNOWN = 0;
    public static final int NATIVE_ACTION_SHARE_TEXT_TO_TIMELINE = 1;
    public static final int NATIVE_ACTION_SHARE_URL_TO_TIMELINE = 2;
    public static final int NATIVE_ACTION_SHARE_IMAGE_TO_TIMELINE = 3;
    public static final int NATIVE_ACTION_SHARE_MUSIC_TO_TIMELINE = 4;
    public static final int NATIVE_ACTION_SHARE_TEXT_TO_SESSION = 5;
    public static final int NATIVE_ACTION_SHARE_URL_TO_SESSION = 6;
    public static final int NATIVE_ACTION_SHARE_IMAGE_TO_SESSION = 7;
    public static final int NATIVE_ACTION_SHARE_MUSIC_TO_SESSION = 8;
    public static final int NATIVE_ACTION_TAKE_A_PHOTO = 9;
    public static final int NATIVE_ACTION_PICK_A_IMAGE = 10;
    public static final int NATIVE_ACTION_INPUT_TEXT = 11;
    public static final int NATIVE_ACTION_INPUT_URL = 12;
    public static final int NATIVE_ACTION_GET_CURRENT_LOCATION = 13;
    public static final int NATIVE_ACTION_MESSAGE_TO_QQ = 15;
    public static final int NATIVE_ACTION_MUSIC_TO_QQ = 16;
    public static final int NATIVE_ACTION_COPY_TO_CLIPBOARD = 19;
    /**
     * Keys looked up in the requires and optionals maps.
     */
    public static final String FLOW_IMAGE_DATA = "ImageData";
    public static final String FLOW_URL = "URL";
    public static final String FLOW_TEXT = "Text";
    public static final String FLOW_MUSIC_URL = "MusicURL";
    public static final String FLOW_IMAGE_URL = "ImageURL";
    public static final int NATIVE_ACTION_SAVE_IMAGE = 20;
    /**
     * Shared with subclasses, which use it to run their work on the UI thread.
     */
    public Activity mActivity;
    public Context mContext;
    /**
     * Each key maps to a list whose first element is the value; both maps start empty and are
     * replaced, not merged, by the setters.
     */
    private HashMap<String, List> mRequires = new HashMap<>();
    private HashMap<String, List> mOptionals = new HashMap<>();
    /**
     * Passed to each helper when it is created; the default branch also calls it directly.
     */
    private NativeActionListener mListener;
    /**
     * Each field holds the most recent helper of its kind; a new startAction of the same kind
     * replaces it.
     */
    private NativeActionWeChatShare mNativeActionWeChatShare;
    private NativeActionImagePicker mNativeActionImagePicker;
    private NativeActionInputDialog mNativeActionInputDialog;
    private NativeActionGetLocation mNativeActionGetLocation;
    private NativeActionQQShare mNativeActionQQShare;
    private NativeActionClipboard mNativeActionClipboard;
    private NativeActionSaveImage mNativeActionSaveImage;

    public NativeAction(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void setRequires(HashMap<String, List> map) {
        mRequires = map;
    }

    public void setOptionals(HashMap<String, List> map) {
        mOptionals = map;
    }

    public void setNativeActionListener(NativeActionListener listener) {
        mListener = listener;
    }

    /**
     * Ids 1 to 8 go to one share helper, ids 9 and 10 to the image picker, and ids 11 and 12 to
     * the input dialog with the id passed on. Ids 15 and 16 go to another share helper, which is
     * given the id.
     */
    public void startAction(int actionId) {
        switch (actionId) {
            case NATIVE_ACTION_SHARE_TEXT_TO_TIMELINE:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareTextToTimeLine();
                break;
            case NATIVE_ACTION_SHARE_URL_TO_TIMELINE:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareURLToTimeLine();
                break;
            case NATIVE_ACTION_SHARE_IMAGE_TO_TIMELINE:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareImageToTimeLine();
                break;
            case NATIVE_ACTION_SHARE_MUSIC_TO_TIMELINE:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareMusicToTimeLine();
                break;
            case NATIVE_ACTION_SHARE_TEXT_TO_SESSION:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareTextToSession();
                break;
            case NATIVE_ACTION_SHARE_URL_TO_SESSION:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareURLToSession();
                break;
            case NATIVE_ACTION_SHARE_IMAGE_TO_SESSION:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareImageToSession();
                break;
            case NATIVE_ACTION_SHARE_MUSIC_TO_SESSION:
                mNativeActionWeChatShare = new NativeActionWeChatShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionWeChatShare.shareMusicToSession();
                break;
            case NATIVE_ACTION_TAKE_A_PHOTO:
                mNativeActionImagePicker = new NativeActionImagePicker(mContext, mActivity, mListener);
                mNativeActionImagePicker.takeAPhoto();
                break;
            case NATIVE_ACTION_PICK_A_IMAGE:
                mNativeActionImagePicker = new NativeActionImagePicker(mContext, mActivity, mListener);
                mNativeActionImagePicker.pickAnImage();
                break;
            case NATIVE_ACTION_INPUT_TEXT:
                mNativeActionInputDialog = new NativeActionInputDialog(mContext, mActivity, mListener);
                mNativeActionInputDialog.inputDialog(actionId);
                break;
            case NATIVE_ACTION_INPUT_URL:
                mNativeActionInputDialog = new NativeActionInputDialog(mContext, mActivity, mListener);
                mNativeActionInputDialog.inputDialog(actionId);
                break;
            case NATIVE_ACTION_GET_CURRENT_LOCATION:
                mNativeActionGetLocation = new NativeActionGetLocation(mContext, mActivity, mListener);
                mNativeActionGetLocation.Located();
                break;
            case NATIVE_ACTION_MESSAGE_TO_QQ:
                mNativeActionQQShare = new NativeActionQQShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionQQShare.shareToQQ(NATIVE_ACTION_MESSAGE_TO_QQ);
                break;
            case NATIVE_ACTION_MUSIC_TO_QQ:
                mNativeActionQQShare = new NativeActionQQShare(mContext, mActivity, mRequires, mOptionals, mListener);
                mNativeActionQQShare.shareToQQ(NATIVE_ACTION_MUSIC_TO_QQ);
                break;
            case NATIVE_ACTION_COPY_TO_CLIPBOARD:
                mNativeActionClipboard = new NativeActionClipboard(mContext, mActivity, mListener, mRequires);
                mNativeActionClipboard.copyToClipboard();
                break;
            case NATIVE_ACTION_SAVE_IMAGE:
                mNativeActionSaveImage = new NativeActionSaveImage(mContext, mActivity, mListener, mRequires);
                mNativeActionSaveImage.saveImage();
                break;
            default:
                // Unknown ids are reported as a failure with a fixed message; a JSONException from
                // the listener is only printed.
                try {
                    mListener.onNativeActionFailure("「请将Link升级至最新版」");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
            }
            /**
             * Returns true only when the map holds the key with a non-empty list whose first
             * element is non-null. For example, {Text=[hi]} gives true, while {Text=[]} or
             * {Text=[null]} gives false. An empty map returns false before any lookup.
             */
            public boolean checkKeyInMap(HashMap<String, List> map, String key){
                if (map.size()==0){
                    return false;
                }else if(!map.containsKey(key)){
                    return false;
                }else if(map.get(key).size()==0){
                    return false;
                }
                if(map.get(key).get(0)==null){
                    return false;
                }else{
                    return true;
                }
            }
    /**
     * Result callback for native actions; success carries a list of results, which the clipboard
     * helper passes as null, and failure carries a message.
     */
    public interface NativeActionListener {

        void onNativeActionSuccess(List result) throws JSONException;

        void onNativeActionFailure(String reason) throws JSONException;

        void onNativeActionCancel() throws JSONException;
    }
        }
