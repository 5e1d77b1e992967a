/*
 * Plain chat message record with public string fields, each starting as an empty string so unset
 * fields aren't null.
 */
package hu.alrovo.chat;

public class ChatMassage {
	public String id = "";
	public String sender = "";
	public String recipient = "";
	public String time = "";
	public String message = "";
	public String lat = "";
	public String lng = "";
	public String newchat = "";
	public String meettime = "";
	public String meetpoint = "";
	public String icon = "";
	public String busy = "";
	
	public ChatMassage(){
		
	}

	public ChatMassage(String sender, String receipent, String message, String newchat, String time) {
		this.sender = sender;
		this.recipient = receipent;
		this.message = message;
		this.newchat = newchat;
		this.time = time;
		icon = "0";
		// An empty newchat becomes "0"; a null newchat throws NullPointerException here.
		if(newchat.equals(""))this.newchat="0"; 			
	}	
}
