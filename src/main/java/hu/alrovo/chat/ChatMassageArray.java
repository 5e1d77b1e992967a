/*
 * Message list whose contains matches elements by id, so two separate objects with equal id count
 * as the same message.
 */
package hu.alrovo.chat;

import java.util.ArrayList;

public class ChatMassageArray extends ArrayList<ChatMassage> {
	private static final long serialVersionUID = 1L;	
	@Override
	public boolean contains(Object object) {
		ChatMassage mess = (ChatMassage)object;	
		for (ChatMassage k : this)	if (k.id.equals(mess.id)){return true;}
		return false;
	}
}
