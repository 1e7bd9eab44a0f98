/*
 * Launches the camera to write a photo to a new JPEG on external storage, then handles the result
 * according to the request code the caller passed. For code 0 it decodes the file, stores it as a
 * Base64 string in PictureStore and starts the activity named by the "className" extra. For code 1
 * it broadcasts the image's content URI, or "error". The target path lives in mCurrentFilePath and
 * is saved across recreation so the result can still find the file. The activity shows nothing of
 * its own, and every result path ends by finishing it.
 */
package cn.cyrilia.cloudtask.common.takePicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.utils.PictureStore;
import cn.cyrilia.cloudtask.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 该类作为一个中转，调用拍照后转到图片的处理
 * 全过程不做展示
 */
public class TakePictureActivity extends BaseActivity {
    /**
     * Request code whose result is decoded, stored and handed to the calling activity.
     */
    public static final int JS_REQUEST_CODE = 0;
    /**
     * Request code whose result is broadcast as a content URI string.
     */
    public static final int WEB_FLOW_REQUEST_CODE = 1;
    /**
     * Path of the file the camera was told to write; built in onCreate or restored from the saved
     * state.
     */
    public String mCurrentFilePath;
    int mRequestCode;
    /**
     * Resolved from the "className" extra in onCreate and used as the target of the code-0
     * follow-up intent.
     */
    private Class<?> fromClass;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getIntent().getStringExtra("className");
        try {
            fromClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Also used as the camera's request code, so it decides the branch taken in
        // onActivityResult.
        mRequestCode = getIntent().getExtras().getInt("requestCode");
        // Returning early keeps a recreated instance from launching the camera a second time.
        if (savedInstanceState != null) {
            // recreated while the camera is open: its result comes back to this instance
            mCurrentFilePath = savedInstanceState.getString("currentFilePath");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Photos go in a cyrilia folder at the external storage root, which is created on first
        // use.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "cyrilia" + File.separator);
        if (!root.exists()) {
            root.mkdirs();
        }
        // The millisecond timestamp keeps names distinct; for example, 1234 ms gives img_1234.jpg.
        String fname = "img_" + System.currentTimeMillis() + ".jpg";

        File imageFile = new File(root, fname);
        mCurrentFilePath = imageFile.getPath();

        // With EXTRA_OUTPUT set, the camera writes the full image to this file, which
        // onActivityResult reads back.
        Uri outputFileUri = Uri.fromFile(imageFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // The caller's request code is passed through, so the result comes back with the same
        // code.
        startActivityForResult(takePictureIntent, mRequestCode);
    }

    /**
     * Keeps the target path so that an instance recreated during capture can still read the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFilePath", mCurrentFilePath);
    }

    /**
     * Only request codes 0 and 1 do anything besides finishing the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        Bundle bundle;
        switch (requestCode) {
            case JS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (mCurrentFilePath == null) {
                        finish();
                        return;
                    }
                    Bitmap bmp = null;
                    try {
                        Uri uri;
                        // The file is looked up as a content URI; if none is found, bmp stays null
                        // and the activity just finishes.
                        uri = Utils.getImageContentUri(this, new File(mCurrentFilePath));

                        if (uri != null) {
                            // try-with-resources closes the stream even when decoding throws.
                            try (InputStream in = getContentResolver().openInputStream(uri)) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bmp == null) {
                        finish();
                        return;
                    }
                    String picture = Bitmap2Base64(bmp);
                    // The Base64 string is passed through PictureStore, not through the intent;
                    // the intent carries only a "picture" marker extra.
                    PictureStore.storePicture(picture);
                    Intent new_intent = new Intent();
                    new_intent.putExtra("picture", "picture");
                    new_intent.setClass(this, fromClass);
                    startActivity(new_intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case WEB_FLOW_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Receivers get the URI under the "uri" key, or "error" when no content URI
                    // was found.
                    intent = new Intent("com.lydiabox.android.webflow.image.picker");
                    bundle = new Bundle();
                    Uri uri = Utils.getImageContentUri(this, new File(mCurrentFilePath));
                    bundle.putString("uri", uri == null ? "error" : uri.toString());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                } else {
                    // A cancelled or failed capture is reported with the same action and "error".
                    intent = new Intent("com.lydiabox.android.webflow.image.picker");
                    bundle = new Bundle();
                    bundle.putString("uri", "error");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
        finish();
    }


    /**
     * Encodes as JPEG at quality 100. Base64.NO_WRAP leaves the string with has no line breaks.
     * Returns null if any exception is thrown.
     */
    public String Bitmap2Base64(Bitmap bitmap) {
        String result;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
