package hu.alrovo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import hu.alrovo.chat.ChatOnlineUser;
import hu.alrovo.chat.ChatOnlineUserArray;
import hu.alrovo.chat.ChatThread;
import hu.alrovo.service.ChatService;

public class ChatUtil
{
	// index in ChatService.AvailableChatThreads of the thread with that partner, or -1
	public static int GetChatThreadByUserID(String userId)
	{
		ChatThread thread = new ChatThread();
		thread.chatWithUserID = userId;
		return ChatService.AvailableChatThreads.indexOf(thread);
	}

	// the partner comes from the users seen; an unknown one is built from the thread
	public static void SetSelectedUserByThreadIndex(int threadIndex)
	{
		ChatThread thread = ChatService.AvailableChatThreads.get(threadIndex);
		ChatOnlineUser user = findUser(ChatService.OnlineUsers, thread.chatWithUserID);
		if (user == null)
			user = findUser(ChatService.AllOnlinedUser, thread.chatWithUserID);
		if (user == null)
		{
			user = new ChatOnlineUser();
			user.userid = thread.chatWithUserID;
			user.name = thread.chatWithUserName;
			user.year = thread.chatWithUserAge;
		}
		ChatService.SelectedUser = user;
	}

	public static String GetChatTime()
	{
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	private static ChatOnlineUser findUser(ChatOnlineUserArray users, String userId)
	{
		if (users == null)
			return null;
		ChatOnlineUser user = new ChatOnlineUser();
		user.userid = userId;
		int index = users.indexOf(user);
		return index == -1 ? null : users.get(index);
	}
}
