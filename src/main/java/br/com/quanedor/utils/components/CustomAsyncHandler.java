/*
 * Wraps AsyncQueryHandler so that completed content-resolver operations are forwarded to a
 * listener held by weak reference. Each constructor stores one listener type. The matching
 * on*Complete override fetches that listener and passes the token, cookie and result through
 * unchanged. When the listener has been collected the result is dropped, except that a query's
 * cursor is closed. An instance should run only the kind of operation whose listener it was given,
 * since the other reference fields stay null.
 */
package br.com.quanedor.utils.components;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class CustomAsyncHandler extends AsyncQueryHandler {
    /**
     * Leaves all four listener references null.
     */
    public CustomAsyncHandler(ContentResolver cr) {
        super(cr);
    }

    /**
     * Weak references keep a pending operation from holding the listener alive.
     */
    private WeakReference<AsyncQueryListener> mQueryListener;
    private WeakReference<AsyncInsertListener> mInsertListener;
    private WeakReference<AsyncUpdateListener> mUpdateListener;
    private WeakReference<AsyncDeleteListener> mDeleteListener;

    public CustomAsyncHandler(ContentResolver cr, AsyncQueryListener aqListener) {
        super(cr);

        mQueryListener = new WeakReference<AsyncQueryListener>(aqListener);
    }

    public CustomAsyncHandler(ContentResolver cr, AsyncInsertListener aiListener) {
        super(cr);

        mInsertListener = new WeakReference<AsyncInsertListener>(aiListener);
    }

    public CustomAsyncHandler(ContentResolver cr, AsyncUpdateListener auListener) {
        super(cr);

        mUpdateListener = new WeakReference<AsyncUpdateListener>(auListener);
    }

    public CustomAsyncHandler(ContentResolver cr, AsyncDeleteListener adListener) {
        super(cr);

        mDeleteListener = new WeakReference<AsyncDeleteListener>(adListener);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        AsyncQueryListener queryListener = mQueryListener.get();
        if (queryListener != null) {
            queryListener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        // Insert, update and delete results are silently dropped when their listener is gone.
        AsyncInsertListener insertListener = mInsertListener.get();
        if (insertListener != null) {
            insertListener.onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        AsyncUpdateListener updateListener = mUpdateListener.get();
        if (updateListener != null) {
            updateListener.onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        AsyncDeleteListener deleteListener = mDeleteListener.get();
        if (deleteListener != null) {
            deleteListener.onDeleteComplete(token, cookie, result);
        }
    }

    /**
     * These interfaces mirror AsyncQueryHandler's completion callbacks one to one.
     */
    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public interface AsyncInsertListener {
        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    public interface AsyncUpdateListener {
        void onUpdateComplete(int token, Object cookie, int result);
    }

    public interface AsyncDeleteListener {
        void onDeleteComplete(int token, Object cookie, int result);
    }
}
