// Host setting: stopService answers whether the service runs, as on a phone (Robolectric's own answer
// only counts starts the Host has not yet taken). Registered in robolectric.properties.
package hu.alrovo.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl
{
	@Implementation
	@Override
	protected boolean stopService(Intent name)
	{
		return super.stopService(name) | Host.runs(name);
	}
}
