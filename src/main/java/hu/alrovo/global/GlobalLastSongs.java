/*
 * Shares two public static song lists across the app. Both stay null until some code assigns them.
 */
package hu.alrovo.global;

import hu.alrovo.object.Song;
import hu.alrovo.object.SongsReturn;

import java.util.ArrayList;

public class GlobalLastSongs {

    public static ArrayList<Song> lastSongsList;

    public static ArrayList<SongsReturn> songsHTMLTempList;

}
