/*
 * Lets the user request a password change for a typed email address. OnClickSendRequest sends the
 * address through UserServiceImpl.requestChangePassWord. On success the response text is shown in
 * a dialog whose button dismisses it and closes the screen. On failure an error message is shown
 * and the screen stays open.
 */
package br.com.quanedor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.quanedor.R;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.services.UserService;
import br.com.quanedor.services.impl.UserServiceImpl;

import com.android.volley.Response;

public class RecoverPasswordActivity extends BaseActivity {

    private EditText editTextEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        editTextEmail = (EditText) findViewById(R.id.edit_text_email);
    }

    /**
     * The message is the service's response text. The activity closes only after the user taps the
     * dialog button.
     */
    private void showMessageSendSucess(final String message) {
        showMessage(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RecoverPasswordActivity.this.finishActivity();
            }
        });
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * A public method taking a View, the shape Android's XML onClick attribute expects. Each tap
     * creates a new service and sends the email text as typed.
     */
    public void OnClickSendRequest(View v) {
        UserService userService = new UserServiceImpl(this);

        userService.requestChangePassWord(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showMessageSendSucess(response);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                showErrorMessage(ex);
            }
        }, editTextEmail.getText().toString());
    }

}
