/*
 * Base for exercise screens that, on every resume, replace the text of the title view with the
 * KEY_TITLE intent extra; when either the extra or the view is missing, the layout's own title
 * stays.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.widget.TextView;

import com.velbetec.speechtrainer.ViewIds;

public abstract class SpExerciseActivityBase extends SpUiActivityBase {

    @Override
    protected void onResume() {
        super.onResume();

        TextView titleTv = (TextView) findViewById(ViewIds.title);
        Intent intent = getIntent();
        String title = intent.getStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE");
        if (title != null && titleTv != null) {
            titleTv.setText(title);
        }
    }

}
