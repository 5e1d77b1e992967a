// Host setting: a broadcast already on its way is dropped when its receiver was unregistered
// before it arrived, as on a phone (Robolectric would still hand it over). Registered in robolectric.properties.
package hu.alrovo.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(BroadcastReceiver.class)
public class HostBroadcastReceiver extends ShadowBroadcastReceiver
{
	@RealObject
	private BroadcastReceiver self;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort)
	{
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
		{
			if (w.getBroadcastReceiver() == self)
			{
				super.onReceive(context, intent, abort);
				return;
			}
		}
	}
}
