/*
 * Lets the user pick the language for translations, or turn translations off. The choices come
 * from the training session's list of languages with "en" removed, plus a "no translation" entry.
 * The stored choice is checked in the list when the screen opens. Tapping a row saves it to the
 * app config (null for no translation), sends an analytics event and closes the screen, while
 * cancel closes it without changing anything.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language selection dialog
 */
public class SpLanguageSelectionUiActivity extends SpUiActivityBase {

    /**
     * A static request code drawn from the shared counter and returned by getRequestCode.
     */
    public static int requestCode = SpUiActivityBase.nextRequestCode();
    private SpLanguageSelectionUiActivity.LanguageAdapter adapter;
    private ListView languageList;

    @Override
    protected String getScreenName() {
        return "Translation Selection";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.language_selection;
    }

    @Override
    protected String getLogTag() {
        return SpLanguageSelectionUiActivity.class.getName();
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageList = (ListView) findViewById(ViewIds.lang_list);

        // A copy, so removing "en" leaves the session's own list of languages whole.
        List<String> langs = new ArrayList<String>(TrainerApplication.getTrainingSession().getPendingReports());
        // English is removed because the "no translation" row stands for it: a stored "en" is
        // mapped to that row further down. List.remove drops only the first "en".
        if (langs.contains("en")) {
            langs.remove("en");
        }

        // A second copy, so that adding the extra row leaves langs unchanged.
        List<String> langsWithNoTranslation = new ArrayList<String>(langs);

        // Checked first so that the "no translation" label appears only once, even if the language
        // list already contains that same string.
        if (!langsWithNoTranslation.contains(getString(StringResources.no_translation))) {
            langsWithNoTranslation.add(getString(StringResources.no_translation));
        }

        adapter = new LanguageAdapter(this, R.layout.language_selection_item, ViewIds.lang_name, langsWithNoTranslation);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(adapter);

        String selectedLang = TrainerApplication.getAppConfig().getStoredTranslationLocaleId();
        if (selectedLang != null) {
            int indexOfLang;
            // A stored "en" means translations are off, so the "no translation" row is checked;
            // when no row matches, nothing is checked.
            if (selectedLang.equals("en")) {
                indexOfLang = langsWithNoTranslation.indexOf(getString(StringResources.no_translation));
                if (indexOfLang >= 0) {
                    languageList.setItemChecked(indexOfLang, true);
                }
            } else {
                indexOfLang = langsWithNoTranslation.indexOf(selectedLang);
                if (indexOfLang >= 0) {
                    languageList.setItemChecked(indexOfLang, true);
                }
            }
        }

        Button cancelButton = (Button) this.findViewById(ViewIds.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Serves as both the list's adapter and its click listener, so each row's text, flag and tag
     * and the handling of taps are kept in one place.
     */
    private class LanguageAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
        public LanguageAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageView langFlag = (ImageView) v.findViewById(ViewIds.lang_flag);
            TextView langText = (TextView) v.findViewById(ViewIds.lang_name);

            String lang = getItem(position);

            // The tag keeps the raw language code, which onItemClick reads back to decide what to
            // save.
            v.setTag(lang);

            // The "no translation" row keeps this flag and the text it got from super.getView.
            int drawableId = R.drawable.translation_dialog_flags_en;
            if (!lang.equals(getApplicationContext().getString(StringResources.no_translation))) {
                String locLang = lang;
                String country = "";
                // "zh-Hans" becomes Locale("zh", "CN"); any other code is used as the language
                // with an empty country. The name is shown in its own language, so "fr" appears as
                // "français".
                if (locLang.equalsIgnoreCase("zh-Hans")) {
                    locLang = "zh";
                    country = "CN";
                }

                Locale locale = new Locale(locLang, country);
                langText.setText(locale.getDisplayName(locale));

                // Example: "zh-Hans" gives "translation_dialog_flags_zh_hans". getIdentifier
                // returns 0 when no drawable has that name.
                String drawableName = String.format("translation_dialog_flags_%s", lang.toLowerCase(Locale.US).replace('-', '_'));

                drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            }

            langFlag.setImageResource(drawableId);

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing before checking keeps exactly one row checked.
            languageList.clearChoices();
            languageList.setItemChecked(position, true);

            String langCode = (String) view.getTag();
            Logger.info(getLogTag(), "Selected language: %s", langCode);

            // Choosing "no translation" stores null as the locale id and sends "No Translation" to
            // analytics instead of the label.
            if (langCode.equals(getString(StringResources.no_translation))) {
                TrainerApplication.getAppConfig().setTranslationLocaleId(null);
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSelectedLanguage, "No Translation", null);
            } else {
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSelectedLanguage, langCode, null);
                TrainerApplication.getAppConfig().setTranslationLocaleId(langCode);
            }

            // The screen closes right after any choice, so the new setting takes effect without a
            // separate confirm step.
            finish();
        }
    }
}
