/*
 * Status of a permission: not requested, granted, denied or none.
 */
package com.velbetec.speechtrainer.permissions;

public enum PermissionStatus {
    NOT_REQUESTED,
    GRANTED,
    DENIED,
    NONE
}
