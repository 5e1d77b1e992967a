// Host setting: the system's part of running activities inside a TabActivity's tabs under
// Robolectric, which cannot launch embedded activities through its ActivityThread. Each tab's
// activity is the app's own, built and driven through its lifecycle here (robolectric.properties).
package hu.alrovo.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class RealLocalActivityManager
{
	private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
	private Activity parent;
	private String currentId;
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode)
	{
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	@Implementation
	protected Window startActivity(String id, Intent intent)
	{
		ActivityController<? extends Activity> c = tabs.get(id);
		if (c == null)
		{
			try
			{
				c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			}
			catch (ClassNotFoundException e)
			{
				throw new RuntimeException(e);
			}
			ReflectionHelpers.setField(c.get(), "mParent", parent);
			c.create().start().postCreate(null);
			tabs.put(id, c);
		}
		if (currentId != null && !currentId.equals(id) && resumed)
			tabs.get(currentId).pause();
		currentId = id;
		if (resumed)
			c.resume();
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id)
	{
		ActivityController<? extends Activity> c = tabs.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected Activity getCurrentActivity()
	{
		return currentId == null ? null : tabs.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId()
	{
		return currentId;
	}

	@Implementation
	protected void dispatchCreate(Bundle state)
	{
	}

	@Implementation
	protected Bundle saveInstanceState()
	{
		return null;
	}

	@Implementation
	protected void dispatchResume()
	{
		resumed = true;
		if (currentId != null)
			tabs.get(currentId).resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing)
	{
		if (resumed && currentId != null)
			tabs.get(currentId).pause();
		resumed = false;
	}

	@Implementation
	protected void dispatchStop()
	{
		for (ActivityController<? extends Activity> c : tabs.values())
			c.stop();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing)
	{
		for (ActivityController<? extends Activity> c : tabs.values())
			c.destroy();
		tabs.clear();
	}
}
