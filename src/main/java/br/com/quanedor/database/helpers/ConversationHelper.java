/*
 * Opens the SQLite database holding the conversation table and names the file after the table. On
 * any version change, up or down, it drops and recreates the table and then clears the
 * conversation entry in CacheManager, so both stores start empty together.
 */
package br.com.quanedor.database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.quanedor.config.Constants;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.managers.CacheManager;

public class ConversationHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 3;

    /**
     * Kept only to reach CacheManager during upgrade or downgrade; both callbacks skip the
     * clearing when it is null.
     */
    private Context mContext;

    public ConversationHelper(Context context) {
        super(context, ConversationContract.CONVERSATION_TABLE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ConversationContract.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ConversationHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all data");
        db.execSQL(ConversationContract.DROP_TABLES);
        onCreate(db);

        // Clearing the cache entry keyed by SHARED_CONVERSATION_DATA discards cached conversation
        // data from before the reset along with the table rows.
        if(mContext != null) {
            CacheManager.getInstance(mContext).clearAllData(Constants.SHARED_CONVERSATION_DATA);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ConversationHelper.class.getName(),
                "Downgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all data");
        db.execSQL(ConversationContract.DROP_TABLES);
        onCreate(db);

        if(mContext != null) {
            CacheManager.getInstance(mContext).clearAllData(Constants.SHARED_CONVERSATION_DATA);
        }
    }
}
