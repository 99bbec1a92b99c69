/*
 * Single-method callback whose Boolean result the caller checks before closing.
 */
package com.galvomex.imp;

/**
 * A text-returning click: dialogs pass the entered text, adapters pass a message to show.
 * Returns whether the caller may close.
 */
public interface OnMyClickListener {
	Boolean onMyClick(String text);
}
