/*
 * Online-user list whose contains and indexOf compare users by userid instead of by identity.
 */
package hu.alrovo.chat;

import java.util.ArrayList;

public class ChatOnlineUserArray extends ArrayList<ChatOnlineUser> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean contains(Object object) {
		ChatOnlineUser user = (ChatOnlineUser) object;
		boolean found = false;
		for (ChatOnlineUser k : this)
			if (k.userid.equals(user.userid)) {
				found = true;
			}
		return found;
	}

	@Override
	public int indexOf(Object object) {
		ChatOnlineUser user = (ChatOnlineUser) object;
		int index = -1;
		// The loop never stops early, so with duplicate ids the last match wins: for ids a, b, a,
		// searching for a gives 2.
		for (int i = 0; i < super.size(); i++) {
			if (super.get(i).userid.equals(user.userid)) index = i;
		}
		return index;
	}
}
