package cn.cyrilia.cloudtask.utils;

/**
 * Holds the last picture (Base64) taken for a web page, too big to travel in an Intent.
 */
public class PictureStore {

    private static String mPicture;

    public static void storePicture(String picture) {
        mPicture = picture;
    }
}
