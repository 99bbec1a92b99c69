/*
 * Single-method callback called on the writing thread after each frame.
 */
package com.galvomex.socket;

/** Told after each write of a frame: "" when it was written, else the error. */
public interface MessageListener {
	void Message(String msg);
}
