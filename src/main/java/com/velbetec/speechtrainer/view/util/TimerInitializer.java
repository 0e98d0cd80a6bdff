package com.velbetec.speechtrainer.view.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Timer;

/**
 * Lazy initializer for the timer used by the watchdog.
 */
final class TimerInitializer extends Lambda<Timer> implements Function0<Timer> {

    /**
     * The singleton instance of the class.
     */
    public static final TimerInitializer INSTANCE = new TimerInitializer();

    /**
     * Only instantiated within the package.
     */
    TimerInitializer() {
        // Arity 0, matching Function0.
        super(0);
    }

    @Override
    public Timer invoke() {
        // Called once, on the first getValue of the Lazy. The new Timer starts a non-daemon
        // background thread.
        return new Timer();
    }
}
