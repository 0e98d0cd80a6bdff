/*
 * Single-method callback that an implementer receives, with no arguments, when an update occurs.
 */
package com.velbetec.speechtrainer.callbacks;

public interface UpdateListener {
	void onUpdate ();
}
