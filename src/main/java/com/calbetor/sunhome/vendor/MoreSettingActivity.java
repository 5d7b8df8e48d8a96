/*
 * Builds the settings screen on the shared BaseActivity top bar and shows the installed version.
 * The update button starts an update check. The logout button clears the stored preferences and
 * finishes with result code Constants.logout, so the activity that started this one can react to
 * it.
 */
package com.calbetor.sunhome.vendor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.RESTful.NewVersionCheckReq;
import com.calbetor.sunhome.vendor.utils.Constants;

/**
 * Settings: the installed version, the update check, and logout (result Constants.logout).
 */
public class MoreSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        inittopview();
        setTitleText("设置");
        setLlBackVisibility(true);
        ((TextView) findViewById(R.id.txt_version_name)).setText(sunHomeApplication.getVersion());
        findViewById(R.id.update_new_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewVersionCheckReq.CheckApkUpdate(MoreSettingActivity.this, true);
            }
        });
        findViewById(R.id.bt_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPrefence();
                // The result is set before finish(), because a result set after finishing does not
                // reach the caller's onActivityResult as Constants.logout.
                setResult(Constants.logout);
                finish();
            }
        });
    }
}
