// Stand-in for com.fb.xmppchat.helper.FBMessageListener, an outside Facebook-chat helper library
// that no registry serves: the Smack MessageListener of the app's Facebook chats.
package com.fb.xmppchat.helper;

import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class FBMessageListener implements MessageListener {

	private BidiMap friends;

	public FBMessageListener(XMPPConnection connection) {
	}

	/** Friends by key ("#1", "#2", ...), each a RosterEntry. */
	public void setFriends(BidiMap friends) {
		this.friends = friends;
	}

	/** Prints the message with the sender's friend key, or his address where he is no friend. */
	public void processMessage(Chat chat, Message message) {
		String from = StringUtils.parseBareAddress(message.getFrom());
		String key = from;
		if (friends != null) {
			for (Object o : friends.entrySet()) {
				Map.Entry<?, ?> friend = (Map.Entry<?, ?>) o;
				if (friend.getValue() instanceof RosterEntry
						&& ((RosterEntry) friend.getValue()).getUser().equalsIgnoreCase(from)) {
					key = String.valueOf(friend.getKey());
				}
			}
		}
		System.out.println(key + ": " + message.getBody());
	}
}
