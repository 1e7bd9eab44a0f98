/*
 * Maps WebFlow objects to the WEB_FLOW table through greenDAO's AbstractDao, keyed by the flow's
 * text id. Besides the id and the JSON text, a row stores an order as a REAL that may be null and
 * a live flag kept as an INTEGER of 0 or 1. bindValues converts these values for write statements,
 * and both readEntity variants convert them back, turning SQL NULL into a null order.
 * updateKeyAfterInsert returns the entity's own id, not the SQLite row id.
 */
package cn.cyrilia.cloudtask.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table WEB_FLOW.
*/
public class WebFlowDao extends AbstractDao<WebFlow, String> {

    public static final String TABLENAME = "WEB_FLOW";

    /**
     * Properties of entity WebFlow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must line up with createTable's column order, the one-based bind
         * positions 1 to 4 and the cursor offsets +0 to +3.
         */
        public final static Property WebFlowId = new Property(0, String.class, "webFlowId", true, "WEB_FLOW_ID");
        public final static Property JsonString = new Property(1, String.class, "jsonString", false, "JSON_STRING");
        public final static Property Order_by = new Property(2, Double.class, "order_by", false, "ORDER_BY");
        public final static Property Live = new Property(3, boolean.class, "live", false, "LIVE");
    }


    public WebFlowDao(DaoConfig config) {
        super(config);
    }
    
    public WebFlowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER_BY is the only column that allows NULL. The id, the JSON and the live flag are NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'WEB_FLOW' (" + //
                "'WEB_FLOW_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: webFlowId
                "'JSON_STRING' TEXT NOT NULL ," + // 1: jsonString
                "'ORDER_BY' REAL," + // 2: order_by
                "'LIVE' INTEGER NOT NULL );"); // 3: live
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WEB_FLOW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WebFlow entity) {
        // Clearing first matters here because position 3 stays unbound when order_by is null.
        // Clearing makes that position NULL instead of a value left from an earlier entity.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getWebFlowId());
        stmt.bindString(2, entity.getJsonString());
 
        Double order_by = entity.getOrder_by();
        if (order_by != null) {
            stmt.bindDouble(3, order_by);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getLive() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebFlow readEntity(Cursor cursor, int offset) {
        // isNull is checked before getDouble because getDouble would turn SQL NULL into 0.0, and
        // then no order could not be told apart from an order of zero. live is true for any
        // nonzero stored value.
        WebFlow entity = new WebFlow( //
            cursor.getString(offset + 0), // webFlowId
            cursor.getString(offset + 1), // jsonString
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // order_by
            cursor.getShort(offset + 3) != 0 // live
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebFlow entity, int offset) {
        entity.setWebFlowId(cursor.getString(offset + 0));
        entity.setJsonString(cursor.getString(offset + 1));
        // Uses the same NULL check as the other readEntity, so a flow with no order reads back
        // with a null order.
        entity.setOrder_by(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLive(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WebFlow entity, long rowId) {
        // The id is assigned before the insert, so the SQLite rowId is not used.
        return entity.getWebFlowId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WebFlow entity) {
        if(entity != null) {
            return entity.getWebFlowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
