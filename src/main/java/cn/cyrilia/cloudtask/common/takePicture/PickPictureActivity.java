/*
 * Opens the system gallery picker as soon as it is created. When the picker returns, it sends a
 * broadcast with the result and finishes, so the screen exists only for that round trip.
 */
package cn.cyrilia.cloudtask.common.takePicture;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.cyrilia.cloudtask.BaseActivity;

/**
 * 该类作为一个中转，从相册选取图片后以广播交给 NativeActionImagePicker
 * 全过程不做展示
 */
public class PickPictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The starter must supply an int extra named requestCode, because getExtras() returns null
        // when there are no extras and this line would then throw. onActivityResult passes the
        // code along without checking it.
        startActivityForResult(pickIntent, getIntent().getExtras().getInt("requestCode"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A broadcast always goes out: the picked image's content Uri string, or "error" when none came back.
        Intent intent = new Intent("com.lydiabox.android.webflow.image.picker");
        boolean picked = resultCode == RESULT_OK && data != null && data.getData() != null;
        intent.putExtra("uri", picked ? data.getData().toString() : "error");
        sendBroadcast(intent);
        finish();
    }
}
