/*
 * Saves an image for a web flow and tells a NativeActionListener the outcome. With a URL, the
 * image is downloaded into a timestamped JPEG under the external Download/CloudBox folder; with
 * inline data, the result depends only on the data list. saveImage picks the source from the
 * required-parameter map and runs the URL path on the UI thread, where an async HTTP GET is
 * started. A successful download passes its body bytes to saveImageToFile, which writes them,
 * posts a snackbar with the save path and reports success. Download and write failures report
 * localized failure messages.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.constant.Constant;
import cn.cyrilia.cloudtask.common.webFlowHelper.BitmapBase64Handler;
import cn.cyrilia.cloudtask.utils.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NativeActionSaveImage extends  NativeAction {

	private NativeActionListener mActionSaveImageListener;
	private Context mSaveImageContext;
	private HashMap<String, List> mRequires = new HashMap<String, List>();
	BitmapBase64Handler mHandler = new BitmapBase64Handler();
	 /**
	  * This is display text for the snackbar only; saveImageToFile builds the real directory
	  * separately.
	  */
	 private String SAVE_PICTURE_PATH = "Download/CloudBox/";
	/**
	 * This field hides the mActivity inherited from NativeAction within this class, and the
	 * constructor sets it.
	 */
	Activity mActivity;
	
	
	public NativeActionSaveImage(Context context, Activity activity,NativeActionListener listener, HashMap<String, List> requires) {
		super(context, activity);
		//get context
		mSaveImageContext = context;
		mActionSaveImageListener = listener;
		//get activity
		mActivity = activity;
		//get params
		mRequires = requires; 
	}
	
	public void saveImage() {

		// ImageURL wins when both keys are present. With neither key, the action fails without
		// doing any work.
		if (mRequires.containsKey("ImageURL")) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					saveImageURL();
				}
			});
		} else if (mRequires.containsKey("ImageData")) {
			saveImageData();
		} else {
			try {
				mActionSaveImageListener.onNativeActionFailure(Utils.getStringById(R.string.need_data_picture_or_url));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void saveImageData() {
	
		List<String> data = mRequires.get("ImageData");
		
		// Success here depends only on the list holding at least one entry; nothing is decoded or
		// written on this path.
		if (data.size()>0) {
			try {
				mActionSaveImageListener.onNativeActionSuccess(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mActionSaveImageListener.onNativeActionFailure(Utils.getStringById(R.string.save_fail));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveImageURL() {
		List<String> imageUrls = mRequires.get("ImageURL");
		if (imageUrls.size()>0) {
			
            // Only the first URL is downloaded, and any further entries are ignored.
            String imageUrl = imageUrls.get(0);
            AsyncHttpClient client = Constant.getClient();
            client.get(mSaveImageContext, imageUrl, new AsyncHttpResponseHandler() {
            	
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					String dateString = new String(data);
					// The raw response body is saved as it is, and the .jpg name is applied
					// whatever the content type.
					saveImageToFile(data);
					
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] data,
						Throwable throwable) {
					//error message
					try {
						mActionSaveImageListener.onNativeActionFailure(Utils.getStringById(R.string.get_picture_data_fail));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			try {
				mActionSaveImageListener.onNativeActionFailure(Utils.getStringById(R.string.save_fail));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void saveImageToFile(byte[] data) {

		
		// The folder is created on demand, and mkdirs also creates a missing Download parent.
		File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator
				+ "CloudBox" + File.separator);
		if (!root.exists()) {
			root.mkdirs();
		}
        // Names come from the current millisecond count, e.g. 1234 gives img_1234.jpg.
        String timeStamp = System.currentTimeMillis() + "";
        String fname = "img_"+timeStamp+".jpg";
        File imageFile = new File(root, fname);
	    
        // try-with-resources closes the stream both after a successful write and on IOException.
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
           fileOutputStream.write(data);
       	   fileOutputStream.flush();
       	   // Only the snackbar is posted to the UI thread; success is reported directly from the
       	   // current thread.
       	   mActivity.runOnUiThread(new Runnable() {
			public void run() {
				SnackbarManager.show(Snackbar.with(mSaveImageContext)
			    		 		.text(String.format(Utils.getStringById(R.string.save_picture_to), SAVE_PICTURE_PATH)).actionColor(Color.parseColor("#2d91e1"))
			    		 		.duration(Snackbar.SnackbarDuration.LENGTH_SHORT),
			    						 mActivity);
			}
		    });
       		   try {
				mActionSaveImageListener.onNativeActionSuccess(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
       	   
        } catch (IOException e) {
        
           // Errors while opening or writing the file report a save failure, and a JSONException
           // from that report is only logged.
           try {
			mActionSaveImageListener.onNativeActionFailure(Utils.getStringById(R.string.save_picture_fail));
			} catch (JSONException e1) {
			Log.e("save image", e1.getLocalizedMessage());
			}
        } 
	}
	
	/**
	 * Keeps the local listener field in step with the base class, since every report in this class
	 * reads mActionSaveImageListener.
	 */
	@Override
	public void setNativeActionListener(NativeActionListener listener) {
		super.setNativeActionListener(listener);
		mActionSaveImageListener = listener;
	}
	
}
