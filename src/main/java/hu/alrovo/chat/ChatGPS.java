/*
 * Chat message carrying a latitude and longitude as strings; icon is "0" and time stays empty.
 */
package hu.alrovo.chat;

public class ChatGPS extends ChatMassage {
	public ChatGPS(String sender, String receipent, String newchat, String lat, String lng) {
		this.sender = sender;
		this.recipient = receipent;
		this.newchat = newchat;
		this.lat = lat;
		this.lng = lng;
		icon = "0";
	}
}
