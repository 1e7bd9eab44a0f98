/*
 * Shows a text-entry dialog for a web flow and hands the typed text back to a
 * NativeActionListener, remembering distinct entries in the local input history database. The
 * constructor builds the dialog and wires its buttons on the UI thread; inputDialog later sets a
 * title and shows it, also on the UI thread. Confirming dismisses the dialog, appends the text to
 * the returned list, stores it unless it is already present, and reports success. Cancelling
 * dismisses the dialog and reports a cancel.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.Context;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.UserInputHistory;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class  NativeActionInputDialog extends NativeAction {
	private String mContent;
	private CustomWebFlowInputTextDialog mInputTextDialog;
	private Context mInputDialogContext;
    private NativeActionListener mActionInputDialogListener;
    /**
     * This list is never cleared: each confirmation appends to it, so a second confirmation on the
     * same instance reports both entries, e.g. ["a", "b"].
     */
    private List<String> mReturns = new ArrayList<String>();
    
    /**
     * A single history record is reused, and its content is overwritten before every save.
     */
    private UserInputHistory mUserInputHistory = new UserInputHistory();

	public NativeActionInputDialog(Context context, final Activity activity, NativeActionListener listener) {
		super(context, activity);
		mInputDialogContext = context;
		mActionInputDialogListener = listener;
		
		// runOnUiThread runs the block at once when called on the UI thread but only posts it from
		// another thread. In the second case mInputTextDialog can still be null right after
		// construction.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				mInputTextDialog = new CustomWebFlowInputTextDialog(
						mInputDialogContext, R.style.customInputDialog,activity);
		        mInputTextDialog.setNegativeOnClickListener(new CustomWebFlowInputTextDialog.NegativeOnClickListener() {
		            @Override
		            public void onClick() {
		            	mInputTextDialog.dismiss();
		            	try {
							mActionInputDialogListener.onNativeActionCancel();
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        });

		        mInputTextDialog.setPositiveOnClickListener(new CustomWebFlowInputTextDialog.PositiveOnClickListener() {

		            @Override
		            public void onClick() {
		            	mInputTextDialog.dismiss();
		            	
		            	mContent = mInputTextDialog.getContentText().toString();
		            	mReturns.add(mContent);
		            	
		            	//store to storage
		                mUserInputHistory.setInputContent(mContent);
		                saveUserInputToDB(mUserInputHistory);
		                
	            	    // If reporting success throws a JSONException, the exception text is
	            	    // reported as a failure instead.
	            	    try {
		            	    	mActionInputDialogListener.onNativeActionSuccess(mReturns);
		                	} catch (JSONException e) {
		                		try {
									mActionInputDialogListener.onNativeActionFailure(e.toString());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
		                		e.printStackTrace();
		                	}
		                
		            }
		        });

			}
		});
	}
	
	/**
	 * Keeps the local listener field in step with the base class, so button clicks made after this
	 * call reach the new listener.
	 */
	@Override
	public void setNativeActionListener(NativeActionListener listener) {
		super.setNativeActionListener(listener);
		mActionInputDialogListener = listener;
	}
	
	public CustomWebFlowInputTextDialog getDialog(){
		return mInputTextDialog;
	}
	
	
	/**
	 * An id equal to NATIVE_ACTION_INPUT_TEXT selects the text prompt title, and any other id gets
	 * the URL prompt. Both branches reuse the dialog built in the constructor.
	 */
	public void inputDialog(int id){
		if (id == NATIVE_ACTION_INPUT_TEXT) {
		
			mActivity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					
					mInputTextDialog.setTitle(Utils.getStringById(R.string.please_input_text));
					
					mInputTextDialog.show();
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					mInputTextDialog.setTitle(Utils.getStringById(R.string.please_input_url));
					
					mInputTextDialog.show();
					
				}
				
	
			});
		}
	}
	
	
	/**
	 * Loads all stored history and inserts userInput only if no stored entry has exactly equal
	 * content. The comparison is case- and whitespace-sensitive, so entering "abc" and then "abc "
	 * stores both.
	 */
	public void saveUserInputToDB(UserInputHistory userInput) {
		List<UserInputHistory> userInputHistoryList = DBService.getInstance(mContext).getAllUserInputHistory();
		boolean isDuplicate = false;
		for (int i=0; i<userInputHistoryList.size(); i++) {
			if (userInputHistoryList.get(i).getInputContent().toString().equals(userInput.getInputContent().toString())){
				isDuplicate = true;
			}
		}
		if (isDuplicate == false) {
			DBService.getInstance(mContext).insertUserInputHistory(userInput);
		}
	}

}
