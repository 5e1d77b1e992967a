/*
 * Chat message proposing a meeting, carrying meet time and place strings; icon is "0" and message
 * text stays empty.
 */
package hu.alrovo.chat;

public class ChatMeet extends ChatMassage {
	public ChatMeet(String sender, String receipent, String newchat, String meetTime, String meetPoint, String time) {
		this.sender = sender;
		this.recipient = receipent;
		this.newchat = newchat;
		this.meettime = meetTime;
		this.meetpoint = meetPoint;
		icon = "0";
		this.time = time;
	}
}
