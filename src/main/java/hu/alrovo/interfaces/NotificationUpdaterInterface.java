/*
 * Single-method contract for refreshing a notification, given an Android Context.
 */
package hu.alrovo.interfaces;

import android.content.Context;

public interface NotificationUpdaterInterface {

    void updateNotification(Context context);

}
