/*
 * Maps the numeric error codes used by web-flow actions to localized messages drawn from string
 * resources. The class is a singleton created by getInstance, which also keeps the first
 * application context it is given. Codes mix HTTP-style numbers (400, 401, 404, 500, 502, 503)
 * with small custom ones (100, 102, 103).
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.content.Context;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

public class WebFlowErrorHandler {
    private static Context mContext;
    private static WebFlowErrorHandler mInstance;
    /**
     * ACTION_SUCCESS, POST_SUCCESS and ThirdPartError have no case in getErrorString, so they get
     * the unknown-error message.
     */
    public static final int ACTION_CRASH = 503;//内部错误
    public static final int CONNECTION_FAILED = 100;//连接失败
    public static final int UNAUTHORIZED = 401;//认证失败,需要重新登录
    public static final int NOT_FOUND = 404;//请求数据出错
    public static final int INTERNAL_SERVER_ERROR = 102;//服务器部分出错
    public static final int INVALID_PARAMETER = 103;//传参出错
    public static final int LYDIA_BAD_REQUEST = 400;//Lydia请求出错
    public static final int LYDIA_INTERNAL_SERVER_ERROR = 500;//服务器数据错
    public static final int SERVER_IS_IN_MAINTENANCE = 502;//服务器异常
    public static final int ACTION_SUCCESS = 0;//成功，不需要解析
    public static final int POST_SUCCESS = 200;//成功，需要解析
    private static final int ThirdPartError = 601;//第三方错误


    /**
     * 根据错误码ID返回错误信息
     *
     * @param errorID 错误码
     * @return
     */
    public String getErrorString(int errorID) {
        String failureMsg;
        // For example 404 gives R.string.data_not_fount, 102 and 500 both give
        // R.string.server_internal_err, and 200 falls to R.string.unknow_err.
        switch (errorID) {
            case CONNECTION_FAILED:
                failureMsg = Utils.getStringById(R.string.net_connect_err);
                break;
            case INTERNAL_SERVER_ERROR:
                failureMsg = Utils.getStringById(R.string.server_internal_err);
                break;
            case INVALID_PARAMETER:
                failureMsg = Utils.getStringById(R.string.params_err);
                break;
            case LYDIA_INTERNAL_SERVER_ERROR:
                failureMsg = Utils.getStringById(R.string.server_internal_err);
                break;
            case LYDIA_BAD_REQUEST:
                failureMsg = Utils.getStringById(R.string.request_no_response);
                break;
            case SERVER_IS_IN_MAINTENANCE:
                failureMsg = Utils.getStringById(R.string.server_crash);
                break;
            case NOT_FOUND:
                failureMsg = Utils.getStringById(R.string.data_not_fount);
                break;
            case UNAUTHORIZED:
                failureMsg = Utils.getStringById(R.string.certificate_err);
                break;
            case ACTION_CRASH:
                failureMsg = Utils.getStringById(R.string.cloud_task_err);
                break;
            default:
                failureMsg = Utils.getStringById(R.string.unknow_err);
                break;
        }
        return failureMsg;
    }


    private WebFlowErrorHandler() {

    }

    /**
     * The first caller's application context is kept; contexts passed later are ignored.
     */
    public static WebFlowErrorHandler getInstance(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (mInstance == null) {
            mInstance = new WebFlowErrorHandler();
        }
        return mInstance;
    }
}
