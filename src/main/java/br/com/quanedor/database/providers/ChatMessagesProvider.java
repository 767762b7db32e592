/*
 * Routes content requests for the "mensagens" table to the shared query, insert, update, delete
 * and bulk-insert methods of BaseProvider, passing that table name on each call. A single path
 * code, TALK_QUERY, decides both whether a request reaches the database and which MIME type
 * getType reports. The database helper is built in onCreate, and close releases it when a caller
 * is done with the provider.
 */
package br.com.quanedor.database.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import br.com.quanedor.database.helpers.ChatMessagesHelper;

/**
 * Content provider for the "mensagens" table under the "br.com.quanedor.talkprovider"
 * authority. Every operation goes through sUriMatcher, and a URI that does not match yields null
 * or 0 instead of an exception.
 */
public class ChatMessagesProvider extends BaseProvider {

    public static final int TALK_QUERY = 2;

    public static final int INVALID_URI = -1;

    /**
     * The 0 passed here is the code for the root node; real matches are added in the static block,
     * and a URI that matches nothing makes match return UriMatcher.NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(0);

    /**
     * Maps match codes to MIME types, so getType can look a type up by the code that sUriMatcher
     * returns.
     */
    private static final SparseArray<String> sMimeTypes = new SparseArray<String>();

    static {
        // Only the exact "mensagens" path is registered, so a URI such as ".../mensagens/5" does
        // not match and falls into every default branch.
        sUriMatcher.addURI("br.com.quanedor.talkprovider", "mensagens", TALK_QUERY);

        sMimeTypes.put(TALK_QUERY, "vnd.android.cursor.dir/vnd.content://br.com.quanedor.database.providers.conversas");

    }

    public void close() {
        mDbHelper.close();
    }

    @Override
    public boolean onCreate() {

        // The helper is stored in the mDbHelper field inherited from BaseProvider, which the base*
        // calls below work through.
        mDbHelper = new ChatMessagesHelper(getContext());

        // Returning true tells Android that the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;

        // Only TALK_QUERY reaches the database; any other code leaves the cursor null.
        switch (sUriMatcher.match(uri)) {

            case TALK_QUERY:
                cursor = baseQuery(uri, "mensagens", projection, selection, selectionArgs, sortOrder);
                break;

            default:
                cursor = null;
                break;

        }

        return cursor;

    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // SparseArray.get returns null for a missing key, so a URI that does not match has no
        // type.
        return sMimeTypes.get(sUriMatcher.match(uri));
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;

        switch (sUriMatcher.match(uri)) {

            case TALK_QUERY:
                // A URI that does not match returns null, and nothing is inserted.
                resultUri = baseInsert(uri, "mensagens", values);
                break;

            default:
                resultUri = null;
                break;
        }

        return resultUri;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int size;

        switch (sUriMatcher.match(uri)) {

            case TALK_QUERY:
                // Returns the count from baseDelete; a URI that does not match reports 0 rows.
                size = baseDelete(uri, "mensagens", selection, selectionArgs);
                break;

            default:
                size = 0;
                break;
        }

        return size;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int size;

        switch (sUriMatcher.match(uri)) {

            case TALK_QUERY:
                size = baseUpdate(uri, "mensagens", values, selection, selectionArgs);
                break;

            default:
                size = 0;
                break;
        }

        return size;

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] insertValuesArray) {

        int size;

        switch (sUriMatcher.match(uri)) {

            case TALK_QUERY:
                // Passes the whole array to baseBulkInsert for the "mensagens" table and returns
                // the count it gives back.
                size = baseBulkInsert(uri, "mensagens", insertValuesArray);
                break;

            default:
                size = 0;
                break;
        }

        return size;

    }

}
