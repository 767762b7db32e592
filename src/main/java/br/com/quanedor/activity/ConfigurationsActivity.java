/*
 * Hosts ConfigurationFragment under a toolbar titled with the settings label and closes when that
 * fragment's dialog closes.
 */
package br.com.quanedor.activity;

import android.os.Bundle;

import br.com.quanedor.R;
import br.com.quanedor.fragment.ConfigurationFragment;
import br.com.quanedor.model.ActionType;

/**
 * The settings screen: ConfigurationFragment under a toolbar; saving or cancelling closes it.
 */
public class ConfigurationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        configureToolbarBackButton(getString(R.string.menu_settings));
        openFragment(new ConfigurationFragment(), R.id.main_activity_fragment_container);
    }

    /**
     * The ActionType is not checked, so save and cancel both end the screen the same way.
     */
    @Override
    public void onCloseDialog(ActionType action) {
        finish();
    }
}
