/*
 * Main dashboard screen that shows a license-expiry status line and a button leading to the custom
 * text recognition screen, both driven by MainMenuViewModel. Views and the view model sit in Lazy
 * wrappers built in the constructor and resolved on first use, views through a per-activity id
 * cache. onCreate wires the button click and observes the view model's two LiveData values;
 * onResume asks the view model to refresh the status and schedules the reminder alarm. The side
 * menu is an InviteFriendMenu built with the view model's invite URI.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.common.core.ui.LocalizableText;
import app.viewmodel.CreatorViewModelFactory;
import app.viewmodel.TextLocalizableViewM;
import app.util.ext.ViewExtensions;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDashboardFlatUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.topica.ViewIds;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition.CustomTextRecognitionActivity;
import com.velbetec.speechtrainer.topica.features.utilities.AlarmReceiverTopica;
import com.velbetec.speechtrainer.user.User;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainMenuActivityTopica extends SpDashboardFlatUiActivity {
    /**
     * Map from view id to the view found for it; created on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Each view lazy is resolved on its first getValue, which must come after the layout is in
     * place or the lookup yields null.
     */
    private final Lazy<CustomTextView> licenseStatusView;
    private final Lazy<Button> goToCustomRecognitionScreenBtn;
    private final Lazy<MainMenuViewModel> viewModelLazy;

    @Override
    protected SideMenuAdapter createSideMenuAdapter() {
        // Resolving the lazy here builds the view model on first use.
        MainMenuViewModel viewModel = this.getViewModelLazy().getValue();
        return new InviteFriendMenu(this, viewModel.getTalkUrl());
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing id stores null, and a null hit is looked up again on the next call, so in
        // effect only found views are cached.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public Lazy<MainMenuViewModel> getViewModelLazy() {
        return this.viewModelLazy;
    }

    @Override
    public int getLayoutId() {
        // A fresh holder on each call yields main_menu_layout_topica every time.
        return new LayoutIdHolder().getLayoutId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.goToCustomRecognitionScreenBtn.getValue().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onCustomRecognitionClicked(MainMenuActivityTopica.this);
            }
        });
        MainMenuViewModel viewModel = this.getViewModelLazy().getValue();
        // Observers are tied to this activity's lifecycle, so they get values only while it is
        // started and are removed when it is destroyed; the current value is delivered when they
        // attach.
        viewModel.getProgress().observe(this, new Observer<TextLocalizableViewM>() {
            @Override
            public final void onChanged(TextLocalizableViewM text) {
                final TextView textView = MainMenuActivityTopica.this.licenseStatusView.getValue();
                boolean visible = text.isVisible();
                // Text is still applied when hidden, so the view already holds it if a later value
                // makes it visible.
                ViewExtensions.setVisible(textView, visible);
                LocalizableText localizableText = text.getText();
                Context context = textView.getContext();
                // Resolving against the view's context takes the string from that context's
                // resources.
                textView.setText(localizableText.resolve(context));
            }
        });
        viewModel.getRecognitionAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isAvailable) {
                View button = MainMenuActivityTopica.this.goToCustomRecognitionScreenBtn.getValue();
                // The view model sends false for NONE and GUEST accounts, which hides the button.
                ViewExtensions.setVisible(button, isAvailable);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up license changes made while the screen was in the
        // background.
        this.getViewModelLazy().getValue().refreshProgress();
        AlarmReceiverTopica.scheduleAlarm(this, true);
    }

    @Override
    protected boolean isShopEnabled() {
        return false;
    }

    private final void startCustomTextRecognition() {
        this.startActivity(new Intent(this, CustomTextRecognitionActivity.class));
    }

    public MainMenuActivityTopica() {
        // Only the wrappers are created here; no view lookup or view model creation happens until
        // the first getValue.
        this.licenseStatusView = LazyKt.lazy(new LicenseStatusViewGetter());
        this.goToCustomRecognitionScreenBtn = LazyKt.lazy(new GoToButtonGetter());
        this.viewModelLazy = LazyKt.lazy(new ViewModelGetter());
    }

    private static final class LayoutIdHolder {
        private final int layoutId = com.velbetec.speechtrainer.topica.R.layout.main_menu_layout_topica;

        public int getLayoutId() {
            return layoutId;
        }
    }

    final class ViewModelGetter extends Lambda<MainMenuViewModel> implements Function0<MainMenuViewModel> {
        @Override
        public MainMenuViewModel invoke() {
            final AccountType accountType = LoginManager.getAccountType();
            final User userDataManager = TrainerApplication.getUnitsService();
            final RecognizerChannelProvider.ManagedChannel recognitionChannel = RecognizerChannelProvider.getChannel();
            ViewModelProvider.Factory factory = new CreatorViewModelFactory(
                    new ViewModelCreator(accountType, userDataManager, recognitionChannel));
            // ViewModelProvider returns the MainMenuViewModel already kept for this activity, for
            // example after rotation, and calls the factory only when none exists, so the account
            // type, user and channel read above are used only for the first instance.
            ViewModel viewModel = (new ViewModelProvider(MainMenuActivityTopica.this, factory)).get(MainMenuViewModel.class);
            return (MainMenuViewModel)viewModel;
        }

        ViewModelGetter() {
            super(0);
        }
    }

    /**
     * Holds the dependencies captured by ViewModelGetter and builds the view model when the
     * factory asks for one.
     */
    private static final class ViewModelCreator extends Lambda<MainMenuViewModel> implements Function0<MainMenuViewModel> {
        private final AccountType accountType;
        private final User userDataManager;
        private final RecognizerChannelProvider.ManagedChannel channel;

        ViewModelCreator(AccountType accountType, User userDataManager,
                         RecognizerChannelProvider.ManagedChannel channel) {
            super(0);
            this.accountType = accountType;
            this.userDataManager = userDataManager;
            this.channel = channel;
        }

        @Override
        public final MainMenuViewModel invoke() {
            return new MainMenuViewModel(accountType, userDataManager, channel);
        }
    }

    final class GoToButtonGetter extends Lambda<Button> implements Function0<Button> {
        @Override
        public final Button invoke() {
            // The cast assumes this id refers to a Button in main_menu_layout_topica.
            return (Button) findCachedView(ViewIds.goToCustomRecognitionScreenBtnB);
        }

        GoToButtonGetter() {
            super(0);
        }
    }

    final class LicenseStatusViewGetter extends Lambda<CustomTextView> implements Function0<CustomTextView> {
        @Override
        public final CustomTextView invoke() {
            return (CustomTextView) findCachedView(ViewIds.licenseExpirationStatusTextViewB);
        }

        LicenseStatusViewGetter() {
            super(0);
        }
    }

    /**
     * Static bridge the click listener uses to reach the private startCustomTextRecognition.
     */
    public static final void onCustomRecognitionClicked(MainMenuActivityTopica activity) {
        activity.startCustomTextRecognition();
    }
}
