/*
 * Serves the "conversas" table by matching each incoming URI and, on a match, handing the call to
 * BaseProvider's base* helpers along with the table name. The static block fills sUriMatcher and
 * sMimeTypes once per class load, and every CRUD method switches on the same match code. The
 * ConversationHelper built in onCreate is the database handle those helpers use, and close
 * releases it.
 */
package br.com.quanedor.database.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import br.com.quanedor.database.helpers.ConversationHelper;

/**
 * Content provider for the "conversas" table under the
 * "br.com.quanedor.conversationprovider" authority. Only the "conversas" path matches,
 * and any other URI is answered with null or 0 without touching the database.
 */
public class ConversationProvider extends BaseProvider {

    public static final int CONVERSATION_QUERY = 1;

    public static final int INVALID_URI = -1;

    /**
     * Built with 0 as the root node's code; anything that matches no registered path returns
     * UriMatcher.NO_MATCH from match.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(0);

    private static final SparseArray<String> sMimeTypes = new SparseArray<String>();


    static {
        // Registers a path with no wildcard, so ".../conversas/7" or ".../conversas/" with extra
        // segments will not match.
        sUriMatcher.addURI("br.com.quanedor.conversationprovider", "conversas",  CONVERSATION_QUERY);

        // getType can only answer for URIs whose code has an entry here.
        sMimeTypes.put(CONVERSATION_QUERY, "vnd.android.cursor.dir/vnd.content://br.com.quanedor.database.providers.conversas");

    }

    public void close() {
        mDbHelper.close();
    }

    @Override
    public boolean onCreate() {

        // Sets the inherited mDbHelper that baseQuery, baseInsert and the other base* calls depend
        // on.
        mDbHelper = new ConversationHelper(getContext());

        // Reports a successful load to Android.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;

        // Only CONVERSATION_QUERY runs a query; any other match code returns a null cursor.
        switch (sUriMatcher.match(uri)) {

            case CONVERSATION_QUERY:
                cursor = baseQuery(uri, "conversas", projection, selection, selectionArgs, sortOrder);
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
        // A URI that does not match yields a code with no entry, so SparseArray.get returns null.
        return sMimeTypes.get(sUriMatcher.match(uri));
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;

        switch (sUriMatcher.match(uri)) {

            case CONVERSATION_QUERY:
                // A URI that does not match gives back null and writes nothing.
                resultUri = baseInsert(uri, "conversas", values);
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

            case CONVERSATION_QUERY:
                // A URI that does not match deletes nothing and reports 0.
                size = baseDelete(uri, "conversas", selection, selectionArgs);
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

            case CONVERSATION_QUERY:
                // Returns the row count from baseUpdate; a URI that does not match reports 0.
                size = baseUpdate(uri, "conversas", values, selection, selectionArgs);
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

            case CONVERSATION_QUERY:
                // The full array goes to baseBulkInsert in a single call; a URI that does not
                // match reports 0 inserted.
                size = baseBulkInsert(uri, "conversas", insertValuesArray);
                break;

            default:
                size = 0;
                break;
        }

        return size;

    }

}
