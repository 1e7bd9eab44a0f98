/*
 * Holds one greenDAO DAO for each of the three tables, and all of them share the session's
 * database. The constructor copies each DAO's config from the given map, sets up its identity
 * scope with the requested type, builds the DAO, and registers it under its entity class so the
 * session's generic operations can find it. clear empties those identity scopes.
 */
package cn.cyrilia.cloudtask.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig webFlowDaoConfig;
    private final DaoConfig actionListDaoConfig;
    private final DaoConfig userInputHistoryDaoConfig;

    private final WebFlowDao webFlowDao;
    private final ActionListDao actionListDao;
    private final UserInputHistoryDao userInputHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned, so identity-scope state in this session is not shared with other
        // sessions built from the same map. The map must hold all three DAO classes, because a
        // missing entry makes get return null and the clone call then throws NullPointerException.
        webFlowDaoConfig = daoConfigMap.get(WebFlowDao.class).clone();
        webFlowDaoConfig.initIdentityScope(type);

        actionListDaoConfig = daoConfigMap.get(ActionListDao.class).clone();
        actionListDaoConfig.initIdentityScope(type);

        userInputHistoryDaoConfig = daoConfigMap.get(UserInputHistoryDao.class).clone();
        userInputHistoryDaoConfig.initIdentityScope(type);

        webFlowDao = new WebFlowDao(webFlowDaoConfig, this);
        actionListDao = new ActionListDao(actionListDaoConfig, this);
        userInputHistoryDao = new UserInputHistoryDao(userInputHistoryDaoConfig, this);

        registerDao(WebFlow.class, webFlowDao);
        registerDao(ActionList.class, actionListDao);
        registerDao(UserInputHistory.class, userInputHistoryDao);
    }
    
    /**
     * Emptying the scopes drops the cached entity objects, so later loads build them again from
     * database rows.
     */
    public void clear() {
        webFlowDaoConfig.getIdentityScope().clear();
        actionListDaoConfig.getIdentityScope().clear();
        userInputHistoryDaoConfig.getIdentityScope().clear();
    }

    public WebFlowDao getWebFlowDao() {
        return webFlowDao;
    }

    public ActionListDao getActionListDao() {
        return actionListDao;
    }

    public UserInputHistoryDao getUserInputHistoryDao() {
        return userInputHistoryDao;
    }

}
