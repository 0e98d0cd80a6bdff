/*
 * Displays the test_feature_activity layout and nothing else, with no further behavior or state.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.os.Bundle;


public class TestFeatureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_feature_activity);

    }
}
