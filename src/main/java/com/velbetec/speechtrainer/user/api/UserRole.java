/*
 * Marker interface with no members for role types to implement.
 */
package com.velbetec.speechtrainer.user.api;

public interface UserRole {
}
