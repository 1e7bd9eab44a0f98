/*
 * Shows a share dialog that sends a prepared image to WeChat friends, WeChat Moments or Sina Weibo
 * through ShareSDK, and reports each outcome with a snackbar. The constructor inflates the layout,
 * hides the copy, QQ and "more" entries, and then wires the three remaining entries in
 * initFlowShareListener. Callers pass the image path and the WebFlow through setFlowShareInfo
 * before the user taps an entry, because each click reads those fields at that moment. Every click
 * logs the flow with MixPanelStatic, starts the share and dismisses the dialog. Results arrive
 * later through a PlatformActionListener that posts the snackbar to the UI thread of mContext, so
 * that context has to be an Activity.
 */
package cn.cyrilia.cloudtask.widget.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutRipple;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.HashMap;

public class CustomShareDialog extends Dialog {
    /**
     * The two values a caller may pass as the constructor's shareType.
     */
    public final static int SHARE_TYPE_WEB_APP = 0;
    public final static int SHARE_TYPE_WEB_FLOW = 1;

    LayoutRipple mShareWeiXinFriend;
    LayoutRipple mShareWeiXinMoments;
    LayoutRipple mShareXinLangWeiBo;
    LayoutRipple mShareQQFriend;
    LayoutRipple mShareQQZone;
    LayoutRipple mShareCopy;
    LayoutRipple mShareMore;
    Configuration mCfg;
    /**
     * Holds this dialog so the anonymous click listeners can dismiss it after starting a share.
     */
    private CustomShareDialog mCustomShareDialog;
    private int mShareType = SHARE_TYPE_WEB_APP;
    private String mCurrentWebAppName;
    private String mCurrentWebAppUrl;
    /**
     * Used to build the snackbars and cast to Activity in every share callback, so the
     * constructor's context must be an Activity or those callbacks throw ClassCastException.
     */
    private Context mContext;


    /**
     * themesResId goes straight to Dialog as the window theme. The content view is set before any
     * findViewById call, because the ids are looked up inside that layout. Looking them up first
     * would return null and fail at the setVisibility calls.
     */
    public CustomShareDialog(final Context context, int themesResId, int shareType) {
        super(context, themesResId);
        mContext = context;
        mCustomShareDialog = this;
        this.setContentView(R.layout.custom_share_dialog);
        mCfg = new Configuration.Builder()
                .setAnimDuration(700)
                .setDispalyDuration(2000)
                .setBackgroundColor("#bdc3c7")
                .setTextPadding(5)
                .setViewHeight(200)
                .setTextLines(2)
                .setTextGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)
                .build();
        // Each id is cast to LayoutRipple, so the layout has to declare these entries as
        // LayoutRipple views or the cast throws.
        mShareWeiXinFriend = (LayoutRipple) findViewById(R.id.share_wei_xin_friend);
        mShareWeiXinMoments = (LayoutRipple) findViewById(R.id.share_wei_xin_friends);
        mShareXinLangWeiBo = (LayoutRipple) findViewById(R.id.share_xin_lang_wei_bo);
        mShareQQFriend = (LayoutRipple) findViewById(R.id.share_qq_friend);
        mShareQQZone = (LayoutRipple) findViewById(R.id.share_qq_zone);
        mShareCopy = (LayoutRipple) findViewById(R.id.share_copy);
        mShareMore = (LayoutRipple) findViewById(R.id.share_more);

        mShareType = shareType;
        // Only WeChat friends, WeChat moments and Sina Weibo are offered, whatever the share type
        mShareCopy.setVisibility(View.GONE);
        mShareQQFriend.setVisibility(View.GONE);
        mShareQQZone.setVisibility(View.GONE);
        mShareMore.setVisibility(View.GONE);
        // Runs after all lookups, because it sets click listeners on the ripple fields and would
        // hit null references if called earlier.
        initFlowShareListener();
    }

    @SuppressWarnings("deprecation")
    private void initFlowShareListener() {
        mShareWeiXinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before the share starts, so the event is recorded even when the user
                // later cancels or the share fails.
                MixPanelStatic.Share_WebFlow(mFlow);
                Wechat.ShareParams sp = new Wechat.ShareParams();
                // SHARE_IMAGE makes the platform send only the image set below, so no title or URL
                // goes with it.
                sp.setShareType(Platform.SHARE_IMAGE);
                Platform wei_xin_friend = ShareSDK.getPlatform(Wechat.NAME);
                // Reads whatever setFlowShareInfo stored last; if it was never called, this is
                // null.
                sp.setImagePath(mFlowShareImgPath);

                // The listener is attached before share(sp), so the callbacks for this share reach
                // it.
                wei_xin_friend.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_share_successfully) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.parseColor("#2d91ee"))
                                );
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure uses a red action colour, while success and cancel share
                                // the same hex colour.
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_share_fail) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.RED)
                                );
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_share_cancel) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.parseColor("#2d91ee"))
                                );
                            }
                        });
                    }
                });
                // Starts the share and returns; the outcome arrives later through the listener
                // above.
                wei_xin_friend.share(sp);
                // Dismissing at once is fine for the callbacks, because they show snackbars
                // through mContext rather than through this dialog.
                mCustomShareDialog.dismiss();
            }
        });
        mShareWeiXinMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the WeChat friends handler, but it targets the WechatMoments
                // platform and uses the moments strings.
                MixPanelStatic.Share_WebFlow(mFlow);
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                // ShareSDK.getPlatform is called on each tap, so the listener set just below
                // replaces whatever the previous tap attached.
                Platform wei_xin_friends = ShareSDK.getPlatform(WechatMoments.NAME);
                sp.setImagePath(mFlowShareImgPath);
                wei_xin_friends.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_moments_share_successfully) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.parseColor("#2d91ee"))
                                );
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_moments_share_fail) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.RED)
                                );
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SnackbarManager.show(
                                        Snackbar.with(mContext) // context
                                                .text(R.string.wechat_moments_share_cancel) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .actionColor(Color.parseColor("#2d91ee"))
                                );
                            }
                        });
                    }
                });
                wei_xin_friends.share(sp);
                mCustomShareDialog.dismiss();
            }
        });
        mShareXinLangWeiBo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelStatic.Share_WebFlow(mFlow);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                final Platform xin_lang = ShareSDK.getPlatform(SinaWeibo.NAME);
                sp.setShareType(Platform.SHARE_IMAGE);
                // Weibo shares only when an image path was supplied. With a null path the tap does
                // nothing: no share, no snackbar, and the dialog stays open.
                if (mFlowShareImgPath != null){
                    sp.setImagePath(mFlowShareImgPath);
                    xin_lang.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackbarManager.show(
                                            Snackbar.with(mContext) // context
                                                    .text(R.string.sina_share_successfully) // text to display
                                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                    .actionColor(Color.parseColor("#2d91ee"))
                                    );
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackbarManager.show(
                                            Snackbar.with(mContext) // context
                                                    .text(R.string.sina_share_fail) // text to display
                                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                    .actionColor(Color.RED)
                                    );
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackbarManager.show(
                                            Snackbar.with(mContext) // context
                                                    .text(R.string.sina_share_cancel) // text to display
                                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                    .actionColor(Color.parseColor("#2d91ee"))
                                    );
                                }
                            });
                        }
                    });
                    xin_lang.share(sp);
                    // Dismissal sits inside the null check, so it happens only when a Weibo share
                    // was actually started.
                    mCustomShareDialog.dismiss();
                }
            }
        });
    }

    /**
     * Stores a title and URL for the web-app share type; the three image handlers above read mFlow
     * and mFlowShareImgPath instead.
     */
    public void setShareInfo(String title, String url) {
        mCurrentWebAppName = title;
        mCurrentWebAppUrl = url;
    }

    /**
     * Logged by every handler through MixPanelStatic when the user taps an entry.
     */
    WebFlow mFlow;
    /**
     * Local image path handed to ShareParams.setImagePath; Weibo checks it for null, while the two
     * WeChat handlers pass it on unchecked.
     */
    String mFlowShareImgPath;
    /**
     * Call this before the dialog is shown, or at least before a tap, since handlers read both
     * fields only at click time.
     */
    public void setFlowShareInfo(String uri, WebFlow flow){
        mFlowShareImgPath = uri;
        mFlow = flow;
    }

}
