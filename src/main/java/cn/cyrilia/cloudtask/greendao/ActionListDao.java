/*
 * Maps ActionList objects to the ACTION_LIST table through greenDAO's AbstractDao, keyed by the
 * text id. createTable and dropTable manage the schema. bindValues writes an entity into an insert
 * or update statement by column position, while readKey and readEntity read a cursor row starting
 * at a given column offset. The key is the id the caller supplies, so updateKeyAfterInsert returns
 * it unchanged instead of the SQLite row id.
 */
package cn.cyrilia.cloudtask.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACTION_LIST.
 */
public class ActionListDao extends AbstractDao<ActionList, String> {

    public static final String TABLENAME = "ACTION_LIST";

    /**
     * Properties of entity ActionList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable, the one-based bind positions 1
         * and 2 and the cursor offsets +0 and +1, so changing one of these means changing all of
         * them.
         */
        public final static Property ActionListId = new Property(0, String.class, "actionListId", true, "ACTION_LIST_ID");
        public final static Property JsonString = new Property(1, String.class, "jsonString", false, "JSON_STRING");
    }


    public ActionListDao(DaoConfig config) {
        super(config);
    }

    public ActionListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns are NOT NULL, and Android's bindString rejects a null value, so an entity
        // needs both its id and its JSON set before it is inserted or updated.
        db.execSQL("CREATE TABLE " + constraint + "'ACTION_LIST' (" + //
                "'ACTION_LIST_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: actionListId
                "'JSON_STRING' TEXT NOT NULL );"); // 1: jsonString
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTION_LIST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActionList entity) {
        // The statement object is reused between writes, so bindings left from the previous entity
        // are cleared before the new values go in.
        stmt.clearBindings();

        stmt.bindString(1, entity.getActionListId());
        stmt.bindString(2, entity.getJsonString());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so a row can be read
        // even when other columns come before it.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ActionList readEntity(Cursor cursor, int offset) {
        ActionList entity = new ActionList( //
                cursor.getString(offset + 0), // actionListId
                cursor.getString(offset + 1) // jsonString
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ActionList entity, int offset) {
        entity.setActionListId(cursor.getString(offset + 0));
        entity.setJsonString(cursor.getString(offset + 1));

    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(ActionList entity, long rowId) {
        // The key is the text id set before the insert, so rowId plays no part.
        return entity.getActionListId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(ActionList entity) {
        if (entity != null) {
            return entity.getActionListId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
