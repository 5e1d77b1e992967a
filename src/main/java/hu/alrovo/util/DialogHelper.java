package hu.alrovo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import hu.alrovo.R;
import hu.alrovo.interfaces.StreamPlayerUIInterface;

public class DialogHelper
{
	// With closeScreen the dialog cannot be cancelled and its button finishes the activity.
	public static void NeedNetworkConnection(Context context, final Activity activity, StreamPlayerUIInterface playerUI, final boolean closeScreen)
	{
		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.no_network_connection))
				.setMessage(context.getString(R.string.need_network_connection_to_continue))
				.setCancelable(!closeScreen)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						if (closeScreen)
							activity.finish();
					}
				})
				.show();
	}

	public static void ShowInformationDialog(Context context, Activity activity)
	{
		showRawText(context, activity, R.raw.info);
	}

	public static void ShowMKInformationDialog(Context context, Activity activity)
	{
		showRawText(context, activity, R.raw.mk_info);
	}

	private static void showRawText(Context context, Activity activity, int rawId)
	{
		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.information))
				.setMessage(readRaw(context, rawId))
				.setPositiveButton(context.getString(R.string.ok), null)
				.show();
	}

	private static String readRaw(Context context, int rawId)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			InputStream in = context.getResources().openRawResource(rawId);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
