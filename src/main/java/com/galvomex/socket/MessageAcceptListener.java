/*
 * Receives each batch of parsed frames, called on the reading thread.
 */
package com.galvomex.socket;

import com.galvomex.bean.ChatMessage;

import java.util.ArrayList;

/** Gets the frames of each read from the chat server. */
public interface MessageAcceptListener {
	void Message(ArrayList<ChatMessage> list);
}
