/*
 * Thread list that treats threads as equal when chatWithUserID matches, in both contains and
 * indexOf.
 */
package hu.alrovo.chat;

import java.util.ArrayList;

public class ChatThreadArray extends ArrayList<ChatThread> {
	private static final long serialVersionUID = 1L;	
	@Override
	public boolean contains(Object object) {
		ChatThread thread = (ChatThread)object;	
		boolean found=false;
		for (ChatThread k : this)	if (k.chatWithUserID.equals(thread.chatWithUserID)){found=true;}
		return found;
	}
	
	@Override
	public int indexOf(Object object) {
		ChatThread thread = (ChatThread)object;
		int index=-1;
		// No early exit, so duplicate partner ids yield the last index; none found returns -1.
		for (int i = 0; i < super.size(); i ++){
			if(super.get(i).chatWithUserID.equals(thread.chatWithUserID))index=i;			
		}
		return index;		
	}
}
