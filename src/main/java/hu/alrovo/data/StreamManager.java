/*
 * Holds stream source lists, current selections, metadata and playback service intents as static
 * state shared across screens. DataManager.ReadStreamsSettings reads MainRadioStreams and sets
 * SelectedMainRadioSource.
 */
package hu.alrovo.data;

import android.content.Intent;

import hu.alrovo.object.MainRadioStreamMetaData;
import hu.alrovo.object.MusicKillersMixItem;
import hu.alrovo.object.MusicKillersPlaylistItem;
import hu.alrovo.object.StreamMetaData;
import hu.alrovo.object.streams.MainRadioStreamSource;
import hu.alrovo.object.streams.MusicKillersStreamSource;

import java.util.List;

public class StreamManager {

	// main radio streams
	public static List<MainRadioStreamSource> MainRadioStreams;
	/**
	 * The field has the same name as its type, so inside this class the simple name
	 * MainRadioStreamMetaData used in an expression refers to this field.
	 */
	public static MainRadioStreamMetaData MainRadioStreamMetaData;

	/** currently selected main stream source */
	public static MainRadioStreamSource SelectedMainRadioSource;

	// musickillers streams
	public static List<MusicKillersStreamSource> MusicKillersRadioStreams;

	public static StreamMetaData SelectedMusicKillersStreamMetaData;
	public static List<MusicKillersPlaylistItem> SelectedMusicKillersStreamPlaylist;
	public static MusicKillersStreamSource SelectedMusicKillersStream;

	// music killers mixes
	public static List<MusicKillersMixItem> MusicKillersMixes;

	/**
	 * Holds -1 until a player id is assigned.
	 */
	public static int SelectedMusicKillersPlayerId = -1;

	// streams
	public static Intent AudioPlaybackService;

	public static Intent MixAudioPlaybackService;
}
