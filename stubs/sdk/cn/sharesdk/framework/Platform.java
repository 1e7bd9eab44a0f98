// Stand-in for ShareSDK's Platform (social sharing service): only the members the app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    // ShareSDK's action code for a share
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Reports success at once, on the calling thread, with the parameters it was given.
     */
    public void share(ShareParams params) {
        mListener.onComplete(this, ACTION_SHARE, params.mParams);
    }

    /**
     * There is no sign-in here.
     */
    public boolean isAuthValid() {
        return false;
    }

    public static class ShareParams {
        HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setMusicUrl(String musicUrl) {
            mParams.put("musicUrl", musicUrl);
        }
    }
}
