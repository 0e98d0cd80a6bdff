package com.velbetec.speechtrainer.media.player;

import app.log.tags.AppLogKt;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Scaling happens only when branding enables it. Over 65 characters keeps the size, 46 to 65
 * multiplies it by 1.25, and 45 or fewer by 1.5, so 20 px becomes 30 px for a 40-character line.
 * Null text returns the size unchanged.
 */
public final class SubtitleFontScaler {

    /**
     * point of this function is to see if the text, being presented in the subtitle, is short or long,
     * and increase the font size of them
     */
    public static final float scaleFontSize(String text, float textSize) {
        if(text!=null) {
            int SHORT_RATH = 45;
            int LONG_RATH = 65;
            if(TrainerApplication.getDataStore().isFontSizeIncreasedForShortSentences()) {
                AppLogKt.debugMessage("SubtitleFontSize" + "orig" + "TextSize: " + textSize);
                if (text.length() > LONG_RATH) {
                    AppLogKt.debugMessage("SubtitleFontSize" + "Long sentence, show in small (original size) font");
                }
                else if (text.length() > SHORT_RATH) {
                    textSize *= 1.25f;
                    AppLogKt.debugMessage("SubtitleFontSize" + "Medium sentence, show in medium font");
                }
                else {
                    textSize *= 1.5f;
                    AppLogKt.debugMessage("SubtitleFontSize" + "Short sentence, show in large font");
                }
            }
        }
        return textSize;
    }
}
