// The start command (README): runs the app from its launcher activity under Robolectric, the
// host, with the stub servers up, for start.seconds seconds; prints what the screen shows and
// writes target/start.png. Run with: mvn -q test -Dtest=AppStart [-Dstart.seconds=N]
package hu.alrovo.host;

import android.app.Dialog;
import android.widget.Toast;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.alrovo.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Host host = new Host();
		host.launch(MainActivity.class);
		long seconds = Long.getLong("start.seconds", 20);
		for (long s = 0; s < seconds; s += 5)
		{
			host.run(5000);
			System.out.println("---- " + (s + 5) + " s: " + host.current().getClass().getSimpleName());
			System.out.print(host.screenText());
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					System.out.println("[dialog] " + Host.textOf(d.getWindow().getDecorView()));
			Toast t = ShadowToast.getLatestToast();
			if (t != null)
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Host.screenshot(host.current().getWindow().getDecorView(), new File("target/start.png"));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			Host.screenshot(d.getWindow().getDecorView(), new File("target/start-dialog.png"));
		System.out.println("screenshot: target/start.png");
	}
}
