package hu.alrovo.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class BitmapConverter
{
	public static byte[] GetBytesFromBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
