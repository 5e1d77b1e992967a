// Host setting: lets the framework's own TabHost run under Robolectric instead of
// Robolectric's simplified TabHost shadow (registered in robolectric.properties).
package hu.alrovo.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
