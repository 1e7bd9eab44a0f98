/*
 * Maps UserInputHistory objects to the USER_INPUT_HISTORY table through greenDAO's AbstractDao,
 * keyed by a text id with the input text in a second column. createTable and dropTable manage the
 * schema. bindValues fills insert and update statements by position, and readKey and readEntity
 * read a row at a column offset. The key comes with the entity, so updateKeyAfterInsert returns
 * that id instead of the SQLite row id.
 */
package cn.cyrilia.cloudtask.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_INPUT_HISTORY.
*/
public class UserInputHistoryDao extends AbstractDao<UserInputHistory, String> {

    public static final String TABLENAME = "USER_INPUT_HISTORY";

    /**
     * Properties of entity UserInputHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match createTable's column order, the one-based bind positions 1
         * and 2 and the cursor offsets +0 and +1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property InputContent = new Property(1, String.class, "inputContent", false, "INPUT_CONTENT");
    }


    public UserInputHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public UserInputHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID and INPUT_CONTENT are both NOT NULL, and bindString rejects null, so an entity needs
        // both fields set before it is inserted or updated.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INPUT_HISTORY' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'INPUT_CONTENT' TEXT NOT NULL );"); // 1: inputContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INPUT_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInputHistory entity) {
        // The statement is reused between calls, so old bindings are cleared first.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getInputContent());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInputHistory readEntity(Cursor cursor, int offset) {
        // Fields are read relative to offset, so the row can be parsed even when the cursor has
        // other columns before this entity's columns.
        UserInputHistory entity = new UserInputHistory( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1) // inputContent
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInputHistory entity, int offset) {
        // Refills an existing object in place instead of creating a new one.
        entity.setId(cursor.getString(offset + 0));
        entity.setInputContent(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserInputHistory entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserInputHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update write changed fields to an existing row, matched by its id.
        return true;
    }
    
}
