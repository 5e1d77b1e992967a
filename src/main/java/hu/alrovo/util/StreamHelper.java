package hu.alrovo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import hu.alrovo.R;
import hu.alrovo.data.StreamManager;
import hu.alrovo.object.streams.MainRadioStreamSource;

public class StreamHelper
{
	// Lists each main stream's bitrate and description.
	public static void ShowStreamDescription(Context context, Activity activity)
	{
		StringBuilder text = new StringBuilder();
		for (MainRadioStreamSource source : StreamManager.MainRadioStreams)
		{
			String description = source.description == null || source.description.length() == 0
					? context.getString(R.string.noDescription) : source.description;
			text.append(source.bitrate).append(" kb/s: ").append(description).append("\n");
		}
		if (text.length() == 0)
			text.append(context.getString(R.string.noStreamExists));

		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.streamHelper))
				.setMessage(text.toString().trim())
				.setPositiveButton(context.getString(R.string.ok), null)
				.show();
	}
}
