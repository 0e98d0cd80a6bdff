/*
 * Binds the language options to the spinner, showing each option's toString() in the row layout's
 * language text view, as ArrayAdapter does.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.velbetec.speechtrainer.ViewIds;

import java.util.List;

class LanguageAdapter extends ArrayAdapter<LanguageOption> {

    public LanguageAdapter(Activity context, List<LanguageOption> textToSpeechLanguageOptions) {
        super(context, R.layout.language_list_item_gender_age_form_screen, ViewIds.language, textToSpeechLanguageOptions);
        context.getLayoutInflater();
    }
}
