/*
 * Gives the app one shared object for reading and writing web flows, action lists and input
 * history, passing each call to the matching greenDAO DAO. getInstance builds the single instance
 * on its first call, takes the DaoSession from CloudTaskApp and caches the three DAOs from that
 * session. Later calls ignore their context. The insert-or-update and delete methods load by key
 * first to choose the operation, and insertWebFlow gives a new flow an order one above the current
 * highest.
 */
package cn.cyrilia.cloudtask.greendao;

import android.content.Context;

import cn.cyrilia.cloudtask.CloudTaskApp;

import java.util.List;

public class DBService {
    private String tag = DBService.class.getSimpleName();
    private static DBService instance;
    private static Context mContext;
    private WebFlowDao webFlowDao;
    private DaoSession mDaoSession;
    private long currentTime;
    private UserInputHistoryDao userInputHistoryDao;
    private ActionListDao mActionListDao;

    private DBService() {
        currentTime = System.currentTimeMillis();
    }

    /**
     * Only the first call's context is used: it supplies the stored application context and the
     * DaoSession that all later calls share.
     */
    public static DBService getInstance(Context context) {
        if (instance == null) {
            instance = new DBService();
            if (mContext == null) {
                mContext = context.getApplicationContext();
            }
            instance.mDaoSession = CloudTaskApp.getDaoSession(context);
            instance.webFlowDao = instance.mDaoSession.getWebFlowDao();
            instance.userInputHistoryDao = instance.mDaoSession.getUserInputHistoryDao();
            instance.mActionListDao = instance.mDaoSession.getActionListDao();
        }
        return instance;
    }

    public void insertActionList(ActionList actionList) {
        mActionListDao.insert(actionList);
    }

    public void updateActionList(ActionList actionList) {
        mActionListDao.update(actionList);
    }

    /**
     * Looks up by id first. An existing row is updated, and otherwise the entity is inserted.
     */
    public void insertOrUpdateActionList(ActionList actionList) {
        if (getActionById(actionList.getActionListId()) != null) {
            updateActionList(actionList);
        } else {
            insertActionList(actionList);
        }
    }

    public ActionList getActionById(String id) {
        return mActionListDao.load(id);
    }

    public List<ActionList> getAllActionList() {
        return mActionListDao.loadAll();
    }

    /**
     * Scans every stored flow for the largest non-null order_by, starting from 0, and gives the
     * new flow that value plus one. Example: stored orders 1.0, null and 3.0 give the new flow
     * 4.0, and with no stored flows it gets 1.0. Any order_by already on the argument is
     * overwritten.
     */
    public void insertWebFlow(final WebFlow webFlow) {
        double maxOrderBy = 0;

        List<WebFlow> webFlows = webFlowDao.loadAll();
        for (int i = 0; i < webFlows.size(); i++) {
            if (webFlows.get(i).getOrder_by() != null) {
                if (maxOrderBy < webFlows.get(i).getOrder_by()) {
                    maxOrderBy = webFlows.get(i).getOrder_by();
                }
            }
        }

        webFlow.setOrder_by(Double.valueOf(++maxOrderBy));
        webFlowDao.insert(webFlow);
    }

    public void updateWebFlow(WebFlow webFlow) {
        webFlowDao.update(webFlow);
    }

    /**
     * Only new flows go through insertWebFlow, so an update keeps the order_by the caller set.
     */
    public void insertOrUpdateWebFlow(WebFlow webFlow) {
        if (getWebFlowById(webFlow.getWebFlowId()) != null) {
            updateWebFlow(webFlow);
        } else {
            insertWebFlow(webFlow);
        }
    }

    public WebFlow getWebFlowById(String id) {
        return webFlowDao.load(id);
    }

    public List<WebFlow> getAllWebFlows() {
        return webFlowDao.loadAll();
    }

    /**
     * An id with no row does nothing. Otherwise the entity is loaded a second time so that it can
     * be passed to delete.
     */
    public void deleteWebFlowById(String id) {
        if (webFlowDao.load(id) != null) {
            webFlowDao.delete(webFlowDao.load(id));
        }
    }

    public void deleteAllWebFlow() {
        webFlowDao.deleteAll();
    }

    public List<UserInputHistory> getAllUserInputHistory() {
        return userInputHistoryDao.loadAll();
    }

    public UserInputHistory getUserInputHistory(String id) {
        return userInputHistoryDao.load(id);
    }

    /**
     * When the id already exists, the stored row is left as it is and the new content is not
     * written, unlike the insert-or-update methods for the other tables.
     */
    public void insertUserInputHistory(UserInputHistory userInputHistory) {
        if (userInputHistoryDao.load(userInputHistory.getId()) == null) {
            userInputHistoryDao.insert(userInputHistory);
        }
    }

    public void deleteAllUserInputHistory() {
        userInputHistoryDao.deleteAll();
    }

    public void deleteUserInputHistory(String id) {
        if (userInputHistoryDao.load(id) != null) {
            userInputHistoryDao.deleteByKey(id);
        }
    }

    /**
     * Does nothing when no row has this id, so this method never creates a row.
     */
    public void updateUserInputHistory(UserInputHistory userInputHistory) {
        if(userInputHistoryDao.load(userInputHistory.getId()) != null){
            userInputHistoryDao.update(userInputHistory);
        }
    }
}
