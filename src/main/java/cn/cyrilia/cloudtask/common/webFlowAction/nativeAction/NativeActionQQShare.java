/*
 * Builds one QQ share request from web-flow parameters, sends it through ShareSDK and reports the
 * outcome to a NativeActionListener. shareToQQ first copies any optional image URL, local image
 * and text into the shared ShareParams. It then calls the share-type method, which reads its
 * required key and fills the type-specific fields. Only when that required key is present is the
 * QQ platform fetched, given a listener and asked to share. Each parameter map holds a list per
 * key, and the last list element is the value used.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.FileChooser;
import cn.cyrilia.cloudtask.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NativeActionQQShare extends NativeAction {
	private Platform mQQPlatform;
	private Activity mQQShareActivity;
	private Context mQQShareContext;
	private NativeActionListener mActionQQShareListener;
	/**
	 * Each key maps to a list of values, and the last element is the one taken; for example, ["x",
	 * "y"] gives "y".
	 */
	private HashMap<String, List> mRequires = new HashMap<String, List>();
	private HashMap<String, List> mOptionals = new HashMap<String, List>();
	private QQ.ShareParams mSp;
	/**
	 * These are this class's own selectors for shareToQQ, separate from the Platform.SHARE_TEXT
	 * and Platform.SHARE_MUSIC values written into the params.
	 */
	public static final int SHARE_TEXT = 15;
	public static final int SHARE_MUSIC = 16;
	
	public NativeActionQQShare(Context context, Activity activity,
			HashMap<String, List> mRequires, HashMap<String, List> mOptionals,
			NativeActionListener listener) {
		super(context, activity);
		mQQShareActivity = activity;
		mQQShareContext = activity;
		this.mRequires = mRequires;
		this.mOptionals = mOptionals;
		mActionQQShareListener = listener;
		mSp = new QQ.ShareParams();
	}

	/*
	 * Text：分享文本
	 */
	public boolean shareMessageToQQ() {
		String Text = "Text";
		// A missing Text key fails the action immediately and returns false, so shareToQQ never
		// contacts the platform.
		if (!checkKeyInMap(mRequires, Text)) {
			try {
				mActionQQShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_text));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		int i = mRequires.get(Text).size();
		String text = mRequires.get(Text).get(i - 1).toString();

		// The same text fills the title link, the title and the body. Because this runs after the
		// optional fields are copied, it replaces any optional Text.
		mSp.setShareType(Platform.SHARE_TEXT);
		mSp.setTitleUrl(text);
		mSp.setTitle(text);
		mSp.setText(text);

		return true;
	}

	/*
	 * MusicURL：分享音乐的地址
	 */
	public boolean shareMusicToQQ() {
		String MusicURL = "MusicURL";
		if (!checkKeyInMap(mRequires, MusicURL)) {
			try {
				mActionQQShareListener.onNativeActionFailure(Utils.getStringById(R.string.need_music_url));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		int i = mRequires.get(MusicURL).size();
		String musicUrl = mRequires.get(MusicURL).get(i - 1).toString();

		
	 	// A music share keeps an optional Text as its body, since only the title link and the
	 	// music URL are set here.
	 	mSp.setShareType(Platform.SHARE_MUSIC);
		mSp.setTitleUrl(musicUrl); // 标题的超链接
		mSp.setMusicUrl(musicUrl);
		
		
		return true;
	}

	
	
	public void shareToQQ(int shareType) {
		// An empty optional map skips all three optional lookups.
		if (mOptionals.size()!=0) {
			//image url or uri
			String imgKey = "ImageURL";
			if (checkKeyInMap(mOptionals, imgKey)) {
				int i = mOptionals.get(imgKey).size();
				mSp.setImageUrl(mOptionals.get(imgKey).get(i - 1).toString());
			}
			String imgDataKey = "ImageData";
			if (checkKeyInMap(mOptionals, imgDataKey)) {
				int i = mOptionals.get(imgDataKey).size();
                // ImageData is treated as a URI string and resolved through FileChooser to a file
                // path, which is set as a local image path.
                String imagePath = FileChooser.getPath(mContext, Uri.parse(mOptionals.get(imgDataKey).get(i - 1).toString())) ;
                mSp.setImagePath(imagePath);
			}
			
			String textkey = "Text";
			if (checkKeyInMap(mOptionals, textkey)) {
				int i = mOptionals.get(textkey).size();
				mSp.setText(mOptionals.get(textkey).get(i - 1).toString());
			} 
		
		}
		// This flag is true only when the selected method found its required key. An unknown
		// shareType leaves it false, so nothing is shared and no listener call is made.
		boolean isRunOnUIThread = false;
		switch (shareType) {
		case SHARE_TEXT:
			isRunOnUIThread = shareMessageToQQ();
			break;
		case SHARE_MUSIC:
			isRunOnUIThread = shareMusicToQQ();
			break;
		default:
			break;
		}
		if (isRunOnUIThread) {
			mQQPlatform = ShareSDK.getPlatform(QQ.NAME);
			mQQPlatform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {

					Log.e("cloud task", "qq share error platform: " + platform.isAuthValid());
					// Each platform outcome is forwarded through runOnUiThread, so the listener
					// runs on the activity's UI thread.
					mQQShareActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mActionQQShareListener.onNativeActionFailure(Utils.getStringById(R.string.share_fail));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {
					
					Log.e("cloud task", "qq share complete platform: " + platform.isAuthValid());
					mQQShareActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// A successful share reports no return values.
								mActionQQShareListener.onNativeActionSuccess(null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}

				@Override
				public void onCancel(Platform platform, int action) {
					Log.e("cloud task", "qq share cancel platform: " + platform.isAuthValid());
					mQQShareActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mActionQQShareListener.onNativeActionCancel();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			
			mQQPlatform.share(mSp);

		}
	}
	
	
}
