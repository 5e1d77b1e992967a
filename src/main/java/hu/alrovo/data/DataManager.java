/*
 * Keeps user settings and the chat profile in one private SharedPreferences file, and copies them
 * into public static fields that other code reads directly. ReadData first moves two string-valued
 * keys to boolean keys, then loads every flag, volume and profile value into the fields; until
 * then the fields hold only their initial values, and needToRegister stays null. Each Save method
 * writes its keys and commits synchronously. Some Save methods also update the matching static
 * field and others do not. ReadStreamsSettings needs StreamManager.MainRadioStreams to be filled
 * already.
 */
package hu.alrovo.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import hu.alrovo.object.Enums.StreamStyle;
import hu.alrovo.object.streams.MainRadioStreamSource;
import hu.alrovo.util.FilesUtil;

import java.io.File;

public class DataManager {

	/**
	 * Name of the single private preferences file that every method here opens; changing it leaves
	 * all stored settings behind under the old name.
	 */
	public static final String PREFERENCES_FILE_NAME = "895MusicFMPreferences";

	/**
	 * Starts as true and ReadData overwrites it from mobil_data_start_message; no method here
	 * writes that key.
	 */
	public static boolean WarningWhenMobilDataIsActive = true;

	// volume data =======
	public static Integer Volume_Live = 0;
	/**
	 * Loaded by ReadData from volume_mix; SaveVolumeForMix persists a value without updating this
	 * field.
	 */
	public static Integer Volume_Mix = 0;

	/**
	 * The initial 60 matches the default ReadData uses when volume_live_angle is absent; the value
	 * is stored as a float, so any extra double precision is lost on a save and reload.
	 */
	public static double VolumeAngle_Live = 60;
	/**
	 * SaveVolumeForMix persists whatever this holds, so assign the new angle before calling it.
	 */
	public static double VolumeAngle_Mix = 60;
	
	// chat datas ============
	public static String chat_name;

	public static String chat_year;

	public static String chat_email;

	public static String chat_password;

	public static String chat_city;

	public static String chat_status;

	/**
	 * Text form of the stored int userid; "0" means no id, which is what both ReadData's default
	 * and DeleteRegistrationDatas produce.
	 */
	public static String chat_userid;

	/**
	 * Null until ReadData or a save runs; true when the profile is incomplete or the avatar file
	 * is missing.
	 */
	public static Boolean needToRegister;

	/**
	 * Writes the six profile values, decides needToRegister and copies everything into the static
	 * fields. The flag is true if the avatar file is missing or any of name, year, email, password
	 * or city is empty; status is not checked. None of those five may be null, since equals is
	 * called on each. Example: all fields filled but no avatar file gives needToRegister true.
	 */
	public static void SaveChatUserData(Context context, String chat_name, String chat_year, String chat_email, String chat_password,
			String chat_city, String chat_status) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString("name", chat_name);
		editor.putString("age", chat_year);
		editor.putString("email", chat_email);
		editor.putString("password", chat_password);
		editor.putString("city", chat_city);
		editor.putString("status", chat_status);

		File avatarImage = new File(FilesUtil.GetProfilePicturePath(context));

		Boolean needToRegister = false;

		if (!avatarImage.exists() || chat_name.equals("") || chat_year.equals("") || chat_email.equals("") || chat_password.equals("")
				|| chat_city.equals(""))
			needToRegister = true;

		editor.putBoolean("needToRegister", needToRegister);

		editor.commit();

		refreshData(chat_name, chat_year, chat_email, chat_password, chat_city, chat_status, needToRegister);
	}

	/**
	 * The one place that copies profile values into the static fields; chat_userid is set
	 * separately by the callers that need it.
	 */
	private static void refreshData(String chat_name, String chat_year, String chat_email, String chat_password, String chat_city,
			String chat_status, Boolean needToRegister) {
		DataManager.chat_name = chat_name;
		DataManager.chat_year = chat_year;
		DataManager.chat_email = chat_email;
		DataManager.chat_password = chat_password;
		DataManager.chat_city = chat_city;
		DataManager.chat_status = chat_status;
		DataManager.needToRegister = needToRegister;
	}

	/**
	 * Migration runs before reading, so values still held under the two string keys are already
	 * moved to radio_play_on_start_question and radio_play_on_start_play. Missing keys fall back
	 * to the defaults given here, e.g. needToRegister true and userid 0, which becomes chat_userid
	 * "0".
	 */
	public static void ReadData(Context context) {

		convertOldData(context);

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

		SkipFirstStartMessage = sp.getBoolean("radio_play_on_start_question", false);
		StartPlayerOnStart = sp.getBoolean("radio_play_on_start_play", false);
		needToRegister = sp.getBoolean("needToRegister", true);
		chat_userid = String.valueOf(sp.getInt("userid", 0));
		WarningWhenMobilDataIsActive = sp.getBoolean("mobil_data_start_message", true);
		ShowFacebookLoginOnStart = sp.getBoolean("show_facebook_login_on_start", false);
		EnableBufferingSound = sp.getBoolean("enable_buffer_sound", true);
		Volume_Live = sp.getInt("volume_live", 0);
		Volume_Mix = sp.getInt("volume_mix", 0);

		VolumeAngle_Live = sp.getFloat("volume_live_angle", 60);
		VolumeAngle_Mix = sp.getFloat("volume_mix_angle", 60);

		DataManager.isQualityClicked = sp.getBoolean("isQualityClicked", false);

		refreshData(sp.getString("name", ""), sp.getString("age", ""), sp.getString("email", ""), sp.getString("password", ""),
				sp.getString("city", ""), sp.getString("status", ""), needToRegister);
	}

	/**
	 * Picks the source whose bitrate equals the stored string ("64" if none saved); when several
	 * match, the last one wins. If nothing matched and no source was selected before, the last
	 * stream in the list is used; otherwise an earlier selection is kept. Example: bitrates 32,
	 * 64, 128 with stored "96" and no prior selection give the 128 source.
	 */
	public static void ReadStreamsSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		String defaultStream = sp.getString("radio_play_defalut_stream", "64");

		for (int i = 0; i < StreamManager.MainRadioStreams.size(); i++) {
			MainRadioStreamSource source = StreamManager.MainRadioStreams.get(i);
			if (defaultStream.equals(source.bitrate))
				StreamManager.SelectedMainRadioSource = StreamManager.MainRadioStreams.get(i);
		}

		if (StreamManager.MainRadioStreams.size() > 0 && StreamManager.SelectedMainRadioSource == null)
			StreamManager.SelectedMainRadioSource = StreamManager.MainRadioStreams.get(StreamManager.MainRadioStreams.size() - 1);
	}

	/**
	 * Mirrors radio_play_on_start_question; set by ReadData and SaveApplicationCreateStatus.
	 */
	public static boolean SkipFirstStartMessage;

	/**
	 * Mirrors radio_play_on_start_play; set by the same two methods.
	 */
	public static boolean StartPlayerOnStart;

	/**
	 * true if social login button should be shown at start
	 */
	public static boolean ShowFacebookLoginOnStart;

	/**
	 * Loaded from enable_buffer_sound with default true; no method here saves it.
	 */
	public static boolean EnableBufferingSound;

	/** true if quality radio has been clicked at least once. */
	public static boolean isQualityClicked = false;

	/**
	 * Reads the per-style bitrate stored under mk_play_stream_ plus the string form of style,
	 * defaulting to "64"; SaveSelectedStreamForSelectedStyle builds the same key.
	 */
	public static String LoadSelectedStreamForSelectedStyle(Context context, StreamStyle style) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString("mk_play_stream_" + style, "64");
	}

	public static void SaveSelectedStreamForSelectedStyle(Context context, StreamStyle style, String bitrate) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		if (sp.contains("mk_play_stream_" + style))
			editor.remove("mk_play_stream_" + style);

		editor.putString("mk_play_stream_" + style, bitrate);
		editor.commit();
	}

	/**
	 * Moves each of two string keys, when present, to its boolean counterpart: exactly "true"
	 * becomes true, any other text becomes false, and the string key is removed. One commit covers
	 * both moves and runs even when neither key exists. If a boolean key already exists, it is
	 * overwritten by the converted value.
	 */
	@SuppressLint("CommitPrefEdits")
	private static void convertOldData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (sp.contains("radioOnlinePlayOnAppStartQuestion")) {

			String skipFirstStartMessage = sp.getString("radioOnlinePlayOnAppStartQuestion", "false");

			boolean useOldData = skipFirstStartMessage.equals("true");

			if (useOldData) {
				editor.remove("radioOnlinePlayOnAppStartQuestion");
				editor.putBoolean("radio_play_on_start_question", true);
			} else {
				editor.remove("radioOnlinePlayOnAppStartQuestion");
				editor.putBoolean("radio_play_on_start_question", false);
			}
		}

		if (sp.contains("radioOnlinePlayOnAppStartQuestionPlayerPlay")) {
			String StartPlayer = sp.getString("radioOnlinePlayOnAppStartQuestionPlayerPlay", "false");

			boolean useOldData = StartPlayer.equals("true");

			if (useOldData) {
				editor.remove("radioOnlinePlayOnAppStartQuestionPlayerPlay");
				editor.putBoolean("radio_play_on_start_play", true);
			} else {
				editor.remove("radioOnlinePlayOnAppStartQuestionPlayerPlay");
				editor.putBoolean("radio_play_on_start_play", false);
			}
		}
		editor.commit();
	}

	/**
	 * Persists both start-up flags and copies them into SkipFirstStartMessage and
	 * StartPlayerOnStart, so they take effect without calling ReadData.
	 */
	public static void SaveApplicationCreateStatus(Context context, boolean StartQuestion, boolean PlayStart) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean("radio_play_on_start_question", StartQuestion);
		editor.putBoolean("radio_play_on_start_play", PlayStart);

		if (StartQuestion)
			SkipFirstStartMessage = true;
		else SkipFirstStartMessage = false;

		if (PlayStart)
			StartPlayerOnStart = true;
		else StartPlayerOnStart = false;

		editor.commit();
	}

	/**
	 * Stores the chat id only once: if a positive userid is already saved, the call returns and
	 * chat_userid is left as it is. userid must parse as an int, or Integer.valueOf throws before
	 * anything is written; e.g. "42" is stored as 42.
	 */
	public static void SaveMyUserIdAfterRegisteredToChatServer(Context context, String userid) {

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

		if (sp.getInt("userid", 0) > 0)
			return;// is registered already...
		else {

			Editor editor = sp.edit();

			editor.putInt("userid", Integer.valueOf(userid));
			editor.commit();

			DataManager.chat_userid = userid;

			Log.v("BringUsActivity", "userid mentve; userid=" + userid);
		}
	}

	/**
	 * Clears the profile keys and userid, forces needToRegister to true and deletes the avatar
	 * file. It then resets the static fields to what ReadData would load from empty preferences:
	 * chat_userid "0", empty strings and needToRegister true.
	 */
	public static void DeleteRegistrationDatas(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.remove("name");
		editor.remove("age");
		editor.remove("email");
		editor.remove("password");
		editor.remove("city");
		editor.remove("status");

		editor.remove("userid");
		editor.putBoolean("needToRegister", true);

		editor.commit();

		// delete avatar
		File avatarImage = new File(FilesUtil.GetProfilePicturePath(context));

		if (avatarImage.exists())
			avatarImage.delete();

		chat_userid = "0";
		refreshData("", "", "", "", "", "", true);
	}

	/**
	 * Saves the main-stream bitrate as text under the key ReadStreamsSettings reads, e.g. 128 is
	 * stored as "128" and later compared with each source's bitrate. The selected source is not
	 * changed here.
	 */
	public static void saveSelectedMainStreamDepth(Context context, int wantedStreamDepth) {

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		if (sp.contains("radio_play_defalut_stream"))
			editor.remove("radio_play_defalut_stream");

		editor.putString("radio_play_defalut_stream", String.valueOf(wantedStreamDepth));
		editor.commit();
	}

	/**
	 * Persists the start-up login flag without updating ShowFacebookLoginOnStart.
	 */
	public static void SaveFacebookLoginStatus(Context context, boolean ShowFacebookLoginMessage) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean("show_facebook_login_on_start", ShowFacebookLoginMessage);
		editor.commit();
	}

	/**
	 * Saves the given volume together with the current VolumeAngle_Live, so the angle field must
	 * already hold the new value; Volume_Live is not updated.
	 */
	public static void SaveVolumeForLive(Context context, int volume) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putInt("volume_live", volume);
		editor.putFloat("volume_live_angle", (float) VolumeAngle_Live);
		editor.commit();
	}

	/**
	 * Same as SaveVolumeForLive, but for the mix keys and VolumeAngle_Mix.
	 */
	public static void SaveVolumeForMix(Context context, int volume) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putInt("volume_mix", volume);
		editor.putFloat("volume_mix_angle", (float) VolumeAngle_Mix);
		editor.commit();
	}

	/**
	 * Sets the flag permanently; no method here clears it.
	 */
	public static void saveQualityClicked(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean("isQualityClicked", true);
		editor.commit();
		isQualityClicked = true;
	}
}
