package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velbetec.speechtrainer.LayoutRes;

/**
 * Plain Activity that only inflates its layout, with none of the screen base class behaviour.
 */
public class TestFeatureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.test_feature_activity);

    }
}
