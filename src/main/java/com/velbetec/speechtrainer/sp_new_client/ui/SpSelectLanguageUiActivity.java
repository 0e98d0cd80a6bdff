package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.analytics.event.EventName;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.AppInitThread;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.LanguageAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Use to represent selected language
 */
public class SpSelectLanguageUiActivity extends SpUiActivityBase implements AppInitThread.InitCallback
{
   /**
    * holds the ListView with languages list
    */
   private ListView languagesListView;

   /**
    * List of languages (as String)
    */
   private List<String> languageList;

   /**
    * holds the list view adapter
    */
   private LanguageAdapter languageAdapter;

   /**
    * string currently chosen language from the user
    */
   private String selectedLanguage;

   /**
    * from settings
    */
   private boolean fromSettings;

   /**
    *string text on screen changed when user chose a language
    */
   private CustomTextView translateToText;

   /**
    * current user language (can be null)
    */
   private String currentLanguage;
   /**
    * run() is called directly in onCreate, so it executes on the calling thread before onCreate
    * returns.
    */
   private AppInitThread languageLoader;

   @Override
   protected String getScreenName()
   {
      return "Language Selection Screen";
   }

   /**
    * gets the available languages
    */
   private void loadLanguages()
   {
      // assign user current language
      currentLanguage = TrainerApplication.getAppConfig().getStoredTranslationLocaleId();

      // get languages
      languageList = new ArrayList<>();
      // Position 0 is the no-translation entry. It also stands for English, which is why "en" is
      // taken out below.
      languageList.add(getString(StringResources.no_translation));
      languageList.addAll(TrainerApplication.getUnitsService().getUnitNames());
      if (languageList.contains("en"))
      {
         languageList.remove("en");
      }

      languageAdapter = new LanguageAdapter(this, R.layout.language_list_item, ViewIds.language, languageList);
   }

   /**
    * setup all the views and the required listeners
    */
   private void setupViews()
   {
      // initialize languages list
      languagesListView= (ListView) findViewById(ViewIds.languages_list);
      languagesListView.setAdapter(languageAdapter);
      translateToText = (CustomTextView) findViewById(ViewIds.translate_to_text);

      // hide the back button in this mode
      if (fromSettings)
      {
         findViewById(ViewIds.back).setVisibility(View.INVISIBLE);
         findViewById(ViewIds.back).setClickable(false);
      }

      if (currentLanguage != null)
      {
         String language = currentLanguage;
         String country = "";

         // "zh-Hans" is not a plain language code, so it is mapped to language zh and country CN
         // for Locale.
         if (currentLanguage.equalsIgnoreCase("zh-Hans"))
         {
            language = "zh";
            country = "CN";
         }

         Locale locale = new Locale(language, country);

         // Translate to X = English
         translateToText.setText(getString(StringResources.translate_to) + " " + locale.getDisplayName(locale));

         // if the language is English - find the No translation position and display it with checked box
         if (currentLanguage.equals("en"))
         {
            // English has no list entry of its own, so the no-translation row is checked instead.
            int indexOfNoTranslation = languageList.indexOf(getString(StringResources.no_translation));
            if (indexOfNoTranslation >= 0)
            {
               languagesListView.setItemChecked(indexOfNoTranslation, true);
            }
         }

         // we have a valid locale - the user already have a language assigned to the profile
         else
         {
            int indexOfCurrentLanguage = languageList.indexOf(currentLanguage);
            if (indexOfCurrentLanguage >= 0)
            {
               languageAdapter.selectedPosition = indexOfCurrentLanguage;
               languageAdapter.notifyDataSetChanged();
            }
         }
      }
      else // we don't have a valid locale and don't know anything about the current language of the user
      {
         translateToText.setText(getString(StringResources.translate_to) + " " + getString(StringResources.no_translation));
      }

      languagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View callerView, int parentPosition, long id)
         {
            // if we have a concern with the selected language set the user language to null
            try
            {
               // Any row after the first is accepted; the first row only when its tag is one of
               // the list entries.
               if (parentPosition > 0 || languageList.contains(callerView.getTag()))
               {
                  selectedLanguage = (String) callerView.getTag();

                  String language = selectedLanguage;
                  languageAdapter.selectedPosition = parentPosition;
                  languageAdapter.notifyDataSetChanged();
                  String country = "";
                  if (selectedLanguage.equalsIgnoreCase("zh-Hans"))
                  {
                     language = "zh";
                     country = "CN";
                  }

                  Locale locale = new Locale(language, country);

                  // Translate to X = English
                  translateToText.setText(getString(StringResources.translate_to) + " " + locale.getDisplayName(locale));

                  // if selected no translation option
                  if (selectedLanguage.equals(callerView.getContext().getString(StringResources.no_translation)))
                  {
                     TrainerApplication.getAppConfig().setTranslationLocaleId(null);
                     TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSelectedLanguage, "No Translation", null);
                  }

                  // if selected a real translation for phrases...
                  else
                  {
                     TrainerApplication.getAppConfig().setTranslationLocaleId(selectedLanguage);

                     // track...
                     TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSelectedLanguage, selectedLanguage, null);
                  }
               }
            }
            catch (Exception e)
            {
               // Any failure, such as a tag that is not a String, clears the language; the
               // navigation below still happens.
               TrainerApplication.getAppConfig().setTranslationLocaleId(null);
            }

            // From settings the user goes to the home screen; otherwise the flow steps back.
            if (fromSettings)
            {
               Intent intent = TrainerApplication.getIntentsProvider().getThirdIntent();
               startActivity(intent);
               finish();
            }
            else
            {
               FlowManager.getInstance().goBack(SpSelectLanguageUiActivity.this);
            }
            finish();
         }
      });
   }

   // API methods -----------------------------------------------------------------------------

   @Override
   protected int getLayoutId()
   {
      return R.layout.translation_layout;
   }

   @Override
   protected String getLogTag()
   {
      return SpSelectLanguageUiActivity.class.getName();
   }

   @Override
   protected int getRequestCode()
   {
      return SpUiActivityBase.nextRequestCode();
   }

   @Override
   public void onInitFailed()
   {
      // there's no meaning for this when we are already initiated
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      languageLoader = new AppInitThread(this);
      languageLoader.run();
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // read the mode flag from the launching intent
      Intent intent = getIntent();
      if (intent != null)
      {
         fromSettings = intent.getBooleanExtra(ExtraKeys.isAfterLogin, false);
      }
      else
      {
         fromSettings = false;
      }

      // load languages and setup everything
      loadLanguages();
      // Runs on every resume, so the list and adapter are rebuilt and the stored language is
      // selected again.
      setupViews();
   }
}
