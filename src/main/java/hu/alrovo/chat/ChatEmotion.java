/*
 * Chat message carrying an emotion, whose ID goes into icon; the message text stays empty.
 */
package hu.alrovo.chat;

public class ChatEmotion extends ChatMassage {
	public ChatEmotion(String sender, String receipent, String newchat, String emotionID, String time) {
		this.sender = sender;
		this.recipient = receipent;
		this.newchat = newchat;
		icon = emotionID;
		this.time = time;
	}
}
