/*
 * Profile screen that reuses the shared profile activity, swaps in its own layout and adds a
 * license status line. A lazily created view model supplies a state with the expiry text and a
 * visibility flag. onCreate observes that state and writes both values onto a text view, which it
 * looks up through a small id-to-view cache. The same view model decides whether the name may be
 * edited, so whichever of onCreate or isNameEditable runs first creates it.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.user_profile_screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.common.core.ui.LocalizableText;
import app.viewmodel.CreatorViewModelFactory;
import app.viewmodel.TextLocalizableViewM;
import app.util.ext.ViewExtensions;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.userprofile.SpUserProfileUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.topica.ViewIds;
import com.velbetec.speechtrainer.user.User;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class UserProfileActivityTopica extends SpUserProfileUiActivity {
    /**
     * Created on first lookup; a missing view is stored as null, and since that reads back as null
     * the next call searches again.
     */
    private HashMap viewCache;

    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View found = findViewById(viewId);
            viewCache.put(viewId, found);
            view = found;
        }
        return view;
    }

    /**
     * Built on the first getValue call and then kept for the life of this activity instance.
     */
    private final Lazy<UserProfileViewModel> viewModelHolder = LazyKt.lazy(new ViewModelHolder());

    public Lazy<UserProfileViewModel> getViewModelHolder() {
        return viewModelHolder;
    }

    private final class ViewModelHolder extends Lambda<UserProfileViewModel> implements Function0<UserProfileViewModel> {
        @Override
        public final UserProfileViewModel invoke() {
            final User user = TrainerApplication.getUnitsService();
            // The provider keeps the view model in the activity's store across configuration
            // changes, so the factory lambda runs only when none exists yet.
            ViewModel viewModel = new ViewModelProvider(UserProfileActivityTopica.this, new CreatorViewModelFactory(new Function0<UserProfileViewModel>() {
                @Override
                public final UserProfileViewModel invoke() {
                    Intrinsics.checkNotNullExpressionValue(user, "userDataManager");
                    return new UserProfileViewModel(user);
                }
            })).get(UserProfileViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(owner,\u2026ator)).get(T::class.java)");
            return (UserProfileViewModel)viewModel;
        }

        ViewModelHolder() {
            super(0);
        }
    }

    private static final class UserProfileLayout {
        private final int layout;

        public UserProfileLayout() {
            this.layout = R.layout.user_profile_activity_topica;
        }

        public int getLayout() {
            return this.layout;
        }
    }

    @Override
    public int getLayoutId() {
        // A new holder is made on each call; it carries only this layout resource id.
        return (new UserProfileLayout()).getLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LiveData delivers the current state once the activity is at least started, so the text
        // view is first looked up then, not during super.onCreate.
        this.getViewModelHolder().getValue().getUiState().observe(this, new Observer<TextLocalizableViewM>() {
            @Override
            public final void onChanged(TextLocalizableViewM state) {
                TextView textView = (CustomTextView) licenseStatusView.getValue();
                // Text is set even when the state hides the view, so it is ready if a later state
                // shows it.
                ViewExtensions.setVisible(textView, state.isVisible());
                LocalizableText localizable = state.getText();
                Intrinsics.checkNotNullExpressionValue(textView, "this");
                Context context = textView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "this.context");
                textView.setText(localizable.resolve(context));
            }
        });
    }

    private final class LicenseStatusViewHolder extends Lambda<CustomTextView> implements Function0<CustomTextView> {
        @Override
        public final CustomTextView invoke() {
            return (CustomTextView) getCachedView(ViewIds.licenseExpirationStatusTextViewB);
        }

        LicenseStatusViewHolder() {
            super(0);
        }
    }

    /**
     * All field initializers run before onCreate, so this holder is ready even though it is
     * declared after the observer that reads it.
     */
    private final Lazy<CustomTextView> licenseStatusView = LazyKt.lazy(new LicenseStatusViewHolder());

    @Override
    protected boolean isNameEditable() {
        return this.getViewModelHolder().getValue().isProfileSaved();
    }
}
