/*
 * Builds an error dialog for an exception using the parent's dialog factory. A Volley error gets
 * fixed communication title and text. Any other exception shows its message under a generic
 * failure title, or its toString when the message is null. The single positive button, labelled
 * with the parent's yes text, only cancels the dialog, and no negative button is added.
 */
package br.com.quanedor.fragment.alert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import br.com.quanedor.R;

import com.android.volley.VolleyError;

public class AlertDialogError extends CustomAlertDialog {

    public AlertDialogError() {
    }

    public Dialog createDialog(final Activity activity, final Exception ex) {
        final Dialog dialog;

        DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        if (ex instanceof VolleyError)
            dialog = this.createDialog(activity, activity.getString(R.string.error_comunication), activity.getString(R.string.error_comunication_server), android.R.attr.alertDialogIcon, listenerPositive, null);
        else if (ex.getMessage() != null)
            dialog = this.createDialog(activity, activity.getString(R.string.failure), ex.getMessage(), android.R.attr.alertDialogIcon, listenerPositive, null);
        else
            dialog = this.createDialog(activity, activity.getString(R.string.failure), ex.toString(), android.R.attr.alertDialogIcon, listenerPositive, null);

        return dialog;
    }
}
