/*
 * Bridges a web-flow request for an image to the native camera or gallery screen and reports the
 * chosen image back through a NativeActionListener. takeAPhoto and pickAnImage each register a
 * receiver on the same broadcast action, then start the matching activity with a request code and
 * the caller context's class name. When that activity broadcasts its result, the receiver
 * unregisters itself and turns the "uri" extra into one of two reports. A success carries a
 * one-element list with that URI string; a failure carries a localized message.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.takePicture.PickPictureActivity;
import cn.cyrilia.cloudtask.common.takePicture.TakePictureActivity;
import cn.cyrilia.cloudtask.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NativeActionImagePicker extends  NativeAction  {

	/**
	 * Hold the receiver created by the latest call, so onReceive can unregister that same
	 * instance.
	 */
	private PickAnImageReceiver mPickAnImageReceiver;
	private TakeAPhotoReceiver mTakeAPhotoReceiver;
	private NativeActionListener mActionImagePickerListener;
	private Context mImagePickerContext;
	
	public NativeActionImagePicker(Context context,Activity activity,NativeActionListener listener) {
		super(context, activity);
		mImagePickerContext = context;
		mActionImagePickerListener = listener;
	}

	
	public void takeAPhoto(){
		
		//register receiver 
		String BROADCASTNAME = "com.lydiabox.android.webflow.image.picker";
		IntentFilter intentFilter = new IntentFilter(BROADCASTNAME);
		mTakeAPhotoReceiver = new TakeAPhotoReceiver();
		// Registering before startActivity means the receiver is already listening when the camera
		// screen sends its result.
		mImagePickerContext.registerReceiver(mTakeAPhotoReceiver, intentFilter);
		
		//start take picture activity
		Intent takePhoto = new Intent(mImagePickerContext,TakePictureActivity.class);
		Bundle bundle = new Bundle();
		// The camera screen gets its own web-flow request code, while pickAnImage passes the
		// literal 1 to the picker screen.
		bundle.putInt("requestCode", TakePictureActivity.WEB_FLOW_REQUEST_CODE);
		takePhoto.putExtras(bundle);
		takePhoto.putExtra("className", mImagePickerContext.getClass().getName());
		mImagePickerContext.startActivity(takePhoto);
	}
	
	public void pickAnImage(){
		//register receiver 
		String BROADCASTNAME = "com.lydiabox.android.webflow.image.picker";
		IntentFilter intentFilter = new IntentFilter(BROADCASTNAME);
		mPickAnImageReceiver = new PickAnImageReceiver();
		mImagePickerContext.registerReceiver(mPickAnImageReceiver, intentFilter);
		
		Intent pickImage = new Intent(mImagePickerContext,PickPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", 1);
		pickImage.putExtras(bundle);
		pickImage.putExtra("className", mImagePickerContext.getClass().getName());
		mImagePickerContext.startActivity(pickImage);
	}
	
	
	/**
	 * Handles the gallery result. It unregisters first, so each registration delivers at most one
	 * result, then maps the extras to a failure or a success.
	 */
	public class PickAnImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 1. unregister receiver
			mContext.unregisterReceiver(mPickAnImageReceiver);

			
			// 2. get result
			Bundle picture = intent.getExtras();
			
			// A result with no extras at all is reported as an unknown error. A "uri" extra equal
			// to the literal "error" means no picture was chosen.
			if (picture==null) {
				try {
					mActionImagePickerListener.onNativeActionFailure(Utils.getStringById(R.string.unknow_err));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if(picture.getString("uri").equals("error")) {
				try {
					mActionImagePickerListener.onNativeActionFailure(Utils.getStringById(R.string.havent_choose_picture));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				Uri url = Uri.parse(picture.getString("uri"));
				List returns = new ArrayList<String>();
				returns.add(picture.getString("uri"));
				try {
					mActionImagePickerListener.onNativeActionSuccess(returns);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		}
	}
	
	/**
	 * Follows the same flow as PickAnImageReceiver for the camera result, but has no separate
	 * branch for a missing bundle; only the "error" value leads to a failure.
	 */
	public class TakeAPhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 1. unregister receiver
			mContext.unregisterReceiver(mTakeAPhotoReceiver);

			
			// 2. get result
			Bundle picture = intent.getExtras();
			
			if(picture.getString("uri").equals("error")) {
				try {
					mActionImagePickerListener.onNativeActionFailure(Utils.getStringById(R.string.havent_choose_picture));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				Uri url = Uri.parse(picture.getString("uri"));
				List returns = new ArrayList<String>();
				returns.add(picture.getString("uri"));
				try {
					mActionImagePickerListener.onNativeActionSuccess(returns);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		}
	}
	

}
