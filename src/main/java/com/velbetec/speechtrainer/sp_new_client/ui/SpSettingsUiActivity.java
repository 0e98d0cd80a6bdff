/*
 * Shows a preference screen built from the resource id passed in the PREFS_ID extra, falling back
 * to the standard preferences. On every resume it fills in a missing practice-interval value from
 * the data store, shows the app version name, and attaches listeners that report the sound-effects
 * and usage-statistics toggles to analytics. Tapping the version entry ten times opens a
 * code-entry dialog, and a matching code reopens this same activity with another preference
 * resource. Dialogs are recorded through showDialog so that onDestroy can dismiss them.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.XmlResourceIds;
import com.velbetec.speechtrainer.media.player.DialogPresenter;

import java.util.ArrayList;

public class SpSettingsUiActivity extends PreferenceActivity implements DialogPresenter
{
   private ArrayList<Dialog> dialogs;
   private int tapCount;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The extra lets one activity class host different preference sets, and the same class
      // relaunches itself this way from the code dialog.
      addPreferencesFromResource(getIntent().getIntExtra("PREFS_ID", XmlResourceIds.preferences));
      dialogs = new ArrayList<>();
   }

   /**
    * Returns without change when the key is absent or is not a ListPreference, and replaces only a
    * null value, so a value the user already chose is kept.
    */
   private void ensureIntervalDefault()
   {
      Preference pref = findPreference(getString(StringResources.settings_practice_days_interval_key));
      if (!(pref instanceof ListPreference))
      {
         return;
      }

      ListPreference listPref = (ListPreference) pref;
      String value = listPref.getValue();
      if (value == null)
      {
         listPref.setValue(TrainerApplication.getDataStore().getPracticeReminderFrequencyInDays());
      }
   }

   /**
    * Only records the dialog and never shows it, so callers still call show themselves, as
    * showDebugCodeDialog does.
    */
   @Override
   public void showDialog(Dialog dialog)
   {
      dialogs.add(dialog);
   }

   @Override
   protected void onDestroy()
   {
      dismissDialogs();
      super.onDestroy();
   }

   /**
    * Dismisses each recorded dialog and then sets the list to null.
    */
   public void dismissDialogs()
   {
      if (dialogs != null)
      {
         for (Dialog dialog : dialogs)
         {
            dialog.dismiss();
         }
      }
      dialogs = null;
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      ensureIntervalDefault();
      // Resetting here means the ten taps have to happen within one visible session of the screen.
      tapCount = 0;
      Preference version = findPreference("software_version_pref_key");
      if (version != null)
      {
         version.setSummary(TrainerApplication.getPlatformInfo().getVersionName());
         version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
         {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
               // With the pre-increment, taps one to nine return false so normal click handling
               // goes on, while the tenth tap reaches 10, resets the count and opens the dialog.
               if (++tapCount < 10)
               {
                  return false;
               }

               tapCount = 0;
               showDebugCodeDialog();
               return true;
            }
         });
      }

      CheckBoxPreference soundFxChk = (CheckBoxPreference) findPreference(getString(StringResources.settings_sound_fx_enabled_key));
      if (soundFxChk != null)
      {
         soundFxChk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
         {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
               // Only Boolean values are tracked, and returning true lets the new value be stored
               // either way.
               if (newValue instanceof Boolean)
               {
                  ParamKey param = (Boolean) newValue ? ParamKey.On : ParamKey.Off;
                  TrainerApplication.getAnalyticsTracker().trackSettingsEvent(EventName.SettingsSoundEffects, param.toString(), null);
               }
               return true;
            }
         });
      }

      CheckBoxPreference usageStatisticsChk = (CheckBoxPreference) findPreference(getString(StringResources.settings_anonymous_statistics_key));
      if (usageStatisticsChk != null)
      {
         usageStatisticsChk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
         {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
               if (newValue instanceof Boolean)
               {
                  ParamKey param = (Boolean) newValue ? ParamKey.On : ParamKey.Off;
                  TrainerApplication.getAnalyticsTracker().trackSettingsEvent(EventName.SettingsUsageData, param.toString(), null);
               }
               return true;
            }
         });
      }
   }

   protected void showDebugCodeDialog()
   {
      ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_dialog_license_update, null);
      final EditText input = (EditText) v.findViewById(ViewIds.input);

      final AlertDialog dlg = new AlertDialog.Builder(this)
         .setTitle(StringResources.license_enter_code_button_text)
         .setView(v)
         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
               String code = input.getText().toString();
               // The match ignores case, and any other input just closes the dialog.
               if (code.equalsIgnoreCase("DEBUG_CODE_PLACEHOLDER"))
               {
                  // Starts a new instance of this activity, whose onCreate loads the given id as
                  // its preferences.
                  Intent i = new Intent(SpSettingsUiActivity.this, SpSettingsUiActivity.class)
                     .putExtra("PREFS_ID", R.layout.debug_prefs);
                  startActivity(i);
               }
               dialog.dismiss();
            }
         })
         .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
               dialog.dismiss();
            }
         })
         .create();

      // Recorded before being shown so that onDestroy can dismiss it if the activity goes away
      // while it is still open.
      showDialog(dlg);
      dlg.show();
   }
}
