package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The store feed: a JSON array of flows. The text is parsed when the list is asked for.
 */
public class StoreWebFlowsScheme {

    String mJsonString;

    public StoreWebFlowsScheme(String jsonString) {
        mJsonString = jsonString;
    }

    public List<WebFlowScheme> toWebFlowSchemeList() throws JSONException {
        JSONArray jsonArray = new JSONArray(mJsonString);
        List<WebFlowScheme> webFlowSchemeList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            webFlowSchemeList.add(new WebFlowScheme(jsonArray.getJSONObject(i).toString()));
        }
        return webFlowSchemeList;
    }
}
