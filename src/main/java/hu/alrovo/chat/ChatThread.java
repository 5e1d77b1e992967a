/*
 * One conversation: its messages plus the other user's id, name and age.
 */
package hu.alrovo.chat;

public class ChatThread {
	public ChatMassageArray chatArray;
	public String chatWithUserID;
	public String chatWithUserName;
	public String chatWithUserAge;	
}
