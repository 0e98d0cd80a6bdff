/*
 * Builds and hands out the services the app's screens use. The constructor creates one prompt
 * display and one sound player from the given context and config, and takes the unit provider from
 * UnitProvider.getInstance(). Those three stay fixed for the object's life, while getIntents and
 * getNavigation fetch or create their result on every call.
 */
package com.velbetec.speechtrainer.topica;

import android.content.Context;

import com.velbetec.speechtrainer.IntentProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.topica.app.Navigation;
import com.velbetec.speechtrainer.topica.app.TopicaConfig;
import com.velbetec.speechtrainer.topica.features.utilities.PromptDisplay;
import com.velbetec.speechtrainer.topica.features.utilities.SoundPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class TopicaDependencies {

    private final SoundPlayer soundPlayer;
    private final PromptDisplay promptDisplay;
    private final UnitProvider unitProvider;

    public TopicaDependencies(Context context, TopicaConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(config, "config");
        this.promptDisplay = new PromptDisplay(context, config);
        // Taken from a shared instance rather than created here, unlike the two objects built
        // around it.
        this.unitProvider = UnitProvider.getInstance();
        this.soundPlayer = new SoundPlayer(context, config);
    }

    public final SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public final PromptDisplay getPromptDisplay() {
        return promptDisplay;
    }

    public final UnitProvider getUnitProvider() {
        return unitProvider;
    }

    public final IntentProvider getIntents() {
        IntentProvider intentProvider = TrainerApplication.getIntentsProvider();
        // Throws if the application has no intent provider, instead of returning null.
        Intrinsics.checkNotNullExpressionValue(intentProvider, "TrainerApplication.getIntentsProvider()");
        return intentProvider;
    }

    public final Navigation getNavigation() {
        // Returns a fresh instance on each call; Navigation holds no state of its own.
        return new Navigation();
    }

}
