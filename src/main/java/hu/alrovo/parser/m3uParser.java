/*
 * Reads an m3u playlist file line by line and turns each kept line into a playlist item, whose
 * title is derived by FilesUtil. The items replace
 * StreamManager.SelectedMusicKillersStreamPlaylist.
 */
package hu.alrovo.parser;

import hu.alrovo.data.StreamManager;
import hu.alrovo.object.MusicKillersPlaylistItem;
import hu.alrovo.util.FilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class m3uParser {
	public static Boolean ParsePlaylist(File m3ufile)
	{
		List<String> sTemp = new ArrayList<String>();
		try
		{
			FileInputStream m3u = new FileInputStream(m3ufile);
			try
			{
				// An InputStreamReader without a charset decodes with the platform default.
				BufferedReader br = new BufferedReader(new InputStreamReader(m3u));
				String strLine;
				while ((strLine = br.readLine()) != null)   {
					// Lines naming an .m3u, comment (#) lines and blank lines are dropped.
					// Every other line becomes an item.
					if(!strLine.contains(".m3u") && !strLine.startsWith("#") && strLine.trim().length() > 0)
					{
						sTemp.add(strLine);
					}
				}
			}
			catch(Exception ex)
			{
				return false;
			}
			finally
			{
				m3u.close();
			}
		}
		catch(Exception ex)
		{
			// Reached when the file cannot be opened, or when closing it throws.
			return false;
		}
		// If no line qualifies, the previous shared playlist is left in place and true is still
		// returned.
		if(!sTemp.isEmpty())
		{
			StreamManager.SelectedMusicKillersStreamPlaylist = new ArrayList<MusicKillersPlaylistItem>();
			for(String s : sTemp)
			{
				MusicKillersPlaylistItem mkpi = new MusicKillersPlaylistItem();
				mkpi.FullTitle = FilesUtil.GetMp3TrackNameFromPath(s);
				StreamManager.SelectedMusicKillersStreamPlaylist.add(mkpi);
			}
		}
		return true;
	}
}
