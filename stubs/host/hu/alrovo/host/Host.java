// Stand-in for the phone that hosts the app: it plays the system's part under Robolectric
// (the device's network and player, starting the services and activities the app asks for,
// running the main looper while real time passes). All behaviour is the app's own code.
package hu.alrovo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import hu.alrovo.stubserver.StubServer;

public class Host
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Class<?>, IntentServiceController<? extends IntentService>> workers = new HashMap<>();
	/** Intents for other apps (mail, browser): nothing here opens them; kept to be looked at. */
	public final List<Intent> outside = new ArrayList<>();
	private int startId = 0;
	private static Host current;

	/** A 360x640 dp phone on Wi-Fi whose player plays any source, with the station's servers up (no chat users yet). */
	public Host()
	{
		try
		{
			StubServer.start();
			StubServer.reset();
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-hdpi");
		setNetwork(ConnectivityManager.TYPE_WIFI);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		current = this;
	}

	/** Whether the service the intent names runs now: stopService's answer on a phone. */
	static boolean runs(Intent i)
	{
		return current != null && i.getComponent() != null && current.services.containsKey(current.classOf(i));
	}

	/** TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
	public void setNetwork(int type)
	{
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	public <T extends Activity> T launch(Class<T> cls)
	{
		return open(new Intent(app, cls).setAction(Intent.ACTION_MAIN));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent)
	{
		ComponentName cn = intent.getComponent();
		boolean toFront = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		try
		{
			toFront |= app.getPackageManager().getActivityInfo(cn, 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		for (ActivityController<? extends Activity> c : activities)
		{
			if (toFront && c.get().getClass().getName().equals(cn.getClassName()) && !c.get().isFinishing())
			{
				// brought to the front (singleTask, CLEAR_TOP): the screens above it close
				for (int k = activities.size() - 1; activities.get(k) != c; k--)
					activities.get(k).get().finish();
				c.newIntent(intent);
				return (T) c.get();
			}
		}
		if (!activities.isEmpty())
		{
			top().pause().stop();
		}
		try
		{
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(cn.getClassName()), intent);
			activities.add(c);
			// services it starts in onCreate come up before its later messages, as on a phone
			c.create();
			services();
			c.start().postCreate(null).resume().visible();
			return c.get();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	public ActivityController<? extends Activity> top()
	{
		return activities.get(activities.size() - 1);
	}

	public Activity current()
	{
		return activities.isEmpty() ? null : top().get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls)
	{
		ServiceController<? extends Service> c = services.get(cls);
		return c == null ? null : (T) c.get();
	}

	/** Runs the main looper and the system's part for the given real time. */
	public void run(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			step();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		while (System.currentTimeMillis() < end);
		step();
	}

	/** Runs until the condition holds, at most the given real time; returns whether it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			run(50);
			if (condition.getAsBoolean())
				return true;
		}
		return condition.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	private void step()
	{
		boolean again = true;
		while (again)
		{
			again = false;
			shadowOf(Looper.getMainLooper()).idle();
			again = services();
			Intent i;
			for (ServiceController<? extends Service> c : new ArrayList<>(services.values()))
			{
				if (shadowOf(c.get()).isStoppedBySelf())
				{
					services.values().remove(c);
					c.destroy();
					again = true;
				}
			}
			while ((i = shadowOf(app).getNextStartedActivity()) != null)
			{
				if (i.getComponent() != null)
				{
					open(i);
					again = true;
				}
				else
					outside.add(i);
			}
			for (int k = activities.size() - 1; k >= 0; k--)
			{
				ActivityController<? extends Activity> c = activities.get(k);
				if (c.get().isFinishing())
				{
					boolean wasTop = k == activities.size() - 1;
					activities.remove(k);
					c.pause().stop().destroy();
					if (wasTop && !activities.isEmpty() && !top().get().isFinishing())
						top().restart().resume();
					again = true;
				}
			}
		}
	}

	/** Stops and starts the services asked for so far; returns whether there were any. */
	@SuppressWarnings("unchecked")
	private boolean services()
	{
		boolean any = false;
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null)
		{
			ServiceController<? extends Service> c = services.remove(classOf(i));
			if (c != null)
				c.destroy();
			any = true;
		}
		while ((i = shadowOf(app).getNextStartedService()) != null)
		{
			Class<? extends Service> cls = (Class<? extends Service>) classOf(i);
			any = true;
			if (IntentService.class.isAssignableFrom(cls))
			{
				// one worker a class, kept for the run, so its intents queue as on a phone
				IntentServiceController<? extends IntentService> w = workers.get(cls);
				if (w == null)
					workers.put(cls, w = Robolectric.buildIntentService((Class<? extends IntentService>) cls, i).create());
				w.get().onStartCommand(i, 0, ++startId);
				continue;
			}
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null)
			{
				// no looper run between onCreate and the first command, as on a phone
				services.put(cls, c = Robolectric.buildService(cls, i));
				c.get().onCreate();
			}
			c.withIntent(i).startCommand(0, ++startId);
		}
		return any;
	}

	private Class<?> classOf(Intent i)
	{
		try
		{
			return Class.forName(i.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Ends the run as the system would: every screen and service is destroyed. */
	public void close()
	{
		step();
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
		for (IntentServiceController<? extends IntentService> w : workers.values())
			w.destroy();
		workers.clear();
		// the screens last, and the looper no more: on a phone nothing reaches a receiver once it is unregistered
		for (int k = activities.size() - 1, top = k; k >= 0; k--)
		{
			ActivityController<? extends Activity> c = activities.remove(k);
			if (!c.get().isDestroyed())
				(k == top ? c.pause().stop() : c).destroy();	// those below the top are stopped already
		}
	}

	/** The last intent the app started that nothing of the app opens (mail, browser, video). */
	public Intent lastOutside()
	{
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	/** A finger's tap on the view: down, up, then the main looper runs. A view not shown, or with no size on screen, is out of a finger's reach. */
	public void tap(View v)
	{
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
			throw new AssertionError("no finger can reach " + v);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		step();
	}

	/** The visible text of the current screen, one view a line. */
	public String screenText()
	{
		Activity a = current();
		return a == null ? "" : textOf(a.getWindow().getDecorView());
	}

	public static String textOf(View root)
	{
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				collect(((ViewGroup) v).getChildAt(k), sb);
	}

	/** Draws the given view (a screen's or a dialog's window) into a PNG file. */
	public static void screenshot(View root, File file) throws java.io.IOException
	{
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
