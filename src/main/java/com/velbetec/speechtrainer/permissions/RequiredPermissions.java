/*
 * Holds the Android runtime permissions a feature needs as a set. A single request code, computed
 * once when the class loads, is shared by every subclass. AudioStoragePermissions asks for audio
 * recording and for writing to external storage.
 */
package com.velbetec.speechtrainer.permissions;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Set;

public abstract class RequiredPermissions {

    public static final class AudioStoragePermissions extends RequiredPermissions {
        public AudioStoragePermissions() {
            super(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, null);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getRequestCode() {
            return RequiredPermissions.getRequestCode();
        }
    }

    /**
     * The marker argument is ignored, and this constructor only delegates to the private one.
     */
    public RequiredPermissions(String[] permissions, DefaultConstructorMarker $constructor_marker) {
        this(permissions);
    }

    private final Set<String> permissions;
    public static final RequiredPermissions.Companion companion = new RequiredPermissions.Companion((DefaultConstructorMarker) null);
    /**
     * This field must stay after companion, because static fields initialize in order and
     * companion.getClass() would otherwise run on null. The hash modulo 177 lies in -176..176, so
     * Math.abs gives a code in 0..176.
     */
    private static final int requestCode = Math.abs((String.valueOf(RequiredPermissions.companion.getClass()) + ".requestCodeToBeIgnored").hashCode()
            % 177);

    private RequiredPermissions(String[] permissions) {
        this.permissions = ArraysKt.toSet(permissions);
    }

    public static final int getRequestCode() {
        return requestCode;
    }

    public final Set<String> getPermissions() {
        return this.permissions;
    }
}
