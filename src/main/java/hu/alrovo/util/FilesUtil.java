package hu.alrovo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import hu.alrovo.service.URLs;

public class FilesUtil
{
	public static String GetProfilePicturePath(Context context)
	{
		return new File(context.getFilesDir(), URLs.PROFILE_PIC_FILE_NAME).getPath();
	}

	public static boolean IsStreamsXMLExistsInStorage(Context context)
	{
		return existsInStorage(context, URLs.STREAMS_XML_FILE_NAME);
	}

	public static boolean IsStylezXMLExistsInStorage(Context context)
	{
		return existsInStorage(context, URLs.STYLEZ_XML_FILE_NAME);
	}

	public static boolean IsMainGalleryXMLExistsInStorage(Context context)
	{
		return existsInStorage(context, URLs.GALLERY_XML_FILE_NAME);
	}

	public static boolean IsNewsXMLExistsInStorage(Context context)
	{
		return existsInStorage(context, URLs.NEWS_XML_FILE_NAME);
	}

	public static boolean IsNewmixXMLExistsInStorage(Context context)
	{
		return existsInStorage(context, URLs.NEWMIX_XML_FILE_NAME);
	}

	// name is like "/clubhouse.m3u"; null when the file is absent
	public static File GetPlaylistFIleFromStorage(Context context, String name)
	{
		File file = new File(context.getFilesDir(), name);
		return file.exists() ? file : null;
	}

	// last path segment without ".mp3"
	public static String GetMp3TrackNameFromPath(String path)
	{
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.toLowerCase().endsWith(".mp3"))
			name = name.substring(0, name.length() - 4);
		return name;
	}

	public void Copy(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0)
					out.write(buffer, 0, len);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private static boolean existsInStorage(Context context, String fileName)
	{
		return new File(context.getFilesDir(), fileName).exists();
	}
}
