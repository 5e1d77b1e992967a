package hu.alrovo;

import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import hu.alrovo.host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest
{
	@Test
	public void scratch() throws Exception
	{
		Host host = new Host();
		MainActivity a = host.launch(MainActivity.class);
		host.runUntil(() -> a.findViewById(R.id.rlGallery).getVisibility() == View.VISIBLE, 20000);
		host.run(2000);
		host.tap(a.findViewById(R.id.ivMusikKillers));
		host.run(1000);
		host.tap(a.findViewById(R.id.ivClubHouse));
		host.run(8000);
		System.out.println("CURRENT " + host.current());
		System.out.println(host.screenText());
		Host.screenshot(host.current().getWindow().getDecorView(), new File("target/scratch.png"));
	}
}
