/*
 * Plain record for one online user; every field starts null.
 */
package hu.alrovo.chat;

public class ChatOnlineUser {
	public String userid;
	public String name;
	public String year; 
	public String city;	
	public String status;
	public Integer busy;
	
	public ChatOnlineUser(){		
	}
}
