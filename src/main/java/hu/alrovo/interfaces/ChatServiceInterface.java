/*
 * Contract for fetching chat users and messages, either of which may throw JSONException, plus a
 * switch for user fetching.
 */
package hu.alrovo.interfaces;

import org.json.JSONException;

public interface ChatServiceInterface {

    void getUsers() throws JSONException;

    void getMessages() throws JSONException;

    void setIsGetUsersEnabled(boolean enabled);
}
