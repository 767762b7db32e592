/*
 * Signs the user in and opens the main screen. A user already held in the cache skips the form.
 * Otherwise the typed school is saved to preferences first and then the login call runs under a
 * waiting dialog. On success the periodic sync service starts and the main screen opens.
 * setRegIdthrowService sends a push registration id for the cached user, logging the answer or the
 * error.
 */
package br.com.quanedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import br.com.quanedor.R;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.User;
import br.com.quanedor.services.impl.PeriodicalSyncService;
import br.com.quanedor.services.impl.UserServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

/**
 * The start: the school, the login (or e-mail) and the password. A signed-in user goes straight to the main
 * screen of the device.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSchool;
    private EditText mLogin;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here keeps setContentView and the findViewById calls from running, so the
        // three EditText fields stay null on this path.
        if (CacheManager.getInstance(this).retrieveUserFromCache() != null) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login);
        mSchool = (EditText) findViewById(R.id.login_school);
        mLogin = (EditText) findViewById(R.id.login_user);
        mPassword = (EditText) findViewById(R.id.login_password);
        // Prefills the school with the value saved by an earlier saveSchool.
        mSchool.setText(CacheManager.getInstance(this).retrieveDomainUrlOnly());
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_recover_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                signIn();
                break;
            case R.id.login_recover_password:
                saveSchool();
                openActivity(RecoverPasswordActivity.class);
                break;
        }
    }

    /**
     * The school typed here is the one every request goes to, the password recovery's too.
     */
    private void saveSchool() {
        // Surrounding spaces are trimmed, so " escola " is stored as "escola".
        CacheManager.getInstance(this).saveDataInCache("br.com.quanedor.SHARED_DOMAIN_URL", "SHARED_KEY_DOMAIN_URL",
                mSchool.getText().toString().trim());
    }

    private void signIn() {
        // Saved before the request is built, so the sign-in goes to the school just typed, even
        // when that sign-in then fails.
        saveSchool();
        User user = new User();
        user.setLogin(mLogin.getText().toString());
        user.setPassword(mPassword.getText().toString());
        showWaitingView(getString(R.string.login_waiting));
        new UserServiceImpl(this).retrieveLogin(new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                // The waiting dialog is closed on both the success and the error path, so it never
                // stays over the form.
                closeWaitingView();
                // The sync service is started only after a successful sign-in.
                startService(new Intent(LoginActivity.this, PeriodicalSyncService.class));
                openMainScreen();
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                closeWaitingView();
                showErrorMessage(ex);
            }
        }, user);
    }

    private void openMainScreen() {
        // Tablets get the landscape main activity; phones get the portrait one.
        startActivity(new Intent(this, Utils.isTablet(this) ? MainActivityLandscape.class : MainActivityPortrayed.class));
        // Finishing removes the login screen, so back from the main screen does not return to it.
        finish();
    }

    /**
     * Called by PeriodicalSyncService with the device's push registration id, which goes to the server for
     * the signed-in user.
     */
    public void setRegIdthrowService(String regId) {
        // The context comes from VolleyManager rather than from this instance, so the call does
        // not depend on this activity's own context.
        Context context = VolleyManager.getInstance();
        User user = CacheManager.getInstance(context).retrieveUserFromCache();
        // With no cached user, nothing is sent.
        if (user == null) {
            return;
        }
        new UserServiceImpl(context).retrievePush(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("PUSH", response);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                // String.valueOf turns a null message into the text "null", so Log.e always gets a
                // non-null string.
                Log.e("PUSH", String.valueOf(ex.getMessage()));
            }
        }, user, regId, "S");
    }
}
