/*
 * Stores each account's inbox messages and its chosen store in the "chain_store" database through
 * one shared instance. Reads map rows onto MessageEntity fields and turn the stored object bytes
 * back into an object with the inherited deserialize. Writes serialize that object the other way.
 * Each method gets a handle from the helper and closes it at the end of its normal path, so no
 * handle is kept between calls. addStore reads first and then chooses insert or update, so using
 * it alone gives at most one chosen-store row per account.
 */
package com.tg.transparent.repairing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.transparent.repairing.entity.ChooseStore;
import com.tg.transparent.repairing.entity.MessageEntity;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatabaseStore extends SerializationHelper implements ColumnInterface{

    private static DatabaseStore instance = null;

    /**
     * Builds the instance on the first call with that call's Context; later calls reuse it and
     * ignore their argument.
     */
    public static DatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseStore(context);
        }
        return instance;
    }

    private DatabaseStore(Context context) {
        helper = new ChainStoreHelper(context);
    }

    /**
     * Created once in the constructor; each method asks it for a fresh database handle.
     */
    private ChainStoreHelper helper;

    /**
     * Overwritten by each message method. The store methods below use a local variable of the same
     * name instead.
     */
    private SQLiteDatabase database;

    public List<MessageEntity> getMessageList(String account) {
        database = helper.getReadableDatabase();

        List<MessageEntity> chList = new ArrayList<MessageEntity>();
        try {
            // Rows are ordered by TIME descending as text, so newest-first holds only if times are
            // stored in a fixed-width form with the most significant part first.
            Cursor cursor = database.query(MessageTab.TABLE_NAME, null,
                    "ACCOUNT =? ", new String[]{account},
                    null, null, MessageTab.COL_TIME + " desc", null);
            while (cursor.moveToNext()) {
                MessageEntity message = new MessageEntity();
                message.account = cursor.getString(cursor
                        .getColumnIndex("ACCOUNT"));
                message.content = cursor.getString(cursor
                        .getColumnIndex(MessageTab.COL_CONTENT));
                message.title = cursor.getString(cursor
                        .getColumnIndex(MessageTab.COL_TITLE));
                message.time = cursor
                        .getString(cursor.getColumnIndex(MessageTab.COL_TIME));
                message.isRead = cursor.getInt(cursor
                        .getColumnIndex(MessageTab.COL_IS_READ));
                message.msgId = cursor.getInt(cursor
                        .getColumnIndex(MessageTab.COL_ID));
                // A row saved without an object has a null blob and leaves msgObject unset. Bytes
                // that fail to deserialize also give null.
                byte[] byteValue = cursor.getBlob(cursor
                        .getColumnIndex(MessageTab.COL_OBJECT));
                if (byteValue != null) {
                    message.msgObject = deserialize(byteValue);
                }

                message.type = cursor.getInt(cursor
                        .getColumnIndex(MessageTab.COL_TYPE));
                chList.add(message);
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return chList;
    }

    public void addMessage(MessageEntity message) {
        database = helper.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ACCOUNT", message.account);
        cv.put(MessageTab.COL_CONTENT, message.content);
        cv.put(MessageTab.COL_TITLE, message.title);
        cv.put(MessageTab.COL_TIME, message.time);
        cv.put(MessageTab.COL_IS_READ, message.isRead);
        cv.put(MessageTab.COL_ID, message.msgId);
        // If serialization fails, serialize returns null and the object column is left out of the
        // row.
        byte[] msgObject = serialize((Serializable) message.msgObject);
        if (msgObject != null) {
            // SQLite keeps a blob as a blob even though the column is declared text.
            cv.put(MessageTab.COL_OBJECT, msgObject);
        }
        cv.put(MessageTab.COL_TYPE, message.type);

        database.insert(MessageTab.TABLE_NAME, null, cv);
        database.close();
    }

    public void removeRead(String account, long chainId) {
        database = helper.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(MessageTab.COL_IS_READ, 1);
        // Marks the message with this ID for this account as read. chainId is bound as a decimal
        // string, so 42 becomes "42", and the logged result is the number of rows changed.
        int result = database.update(MessageTab.TABLE_NAME, cv,
                "ACCOUNT" + "=? AND " + MessageTab.COL_ID + "=?",
                new String[]{account, "" + chainId});
        database.close();
        LogUtil.e("--result = " + result);
    }

    public List<MessageEntity> hasUnReadMessage(String account) {
        List<MessageEntity> msgList = new ArrayList<MessageEntity>();
        // Reuses the newest-first list and keeps entries whose isRead is 0, so the order is
        // preserved and a read failure yields an empty list.
        List<MessageEntity> list = getMessageList(account);
        for (MessageEntity msg : list) {
            if (msg.isRead == 0) {
                msgList.add(msg);
            }
        }
        return msgList;
    }

    public void deleteAllMessageByAccount(String account) {
        database = helper.getReadableDatabase();
        // Removes every message row for the account; the chosen-store table is not touched.
        database.delete(MessageTab.TABLE_NAME, "ACCOUNT" + "=?",
                new String[]{account});
        database.close();
    }

    /**
     * 通过用户名查看所选的门店
     *
     * @param account 用户名
     */
    public ChooseStore getChooseStoreId(String account) {
        SQLiteDatabase database = helper.getReadableDatabase();

        ChooseStore chooseStore = null;
        try {
            // The lowercase account column matches "ACCOUNT" because SQLite column names are
            // case-insensitive.
            Cursor cursor = database.query(ChooseStoreTab.TABLE_NAME, null,
                    "ACCOUNT =? ", new String[]{account},
                    null, null, null, null);
            // When several rows match, each one overwrites the previous, so the last row in cursor
            // order wins; no match leaves null.
            while (cursor.moveToNext()) {
                chooseStore = new ChooseStore();
                chooseStore.setId(cursor.getInt(cursor.getColumnIndex(ChooseStoreTab.COL_CHOOSE_STORE_ID)));
                chooseStore.setName(cursor.getString(cursor.getColumnIndex(ChooseStoreTab.COL_CHOOSE_STORE_NAME)));
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return chooseStore;
    }

    public void addStore(String account, int cid, String chainStoreName) {
        /**
         * 判断数据库中是否有此用户，有则更新，没有则添加
         */
        if (getChooseStoreId(account) == null) {
            insertStore(account, cid, chainStoreName);
        } else {
            updateStore(account, cid, chainStoreName);
        }
    }

    /**
     * 添加门店
     *
     * @param account
     * @param cid
     */
    private long insertStore(String account, int cid, String chainStoreName) {
        long result = 0;
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ChooseStoreTab.COL_ACCOUNT, account);
        values.put(ChooseStoreTab.COL_CHOOSE_STORE_ID, cid);
        values.put(ChooseStoreTab.COL_CHOOSE_STORE_NAME, chainStoreName);
        // insert returns the new row id, or -1 if the row could not be inserted.
        result = database.insert(ChooseStoreTab.TABLE_NAME, null, values);
        database.close();
        return result;
    }

    /**
     * 更新账户
     *
     * @param account
     * @param cid
     * @param chainStoreName
     */
    private long updateStore(String account, int cid, String chainStoreName) {
        long result = 0;
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ChooseStoreTab.COL_ACCOUNT, account);
        values.put(ChooseStoreTab.COL_CHOOSE_STORE_ID, cid);
        values.put(ChooseStoreTab.COL_CHOOSE_STORE_NAME, chainStoreName);

        // Rewrites every row for the account with the same values and returns how many rows
        // changed.
        result = database.update(ChooseStoreTab.TABLE_NAME,
                values,
                "ACCOUNT =? ",
                new String[]{account});
        database.close();
        return result;
    }

    /**
     * 通过用户名删除所选的门店
     *
     * @param account 用户名
     */
    public long deleteStore(String account) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when the account had no chosen store.
        long result = db.delete(ChooseStoreTab.TABLE_NAME,
                "ACCOUNT =? ",
                new String[]{account});
        db.close();
        return result;
    }
}
