/*
 * Shows a modal text-input dialog whose list suggests up to five earlier inputs containing what
 * the user has typed so far. The constructor loads every stored UserInputHistory from DBService
 * once. A TextWatcher then filters that cached list through matchHistory on each edit and installs
 * a new adapter. Tapping a suggestion copies it into the field. The confirm and cancel areas only
 * forward to listeners the caller sets, so the caller reads the text with getContentText and
 * dismisses the dialog itself.
 */
package cn.cyrilia.cloudtask.widget.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.UserInputHistory;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutCircleRipple;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutRipple;

import java.util.ArrayList;
import java.util.List;

public class CustomWebFlowInputTextDialog extends Dialog {

    /**
     * 确定按钮的点击事件
     */
    private PositiveOnClickListener mPositiveOnClickListener;
    /**
     * 取消按钮的点击事件
     */
    private NegativeOnClickListener mNegativeOnClickListener;

    Activity mActivity;
    private TextView mTitle;
    private EditText mSearchContentEt;
    private LayoutCircleRipple mPositiveRipple;
    private LinearLayout mNegativeLl;
    private ListView mUserHistoryLv;
    private userInputHistoryAdapter mUserInputHistoryAdapter;
    private Context mContext;

    /**
     * Full history loaded once in the constructor; it is not reloaded while the dialog is open.
     */
    private List<UserInputHistory> mUserInputHistoryList = new ArrayList<>();

    /**
     * Current filtered subset shown in the list, rebuilt from mUserInputHistoryList on every text
     * change.
     */
    private List<UserInputHistory> mMatchInputHistoryList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so the
     * delayed keyboard request runs on that thread.
     */
    Handler mHandler = new Handler();

    public CustomWebFlowInputTextDialog(Context context, int themesId, Activity activity) {
        super(context, themesId);
        this.setContentView(R.layout.custom_input_text_dialog);
        mContext = context;
        mActivity = activity;
        mTitle = (TextView) findViewById(R.id.custom_input_dialog_title);
        mSearchContentEt = (EditText) findViewById(R.id.custom_input_dialog_content);
        mPositiveRipple = (LayoutCircleRipple) findViewById(R.id.custom_input_dialog_confirm_ripple);
        mPositiveRipple.setBackgroundColor(Utils.getColorByAttr(mContext, R.attr.Lydia_default_bg_color_light_white));
        mNegativeLl = (LinearLayout) findViewById(R.id.custom_input_dialog_cancel_ll);
        mUserHistoryLv = (ListView) findViewById(R.id.custom_input_dialog_user_input_history_lv);

        // Waits 400 ms after construction before asking Utils.showSoftInput to open the keyboard
        // for the input field.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mContext, mSearchContentEt);
            }
        }, 400);

        mUserInputHistoryList = DBService.getInstance(mContext).getAllUserInputHistory();
        // The field is still empty here, so matchHistory returns an empty list and no suggestions
        // show until the user types.
        mMatchInputHistoryList = matchHistory(mUserInputHistoryList, mSearchContentEt.getText().toString());
        mUserInputHistoryAdapter = new userInputHistoryAdapter(mMatchInputHistoryList);
        mUserHistoryLv.setAdapter(mUserInputHistoryAdapter);

        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // Back key and outside touches do not close the dialog, so the caller must dismiss it,
        // typically from one of the two listeners.
        setCancelable(false);
        mSearchContentEt.addTextChangedListener(mTextWatcher);
        mPositiveRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setPositiveOnClickListener has been called; the dialog
                // neither dismisses nor reads the text itself.
                if (mPositiveOnClickListener != null)
                    mPositiveOnClickListener.onClick();
            }
        });
        mNegativeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeOnClickListener != null)
                    mNegativeOnClickListener.onClick();
            }
        });


    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change refilters the cached history and installs a new adapter over the result,
            // rather than updating mUserInputHistoryAdapter.
            mMatchInputHistoryList = matchHistory(mUserInputHistoryList, mSearchContentEt.getText().toString());
            mUserHistoryLv.setAdapter(new userInputHistoryAdapter(mMatchInputHistoryList));
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };


    public void setPositiveOnClickListener(PositiveOnClickListener positiveOnClickListener) {
        this.mPositiveOnClickListener = positiveOnClickListener;
    }

    public void setNegativeOnClickListener(NegativeOnClickListener negativeOnClickListener) {
        this.mNegativeOnClickListener = negativeOnClickListener;
    }

    public String getContentText() {
        return mSearchContentEt.getText().toString();
    }

    public EditText getContentEtv() {
        return mSearchContentEt;
    }


    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    /**
     * Returns up to five history entries containing the given text, newest match first.
     */
    public List matchHistory(List<UserInputHistory> originList, String content) {
        int size = originList.size();
        List<UserInputHistory> newMatchUserInputList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // An empty query breaks on the first pass, so empty text yields an empty list rather
            // than the whole history.
            if (content.equals(""))
                break;
            // Uses String.contains, so matching is a case-sensitive substring test; a null input
            // content would throw here.
            if (originList.get(i).getInputContent().contains(content)) {
                newMatchUserInputList.add(originList.get(i));
            }
        }
        int matchCount = newMatchUserInputList.size();
        // Example: 7 matches at indexes 0 to 6 give maxSize 5, and the loop below adds indexes 6,
        // 5, 4, 3, 2. Two matches give maxSize 2 and indexes 1, 0.
        int maxSize = matchCount < 5 ? matchCount : 5;
        List<UserInputHistory> matchList = new ArrayList<>();
        for (int i = 0; i < maxSize; i++) {
            matchList.add(newMatchUserInputList.get(matchCount - 1 - i));
        }
        return matchList;
    }

    /**
     * Lists the match list it was built with; a new instance is created for every text change.
     */
    private class userInputHistoryAdapter extends BaseAdapter {
        private List<UserInputHistory> mList = new ArrayList<>();

        public userInputHistoryAdapter(List<UserInputHistory> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates without a parent only for new
            // rows.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_user_input_history, null);
            LayoutRipple ripple = (LayoutRipple) convertView.findViewById(R.id.item_user_input_history_layout_rp);
            TextView history = (TextView) convertView.findViewById(R.id.item_user_input_history_tv);
            history.setText(mList.get(position).getInputContent());
            // A fresh listener is attached on every bind, so a recycled row always fills in its
            // current entry's text.
            ripple.setOnClickListener(new onRippleItemClickListener(mList.get(position).getInputContent()));
            return convertView;
        }
    }


    /**
     * Carries the text of one suggestion row into the input field when that row is tapped.
     */
    public class onRippleItemClickListener implements View.OnClickListener {

        String mContent;

        public onRippleItemClickListener(String content) {
            this.mContent = content;
        }

        @Override
        public void onClick(View v) {
            // Fill in the chosen entry without re-running the history match
            mSearchContentEt.removeTextChangedListener(mTextWatcher);
            mSearchContentEt.setText(mContent);
            // Re-attaching the watcher means later typing filters the history again.
            mSearchContentEt.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Callbacks take no arguments; listeners read the entered text through getContentText.
     */
    public interface PositiveOnClickListener {
        public void onClick();
    }

    public interface NegativeOnClickListener {
        public void onClick();
    }
}
