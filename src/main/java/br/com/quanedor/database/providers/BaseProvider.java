/*
 * Gives the app's content providers shared query, insert, bulk insert, update and delete over
 * mDbHelper's database. Each write calls notifyChange on the URI it was given, and each query
 * cursor registers for that URI, so observers of the URI see every change. Bulk insert runs as an
 * upsert inside one transaction.
 */
package br.com.quanedor.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The table operations of the app's providers over their helper's database. Every write notifies the
 * URI's observers, and every query watches its URI, so loaders reload when the table changes.
 */
public abstract class BaseProvider extends ContentProvider {

    /**
     * Must be set by the subclass before any base method runs, since every one of them opens the
     * database through it.
     */
    protected SQLiteOpenHelper mDbHelper;

    protected Cursor baseQuery(Uri uri, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for changes on the URI, so the notifyChange after a write makes it
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    protected Uri baseInsert(Uri uri, String table, ContentValues values) {
        long id = mDbHelper.getWritableDatabase().insert(table, null, values);
        // SQLite's insert returns -1 on failure; in that case nothing is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The new row id is appended to the URI, so id 5 gives the given URI followed by "/5".
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Rows whose _id is stored already are updated, which keeps the columns the values leave out; the
     * others are inserted. Returns how many rows were written.
     */
    protected int baseBulkInsert(Uri uri, String table, ContentValues[] valuesArray) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        // Every row is written in one transaction, so the batch is committed together and a
        // failure before setTransactionSuccessful rolls all of it back.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                String id = values.getAsString(BaseColumns._ID);
                // Trace: _id "3" with row 3 present updates it (1); _id "9" with no such row
                // updates 0 and falls through to insert; no _id always inserts.
                int updated = id == null ? 0 : db.update(table, values, BaseColumns._ID + " = ?", new String[]{id});
                // A row whose insert fails with -1 is not counted, and the loop goes on to the
                // next row.
                if (updated > 0 || db.insert(table, null, values) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers get a single notification after the whole batch rather than one per row.
        notifyChange(uri);
        return count;
    }

    protected int baseDelete(Uri uri, String table, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        // Observers are notified even when no row matched and the count is 0.
        notifyChange(uri);
        return count;
    }

    protected int baseUpdate(Uri uri, String table, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
