/*
 * Backs a ListView of actions parsed from an action-list JSON string. Each row shows the action's
 * icon, name, group header, a readable summary of its inputs and outputs, and an add button whose
 * state depends on whether the action's id appears in the chosen-action JSON strings. Each bind
 * maps the global position to a group and an index, builds the summaries through translateToZh,
 * and wires two ActionClickListener instances that forward to the registered
 * ActionLoaderAdapterListener. On a tap, the listener receives the current expanded flag and picks
 * showInputOutput or hideInputOutput, and the adapter then flips that flag. The listener must be
 * set before any tap is handled.
 */
package cn.cyrilia.cloudtask.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ParseActionListJsonArray;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.ButtonRectangle;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutRipple;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutRippleListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens grouped actions from the parsed JSON into one list. Positions are global and are
 * converted to (group, index in group) on every bind. mExpandedStates maps each position to whether its
 * input/output panel is expanded.
 */
public class ActionLoaderAdapter extends BaseAdapter {
    /**
     * ACTION_UN_CHOSE and ACTION_CHOSE are results of getActionStatus. SHOW_INPUT_OUTPUT and
     * CHOOSE_THIS_ACTION select what an ActionClickListener does. The two pairs share the values 0
     * and 1 but are never compared with each other.
     */
    private static final int ACTION_UN_CHOSE = 0;
    private static final int ACTION_CHOSE = 1;
    private static final int SHOW_INPUT_OUTPUT = 0;
    private static final int CHOOSE_THIS_ACTION = 1;
    HashMap mExpandedStates;
    /**
     * These are scratch values overwritten on every getView. The listeners copy them in their
     * constructors, so later binds do not change a listener that has already been created.
     */
    int mGroupPosition;
    int mPositionInGroup;
    boolean mHasReused;
    private ParseActionListJsonArray mJsonArray;
    private Context mContext;
    private int mGroupCount;
    /**
     * Each entry is a JSON object string with an integer "id". getActionStatus compares these ids
     * against the row's action id. The list starts empty, so every row reads as not chosen until
     * it is set.
     */
    private List<String> mActionListJsonString = new ArrayList<>();
    private ActionLoaderAdapterListener mActionListAdapterListener;
    /**
     * Shows a placeholder while loading, for an empty URI and on failure. Images are cached in
     * memory and on disk and drawn with a corner radius of 15.
     */
    private DisplayImageOptions mOptions;
    /**
     * Used only to scroll the list after the last row expands.
     */
    private ListView mListView;

    /**
     * If parsing throws, the exception is printed and mJsonArray stays unset before getGroupCount
     * is called on it.
     */
    public ActionLoaderAdapter(Context mContext, String jsonString, ListView listView) {
        mExpandedStates = new HashMap<>();
        this.mContext = mContext;
        this.mListView = listView;

        try {
            this.mJsonArray = new ParseActionListJsonArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mGroupCount = mJsonArray.getGroupCount();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_placeholder).showImageForEmptyUri(R.mipmap.ic_placeholder).showImageOnFail(R.mipmap.ic_placeholder).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(15)).build();//构建完成
        // Every position starts collapsed, so the Boolean unboxing of mExpandedStates.get in
        // getView always finds a value for the initial data.
        for (int i = 0; i < getCount(); i++) {
            mExpandedStates.put(i, false);
        }
    }

    /**
     * Replaces the data and group count, and seeds positions past the old count as collapsed.
     * Flags in mExpandedStates stay keyed by position, not by action.
     */
    public void updateView(String json) throws JSONException {
        mJsonArray = new ParseActionListJsonArray(json);
        mGroupCount = mJsonArray.getGroupCount();
        for (int i = mExpandedStates.size(); i < getCount(); i++) {
            mExpandedStates.put(i, false);
        }
        // The list rebinds its visible rows with the new data, and old rows keep their flags by
        // position.
        notifyDataSetChanged();
    }

    public void setActionListJsonString(List<String> mActionListJsonString) {
        this.mActionListJsonString = mActionListJsonString;
    }

    /**
     * Returns the total action count over all groups. On a JSONException it logs and returns 0, so
     * the list shows no rows.
     */
    @Override
    public int getCount() {
        int actionCount = 0;
        try {
            actionCount = mJsonArray.getAllActionCount();
        } catch (JSONException e) {
            Log.d("get count", e.getLocalizedMessage());
        }
        return actionCount;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled convertView is reused, but a new holder is made and every child view is
        // looked up again on each bind. Nothing is stored in the view's tag except the position on
        // layoutRipple.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_web_flow_action_list, null);
            mHasReused = false;
        } else {
            holder = new ViewHolder();
            mHasReused = true;// has reused.
        }

        holder.contentTextView = (TextView) convertView.findViewById(R.id.item_web_flow_action_list_content_tv);
        holder.imageView = (ImageView) convertView.findViewById(R.id.item_web_flow_action_list_image_view);
        holder.headTextView = (TextView) convertView.findViewById(R.id.item_web_flow_action_list_head_tv);
        holder.layoutRipple = (LayoutRipple) convertView.findViewById(R.id.item_web_flow_action_list_ripple);
        holder.inputLl = (LinearLayout) convertView.findViewById(R.id.item_web_flow_action_list_input_ll);
        holder.outputLl = (LinearLayout) convertView.findViewById(R.id.item_web_flow_action_list_output_ll);
        holder.inputTv = (TextView) convertView.findViewById(R.id.item_web_flow_action_list_input_tv);
        holder.outputTv = (TextView) convertView.findViewById(R.id.item_web_flow_action_list_output_tv);
        holder.inputOutputLl = (LinearLayout) convertView.findViewById(R.id.item_web_flow_action_list_ll);
        holder.statusBtn = (ButtonRectangle) convertView.findViewById(R.id.item_web_flow_action_list_status_btn);

        // This tag is the key the click listener uses to read and toggle mExpandedStates.
        holder.layoutRipple.setTag(position);

        // Get group position.
        mGroupPosition = getCurrentGroupPosition(position);
        // Get position in group.
        mPositionInGroup = getCurrentPositionInGroup(position);

        // Get input and output.
        String input = null;
        String output = null;
        // If either call throws, input or output stays null. The length check in the next try then
        // fails, and that try's catch ends binding for this row.
        try {
            input = getInputString(mGroupPosition, mPositionInGroup);
            output = getOutputString(mGroupPosition, mPositionInGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The panel height is built in dp: 20 for each non-empty input or output line, plus 20
            // for the last row or 2 for the others. For example, a middle row with both lines
            // gives 20+20+2 = 42 dp, and the last row with only output gives 20+20 = 40 dp.
            int height = 0;
            // Set Status button work.
            if (getActionStatus(mGroupPosition, mPositionInGroup) == ACTION_UN_CHOSE) {
                // Not chosen.
                holder.statusBtn.setText(mContext.getResources().getString(R.string.add));
                holder.statusBtn.setTextColor(mContext.getResources().getColor(R.color.day_bg_color_blue));
                // Only rows not yet chosen get a CHOOSE_THIS_ACTION listener. Its position, holder
                // and height are unused, so 0 and null are passed for them.
                holder.statusBtn.setOnClickListener(new ActionClickListener(CHOOSE_THIS_ACTION, mGroupPosition, mPositionInGroup, 0, null, 0));
            } else {
                // Is already chosen
                holder.statusBtn.setOnClickListener(null);
                // Rows already chosen keep the button visible but inert, because its listener was
                // cleared just above.
                holder.statusBtn.setVisibility(View.VISIBLE);
                holder.statusBtn.setTextColor(mContext.getResources().getColor(R.color.day_text_color_black_3));
                holder.statusBtn.setText(mContext.getResources().getString(R.string.already_add));
            }
            // Show action name.
            holder.contentTextView.setText(mJsonArray.getActionByPosition(mGroupPosition, mPositionInGroup).getJSONObject("name").getString("cn"));
            // Set action input string.
            if (input.length() > 0) {
                holder.inputLl.setVisibility(View.VISIBLE);
                holder.inputTv.setText(input);
                height += 20;
            } else {
                holder.inputLl.setVisibility(View.GONE);
            }
            // Set action output string.
            if (output.length() > 0) {
                holder.outputLl.setVisibility(View.VISIBLE);
                holder.outputTv.setText(output);
                height += 20;
            } else {
                holder.outputLl.setVisibility(View.GONE);
            }
            // Set height of input and output div.
            if (position + 1 == this.getCount()) {
                height += 20;
            } else {
                height += 2;
            }
            final int finalHeight = height;
            // The listener gets the same finalHeight that the expanded-state restore below uses,
            // so animating and rebinding give the panel one height.
            final ActionClickListener listener = new ActionClickListener(SHOW_INPUT_OUTPUT, mGroupPosition, mPositionInGroup, position, holder, finalHeight);
            holder.layoutRipple.setRippleListener(new LayoutRippleListener() {
                @Override
                public void onRippleStart() {

                }

                @Override
                public void onEventUp() {
                    holder.inputOutputLl.setVisibility(View.VISIBLE);
                    listener.onClick(holder.layoutRipple);
                }

                @Override
                public void onRippleEnd() {

                }
            });
            // Restores the expanded state for this position. The dp height is applied on every
            // bind, as a recycled panel may still have another row's height.
            if ((Boolean) mExpandedStates.get(position)) {
                holder.inputOutputLl.setVisibility(View.VISIBLE);
                int valueHeight = Utils.dpToPx(finalHeight, mContext.getResources());
                holder.inputOutputLl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, valueHeight));

            } else {
                holder.inputOutputLl.setVisibility(View.GONE);
            }
            // Get and show image.
            ImageLoader.getInstance().displayImage(mJsonArray.getIconInGroupByPosition(mGroupPosition, mPositionInGroup), holder.imageView, mOptions);

            // Set group name on the first item of a group.
            if (mPositionInGroup == 0) {
                holder.headTextView.setVisibility(View.VISIBLE);
                holder.headTextView.setText(mJsonArray.getGroupNameByPosition(mGroupPosition).getString("cn"));
            } else {
                holder.headTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure in binding, such as a null summary or a missing "name"/"cn" key, is only
            // logged. The partly bound row is still returned.
            Log.e("return covert view", e.getLocalizedMessage());
        }
        return convertView;
    }

    /**
     * Builds the input summary from the action's "required" then "optional" arrays. A missing
     * array or field throws JSONException. Entries are joined with "、". Optional ones get the
     * "(可选)" suffix, and an "or" entry lists each alternative in brackets, joined by " 或 ", all
     * with the entry's count. For example, required [{count:1,type:"Text"}] and optional
     * [{count:2,type:"URL"}] give "文字、2个网址(可选)".
     */
    public String getInputString(int groupPosition, int positionInGroup) throws JSONException {
        String tempContent;
        String translateContent = "";
        String type;
        JSONObject actionObject = mJsonArray.getActionByPosition(groupPosition, positionInGroup);
        JSONArray requiredArray = actionObject.getJSONArray("required");
        JSONArray optionalArray = actionObject.getJSONArray("optional");

        for (int i = 0; i < requiredArray.length(); i++) {
            int count = requiredArray.getJSONObject(i).getInt("count");
            type = requiredArray.getJSONObject(i).getString("type");
            if (type.equals("or")) {
                JSONArray orArray = requiredArray.getJSONObject(i).getJSONArray("or");
                for (int j = 0; j < orArray.length(); j++) {
                    type = orArray.getJSONObject(j).getString("type");
                    String orText = translateToZh(count, type);
                    orText = "[" + orText + "]";
                    if (j != orArray.length() - 1) {
                        orText += " 或 ";
                    }
                    translateContent += orText;
                }
                if (i != requiredArray.length() - 1) {
                    translateContent += "、";
                }
            } else {
                tempContent = translateToZh(count, type);
                translateContent += tempContent;
                if (i != requiredArray.length() - 1) {
                    translateContent += "、";
                }
            }
        }
        // The separator between the two parts is added only when both are non-empty, so the result
        // never starts or ends with one. Two empty arrays give "", which hides the input line.
        if (requiredArray.length() > 0 && optionalArray.length() > 0) {
            translateContent += "、";
        }
        for (int i = 0; i < optionalArray.length(); i++) {
            int count = optionalArray.getJSONObject(i).getInt("count");
            type = optionalArray.getJSONObject(i).getString("type");
            if (type.equals("or")) {
                JSONArray orArray = optionalArray.getJSONObject(i).getJSONArray("or");
                for (int j = 0; j < orArray.length(); j++) {
                    type = orArray.getJSONObject(j).getString("type");
                    String orText = translateToZh(count, type);
                    orText = "[" + orText + "](可选)";
                    if (j != orArray.length() - 1) {
                        orText += " 或 ";
                    }
                    translateContent += orText;
                }
                if (i != optionalArray.length() - 1) {
                    translateContent += "、";
                }
            } else {
                tempContent = translateToZh(count, type);
                tempContent += "(可选)";
                if (i != optionalArray.length() - 1) {
                    tempContent += "、";
                }
                translateContent += tempContent;
            }
        }
        return translateContent;
    }

    /**
     * Builds the output summary from "returns" with the same joining as the required inputs. The
     * difference is that alternatives of an "or" entry are not bracketed and are joined by "或"
     * without spaces. For example, [{count:1,type:"or",or:[{type:"ImageURL"},{type:"ImageData"}]}]
     * gives "图片链接或图片".
     */
    public String getOutputString(int groupPosition, int positionInGroup) throws JSONException {
        String tempContent;
        String translateContent = "";
        String type;
        JSONArray returns = mJsonArray.getActionByPosition(groupPosition, positionInGroup).getJSONArray("returns");
        for (int i = 0; i < returns.length(); i++) {
            int count = returns.getJSONObject(i).getInt("count");
            type = returns.getJSONObject(i).getString("type");
            if (type.equals("or")) {
                JSONArray orArray = returns.getJSONObject(i).getJSONArray("or");
                for (int j = 0; j < orArray.length(); j++) {
                    type = orArray.getJSONObject(j).getString("type");
                    translateContent += translateToZh(count, type);
                    if (j != orArray.length() - 1) {
                        translateContent += "或";
                    }
                }
                if (i != returns.length() - 1) {
                    translateContent += "、";
                }
            } else {
                tempContent = translateToZh(count, type);
                translateContent += tempContent;
                if (i != returns.length() - 1) {
                    translateContent += "、";
                }
            }
        }
        return translateContent;
    }

    /**
     * A count above 1 is written before the noun with its measure word, so (3, "ImageData") gives
     * "3张图片". Any count of 1 or less gives the bare noun. An unlisted type returns a single space,
     * which is non-empty, so getView still shows that line.
     */
    public String translateToZh(int count, String type) {
        String localizeType = " ";
        switch (type) {
            case "WebPage":
                if (count > 1) {
                    localizeType = count + "个网页";
                } else {
                    localizeType = "网页";
                }
                break;
            case "Geopoint":
                if (count > 1) {
                    localizeType = count + "个地理位置";
                } else {
                    localizeType = "地理位置";
                }
                break;
            case "ImageURL":
                if (count > 1) {
                    localizeType = count + "个图片链接";
                } else {
                    localizeType = "图片链接";
                }
                break;
            case "ImageData":
                if (count > 1) {
                    localizeType = count + "张图片";
                } else {
                    localizeType = "图片";
                }
                break;
            case "MusicURL":
                if (count > 1) {
                    localizeType = count + "个音乐链接";
                } else {
                    localizeType = "音乐链接";
                }
                break;
            case "Text":
                if (count > 1) {
                    localizeType = count + "段文字";
                } else {
                    localizeType = "文字";
                }
                break;
            case "URL":
                if (count > 1) {
                    localizeType = count + "个网址";
                } else {
                    localizeType = "网址";
                }
        }
        return localizeType;
    }

    public void setActionListItemClickListener(ActionLoaderAdapterListener actionLoaderAdapterListener) {
        this.mActionListAdapterListener = actionLoaderAdapterListener;
    }

    /**
     * Each call parses every chosen-action string again and returns ACTION_CHOSE at the first
     * matching id. A string that is not valid JSON or has no integer "id" makes it throw.
     */
    public int getActionStatus(int groupPosition, int positionInGroup) throws JSONException {
        int status = ACTION_UN_CHOSE;
        int tempId;
        JSONObject tempJsonObject = new JSONObject();
        int id = mJsonArray.getActionId(groupPosition, positionInGroup);
        for (int i = 0; i < mActionListJsonString.size(); i++) {
            tempJsonObject = new JSONObject(mActionListJsonString.get(i));
            tempId = tempJsonObject.getInt("id");
            if (tempId == id) {
                status = ACTION_CHOSE;
                break;
            }
        }
        return status;
    }

    /**
     * Walks the groups with a 1-based counter, subtracting each group's size until the counter
     * fits. With group sizes [3,2], position 4 gives a counter of 5. Group 0 leaves 5-3=2, and 2
     * fits in group 1, so the result is group 1. A position past the total never fits and yields
     * 0.
     */
    public int getCurrentGroupPosition(int position) {
        int currentGroupPosition = 0;
        int tempCount = position + 1;
        for (int i = 0; i < mGroupCount; i++) {
            try {
                int actionCountInGroup = mJsonArray.getActionCountInGroup(i);
                if (tempCount > actionCountInGroup) {
                    tempCount -= actionCountInGroup;
                } else {
                    currentGroupPosition = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currentGroupPosition;
    }

    /**
     * This is the same walk as getCurrentGroupPosition, but it returns the remaining counter minus
     * 1. With group sizes [3,2], position 4 leaves 2, giving index 1. A position past the total
     * gives -1.
     */
    public int getCurrentPositionInGroup(int position) {
        int currentActionPositionInGroup = 0;
        int tempCount = position + 1;
        for (int i = 0; i < mGroupCount; i++) {
            try {
                int actionCountInGroup = mJsonArray.getActionCountInGroup(i);
                if (tempCount > actionCountInGroup) {
                    tempCount -= actionCountInGroup;
                } else {
                    currentActionPositionInGroup = tempCount;
                    break;
                }
            } catch (JSONException e) {
                Log.e("get current position", e.getLocalizedMessage());
            }
        }
        return currentActionPositionInGroup - 1;
    }

    /**
     * Grows the panel from 0 to the dp height over 200 ms by replacing its layout params on each
     * frame. When the last row finishes, the list scrolls 60 dp over 300 ms so the panel comes
     * into view.
     */
    public void showInputOutput(final int position, final ViewHolder holder, int height) {
        int valueHeight = Utils.dpToPx(height, mContext.getResources());
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, valueHeight);
        valueAnimator.setDuration(200);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                holder.inputOutputLl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value));
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (position + 1 == ActionLoaderAdapter.this.getCount()) {
                    mListView.smoothScrollBy(Utils.dpToPx(60, mContext.getResources()), 300);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shrinks the panel from the dp height to 0 over 200 ms and does not scroll. Visibility is
     * left as it is, and the next bind sets it to GONE from the flipped flag.
     */
    public void hideInputOutput(final int position, final ViewHolder holder, int height) {
        int valueHeight = Utils.dpToPx(height, mContext.getResources());
        ValueAnimator valueAnimator = ValueAnimator.ofInt(valueHeight, 0);
        valueAnimator.setDuration(200);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                holder.inputOutputLl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value));
            }
        });
        valueAnimator.start();
    }

    /**
     * The views of one row, looked up again on each bind. The fields are public so the adapter
     * listener can pass the holder back to showInputOutput or hideInputOutput.
     */
    public static class ViewHolder {

        public TextView headTextView;
        public LinearLayout inputOutputLl;
        public TextView contentTextView;
        public ImageView imageView;
        public LayoutRipple layoutRipple;
        public LinearLayout inputLl;
        public LinearLayout outputLl;
        public TextView inputTv;
        public TextView outputTv;
        public ButtonRectangle statusBtn;
    }

    /**
     * Captures the group, index, position, holder and the current mJsonArray when the row is
     * bound. After updateView, a chooseAction from an old row still refers to the array it was
     * bound with until that row binds again.
     */
    private class ActionClickListener implements View.OnClickListener {
        int groupPosition;
        int positionInGroup;
        ParseActionListJsonArray parseActionListJsonArray;
        int type;
        ActionLoaderAdapter.ViewHolder holder;
        int position;
        int height;

        public ActionClickListener(int type, int groupPosition, int positionInGroup, int position, ActionLoaderAdapter.ViewHolder holder, int height) {
            this.type = type;
            this.groupPosition = groupPosition;
            this.positionInGroup = positionInGroup;
            this.parseActionListJsonArray = mJsonArray;
            this.position = position;
            this.holder = holder;
            this.height = height;
        }

        @Override
        public void onClick(View v) {
            // The expanded flag is keyed by the position tag that getView set on layoutRipple. The
            // listener receives the flag before the flip, so true means the panel is expanded now.
            // A JSONException from chooseAction is only printed.
            switch (type) {
                case SHOW_INPUT_OUTPUT:
                    mActionListAdapterListener.showInputOutput((Boolean) mExpandedStates.get(holder.layoutRipple.getTag()), this.position, holder, height);
                    if ((Boolean) mExpandedStates.get(holder.layoutRipple.getTag())) {
                        mExpandedStates.put(holder.layoutRipple.getTag(), false);
                    } else {
                        mExpandedStates.put(holder.layoutRipple.getTag(), true);
                    }
                    break;
                case CHOOSE_THIS_ACTION:
                    try {
                        mActionListAdapterListener.chooseAction(this.groupPosition, this.positionInGroup, parseActionListJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
