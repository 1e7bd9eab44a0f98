/*
 * Converts images between content Uris and base64 JPEG data URLs, and saves a decoded base64
 * string as an image file. Bitmap2Base64 works on its own thread and reports the whole batch
 * through the ChangeToBase64Listener. saveImageData runs on the caller's thread, reports through
 * the ChangeToBitMapListener and also returns the file's Uri string. Both listeners must be set
 * before the matching call, since the code only logs or skips when they are null. The success flag
 * is shared state written by the background conversion and read through getSuccess.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import cn.cyrilia.cloudtask.utils.FileChooser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class BitmapBase64Handler {
    public ChangeToBitMapListener mChangeBMListener;
    public ChangeToBase64Listener mChangeToB64Listener;
    private DisplayImageOptions mOptions;
    public File mPhotoFile;
    /**
     * Written by the background thread in Bitmap2Base64; after a batch it is true only if every
     * image was encoded, and false once one fails.
     */
    boolean success = false;

    public BitmapBase64Handler() {
    }

    /**
     * 将bitmap转换成base64格式的字符串
     *
     * @param context
     * @param uriList
     */
    public void Bitmap2Base64(final Context context, final List<Uri> uriList) {

        // Encoded strings are collected in the same order as uriList and handed to onSuccess as
        // one list.
        final List<String> returns = new ArrayList<>();
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Decoding and compressing happen off the calling thread, so both listener callbacks
        // arrive on this new thread and any UI work must be posted back by the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = uriList.size();
                for (int i = 0; i < size; i++) {
                    try {
                        // A null path makes the File constructor throw NullPointerException, which
                        // the catch below turns into a failure of the whole batch.
                        File imgFile = new File(FileChooser.getPath(context, uriList.get(i)));
                        InputStream inputStream = context.getContentResolver().openInputStream(uriList.get(i));
                        // decodeStream returns null for data it can't decode; the compress call
                        // then throws, which is caught the same way.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 70 on the 0–100 JPEG scale trades some detail for a shorter
                        // base64 string.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                        // NO_WRAP keeps the encoded text on one line, so it can be joined straight
                        // into a data URL.
                        String result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                        baos.flush();
                        baos.close();
                        // The prefix makes a data URL; Base642Bitmap strips everything up to the
                        // first comma, so these strings can be decoded back by this class.
                        returns.add("data:image/jpeg;base64," + result);
                        success = true;
                    } catch (Exception e) {
                        Log.e("bitmap2base64", "转码失败: " + e.getLocalizedMessage());
                        success = false;
                        // One failing Uri stops the loop, so images after it are never read and
                        // the partial list is not delivered.
                        break;
                    }
                }
                // With an empty uriList the loop never runs and success keeps its earlier value,
                // so a fresh handler reports onFailure rather than an empty success list.
                if (success) {
                    if (mChangeToB64Listener != null) {
                        mChangeToB64Listener.onSuccess(returns);
                    } else {
                        Log.e("bitmap2base64", "change listener is null");
                    }
                } else {
                    if (mChangeToB64Listener != null) {
                        try {
                            mChangeToB64Listener.onFailure("转码失败!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("bitmap2base64", "change listener is null");
                    }
                }
            }
        }).start();
    }


    /**
     * 将base64字符串解码为bitmap
     *
     * @param base64Data
     * @return
     */
    public Bitmap Base642Bitmap(String base64Data) {
        // indexOf returns -1 when there is no comma, so adding 1 decodes the whole string; for
        // "data:image/jpeg;base64,AAAA" only "AAAA" is decoded. decodeByteArray returns null when
        // the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);   //without any "data:...;base64," prefix
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 将获取到的base64转码后的bitmap保存到sd卡
     *
     * @param base64
     */
    public String saveImageData(String base64) {
        Bitmap basebitmap = Base642Bitmap(base64);
        // The file name changes once per second, so two saves in the same second target the same
        // file.
        mPhotoFile = new File("/sdcard/cyrilia/", getPhotoFileName());
        // An existing file with the same name is removed first, so the new image never mixes with
        // older bytes.
        if (mPhotoFile.exists()) {
            // 每次都删除创建新文件
            mPhotoFile.delete();
        }

        List<String> returns = new ArrayList<>();
        // The Uri string is taken before writing; onSuccess receives it as a one-element list.
        returns.add(Uri.fromFile(mPhotoFile).toString());
        try {
            if (basebitmap == null) {
                // A null bitmap is turned into an IOException so it reaches onFailure through the
                // same catch as write errors.
                throw new IOException("not an image");
            }
            FileOutputStream out = new FileOutputStream(mPhotoFile);
            basebitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (mChangeBMListener != null) {
                mChangeBMListener.onSuccess(returns);
            }
        } catch (FileNotFoundException e) {
            if (mChangeBMListener != null) {
                mChangeBMListener.onFailure(e.getLocalizedMessage());
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (mChangeBMListener != null) {
                mChangeBMListener.onFailure(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
        // The Uri string is returned even when writing failed, so callers must rely on the
        // listener to know whether the file exists.
        return Uri.fromFile(mPhotoFile).toString();
    }

    /**
     * 照片以IMG_yyyy-MM-dd_HH-mm-ss.jpg为格式命名
     *
     * @return
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text; the rest is the date and time to the second in the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    public boolean getSuccess() {
        return success;
    }

    public void setChangeToB64Listener(ChangeToBase64Listener changeListener) {
        mChangeToB64Listener = changeListener;
    }

    public void setChangeToBMListener(ChangeToBitMapListener changeToBMListener) {
        mChangeBMListener = changeToBMListener;
    }


    public interface ChangeToBase64Listener {
        void onSuccess(List<String> base64Strings);

        /**
         * Declared with JSONException so implementations can build JSON replies; Bitmap2Base64
         * catches and logs it.
         */
        void onFailure(String errorMessage) throws JSONException;
    }

    public interface ChangeToBitMapListener {
        void onSuccess(List<String> uriStringList);

        void onFailure(String errorMessage);
    }
}
