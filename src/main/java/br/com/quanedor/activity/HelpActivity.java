/*
 * Shows the help layout under a toolbar titled with the help label.
 */
package br.com.quanedor.activity;

import android.os.Bundle;

import br.com.quanedor.R;

/**
 * The help screen: how the app is used, under a toolbar.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        configureToolbarBackButton(getString(R.string.menu_help));
    }
}
