package cn.cyrilia.cloudtask.module.main.mine;

import android.content.Context;

import cn.cyrilia.cloudtask.common.scheme.MineFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns every stored web flow into a MineFlowScheme for the "mine" grid, in the order the database
 * returns them. A flow whose JSON does not parse is left out; its row stays stored.
 */
public class MineDataHandler {

    private Context mContext;

    public MineDataHandler(Context context){

        mContext = context;
    }

    public List<MineFlowScheme> getAllCloudTaskMineSchemes() {

        List<WebFlow> webFlowList = DBService.getInstance(mContext).getAllWebFlows();
        List<MineFlowScheme> mineFlowSchemeList = new ArrayList<>();

        for (int i = 0 ; i < webFlowList.size(); i++){

            WebFlow webFlow = webFlowList.get(i);

            MineFlowScheme mineFlowScheme = null;
            try {
                mineFlowScheme = new MineFlowScheme(webFlow.getJsonString());

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // The order and id come from the database row, not from the parsed JSON.
            mineFlowScheme.setOrderBy(webFlow.getOrder_by());
            mineFlowScheme.setWebFlowId(webFlow.getWebFlowId());
            mineFlowSchemeList.add(mineFlowScheme);
        }

        return mineFlowSchemeList;
    }
}
