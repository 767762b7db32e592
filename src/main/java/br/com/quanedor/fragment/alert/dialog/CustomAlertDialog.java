/*
 * Wraps AlertDialog.Builder in dialog factories that return dialogs without showing them. The
 * Activity overload fills the yes and no labels from resources. createSimpleDialog adds a single
 * OK button whose listener is empty, relying on AlertDialog dismissing itself after a button
 * press.
 */
package br.com.quanedor.fragment.alert.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;

import br.com.quanedor.R;

public class CustomAlertDialog {

    public CustomAlertDialog() {
    }

    /**
     * A button is added only when its listener is non-null, so a null listener also drops that
     * button's label. iconTitle is a theme attribute resolved by setIconAttribute, not a drawable
     * id.
     */
    public Dialog createDialog(Context context, String title, String message, int iconTitle, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative, String titleNoButton,
                               String titleYesButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIconAttribute(iconTitle);
        if (listenerPositive != null)
            builder.setPositiveButton(titleYesButton, listenerPositive);
        if (listenerNegative != null)
            builder.setNegativeButton(titleNoButton, listenerNegative);
        Dialog dialog = builder.create();

        // A null or empty title also drops the title bar. This has to happen before the dialog is
        // shown, while its window content is not yet set.
        if (TextUtils.isEmpty(title))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    public Dialog createDialog(Activity activity, String title, String message, int iconTitle, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative) {
        return this.createDialog(activity, title, message, iconTitle, listenerPositive, listenerNegative, activity.getResources().getString(R.string.no_dialog), activity.getResources().getString(R.string.yes_dialog));
    }

    public Dialog createSimpleDialog(Activity activity, String title, String message, int iconTitle) {
        return this.createDialog(activity, title, message, iconTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null, "", activity.getResources().getString(R.string.ok_dialog));
    }
}
