/*
 * Shows a list of language codes, each row displaying the language's own name for itself and a
 * matching flag drawable looked up by resource name. The row at selectedPosition gets a highlight
 * background and every other row has it removed, which matters because rows are recycled. The
 * localized "no translation" entry skips the locale logic and uses a generic flag.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.ViewIds;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<String> {
    /**
     * Set by callers; the default -1 matches no row, so nothing is highlighted.
     */
    public int selectedPosition = -1;

    public LanguageAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView flag = (ImageView) view.findViewById(ViewIds.language_flag);
        TextView language = (TextView) view.findViewById(ViewIds.language);

        String lang = getItem(position);

        if (position == selectedPosition)
            view.setBackgroundResource(R.drawable.translation_selection);
        else
            view.setBackgroundDrawable(null);

        // The tag keeps the original code, set before "zh-Hans" is remapped below.
        view.setTag(lang);

        int flagRes;

        if (!lang.equals(view.getContext().getString(StringResources.no_translation))) {
            String country = "";
            // "zh-Hans" is not a plain language code, so it is mapped to Locale("zh", "CN"), and
            // its flag name becomes translation_flag_zh.
            if (lang.equalsIgnoreCase("zh-Hans")) {
                lang = "zh";
                country = "CN";
            }

            Locale locale = new Locale(lang, country);
            language.setText(locale.getDisplayName(locale));
            // Dashes become underscores and letters are lowercased, so "pt-BR" looks for
            // translation_flag_pt_br; getIdentifier returns 0 if no drawable has that name.
            String flagName = "translation_flag_" + lang.toLowerCase(Locale.US).replace('-', '_');
            flagRes = view.getContext().getResources().getIdentifier(flagName, "drawable", view.getContext().getPackageName());
        } else {
            flagRes = R.drawable.translation_flag_other;
        }

        flag.setImageResource(flagRes);

        return view;
    }
}
