// Host setting: lets the framework's own TabActivity run under Robolectric instead of
// Robolectric's simplified TabActivity shadow (registered in robolectric.properties).
package hu.alrovo.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity
{
}
