/*
 * Opens the SQLite database that holds the chat message table, naming the database file after the
 * table and creating the table from the contract's create statement. Any version change, up or
 * down, drops the table and recreates it empty.
 */
package br.com.quanedor.database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.quanedor.database.contracts.ChatMessagesContract;

public class ChatMessagesHelper extends SQLiteOpenHelper {

    public static int DATABASE_VERSION = 2;

    public ChatMessagesHelper(Context context) {
        super(context, ChatMessagesContract.TALK_TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ChatMessagesContract.DATABASE_CREATE);
    }

    /**
     * Raising DATABASE_VERSION therefore discards every stored message; the warning log is the
     * only trace of that loss.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ChatMessagesHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all data");
        db.execSQL(ChatMessagesContract.DROP_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ChatMessagesHelper.class.getName(),
                "Downgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all data");
        db.execSQL(ChatMessagesContract.DROP_TABLE);
        onCreate(db);
    }
}
