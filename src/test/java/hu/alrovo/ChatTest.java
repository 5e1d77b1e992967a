package hu.alrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import hu.alrovo.chat.ChatThread;
import hu.alrovo.data.DataManager;
import hu.alrovo.host.Host;
import hu.alrovo.http.HttpClient;
import hu.alrovo.service.ChatService;
import hu.alrovo.stubserver.StubServer;
import hu.alrovo.util.ChatUtil;
import hu.alrovo.util.FilesUtil;

@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	private static final String CHAT = "http://app.chatserver.example/";
	private static final String CHAT_TLS = "https://app.chatserver.example/";	// the registration, with the email and password
	private static final File PICTURE = new File("stubs/data/app.station.example/img/dj07/thumb.jpg");	// 160x160
	private final Host host = new Host();

	/** As in a freshly started app process (the sandbox keeps static fields from test to test). */
	@Before
	public void freshProcess()
	{
		ChatService.INSTANCE = null;
		ChatService.IsChatOnline = false;
		ChatService.SelectedUser = null;
		ChatService.SelectedChatThreadIndex = -1;
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	// ---- the other app users, played over HTTP

	private static String otherUser(String name, String year, String city) throws IOException
	{
		HttpClient c = new HttpClient(CHAT_TLS + "register.php");
		c.connectForMultipart();
		c.addFilePart("picture", "picture", Files.readAllBytes(PICTURE.toPath()));
		String[] form = { "userid", "0", "email", name + "@mail.example", "password", "pw", "name", name, "year", year, "status", "Single", "city", city };
		for (int i = 0; i < form.length; i += 2)
			c.addFormPart(form[i], form[i + 1]);
		c.finishMultipart();
		return c.getResponse().replaceAll("\\D", "");
	}

	private static void say(String from, String to, String text, String newchat) throws IOException
	{
		sayAt(from, to, text, newchat, "", "");
	}

	/** A message with a location, as another app sends it. */
	private static void sayAt(String from, String to, String text, String newchat, String lat, String lng) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(CHAT + "messages.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("sender=" + from + "&recipient=" + to + "&message=" + URLEncoder.encode(text, "UTF-8")
				+ "&icon=0&lat=" + URLEncoder.encode(lat, "UTF-8") + "&lng=" + URLEncoder.encode(lng, "UTF-8") + "&newchat=" + newchat
				+ "&meetpoint=&meettime=").getBytes(StandardCharsets.ISO_8859_1));
		c.getInputStream().readAllBytes();
	}

	private static String get(String url) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200)
			return null;
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	// ---- what a person does

	private BringUsActivity openLobby()
	{
		MainActivity main = host.current() == null ? host.launch(MainActivity.class) : (MainActivity) host.current();
		host.run(1500);
		host.tap(main.findViewById(R.id.ivBringUs));
		host.run(300);
		return (BringUsActivity) host.current();
	}

	private void back()
	{
		host.current().onBackPressed();
		host.run(300);
	}

	/** A finger on the view from (x0, y) to (x1, y). */
	private void drag(View v, float x0, float x1, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int k = 1; k <= 4; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 4, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x1, y, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);	// a list's click comes after the pressed state
		host.run(50);
	}

	private void swipe(View carousel, float dx)
	{
		drag(carousel, carousel.getWidth() / 2f, carousel.getWidth() / 2f + dx, carousel.getHeight() / 2f);
	}

	private void tapCentre(View carousel)
	{
		swipe(carousel, 0);
	}

	private void tapItem(AdapterView<?> grid, int i)
	{
		View c = grid.getChildAt(i);
		drag(grid, (c.getLeft() + c.getRight()) / 2f, (c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f);
	}

	private String label(BringUsActivity lobby)
	{
		return ((TextView) lobby.findViewById(R.id.tvName)).getText().toString();
	}

	private Dialog dataDialog(BringUsActivity lobby)
	{
		host.tap(lobby.findViewById(R.id.ivCamera));
		return ShadowDialog.getLatestDialog();
	}

	/** Takes a photo with the camera app (played here) and types the data; returns the camera's request. */
	private IntentForResult photoAndData(BringUsActivity lobby, Dialog d, String name, String city)
	{
		host.tap(d.findViewById(R.id.rlMakePhoto));
		IntentForResult camera = shadowOf(lobby).getNextStartedActivityForResult();
		shadowOf(lobby).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		String[] values = { name, "28", name.toLowerCase() + "@mail.example", "secret", city };
		int[] ids = { R.id.etName, R.id.etAge, R.id.etEmail, R.id.etPassword, R.id.etCity };
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(values[i]);
		return camera;
	}

	/** Registers this phone's user through the lobby's data dialog; returns the stored user id. */
	private String registerMe(BringUsActivity lobby, String name)
	{
		Dialog d = dataDialog(lobby);
		photoAndData(lobby, d, name, "Szeged");
		host.tap(d.findViewById(R.id.btnSaveAndClose));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(lobby.getString(R.string.registartionOK)), 10000));
		return DataManager.chat_userid;
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the image loaded from the server: the 160x160 picture the other users registered with. */
	private boolean showsPicture(ImageView v)
	{
		return host.runUntil(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 160, 5000);
	}

	private static View lastRow(ChatActivity chat)
	{
		ListView list = chat.findViewById(R.id.listViewChat);
		return list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1);
	}

	private static int resId(ImageView v)
	{
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	// ---- 1. the lobby

	@Test
	public void lobbyShowsTheOnlineUsersMovesBetweenThemAndOpensAProfile() throws Exception
	{
		BringUsActivity lobby = openLobby();
		View carousel = lobby.findViewById(R.id.carousel);
		swipe(carousel, -carousel.getWidth() / 3f);
		tapCentre(carousel);
		host.tap(lobby.findViewById(R.id.ivCoverNow));
		assertEquals("", label(lobby));
		assertTrue(host.current() instanceof BringUsActivity);
		host.tap(lobby.findViewById(R.id.ivCamera));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// six users come online (one more than the songs loaded); the lobby shows them when opened again
		String[][] users = { { "Anna", "25" }, { "Bela", "30" }, { "Cili", "22" }, { "Dani", "41" }, { "Emma", "19" }, { "Feri", "35" } };
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (String[] u : users)
			ids.add(otherUser(u[0], u[1], "Pecs"));
		back();
		lobby = openLobby();
		BringUsActivity l = lobby;
		assertTrue(host.runUntil(() -> label(l).equals("FERI (35)"), 10000));
		// opened again with the same users (no new list): the first one in the centre, named, and nothing before it
		back();
		lobby = openLobby();
		assertEquals("ANNA (25)", label(lobby));
		assertEquals(View.INVISIBLE, lobby.findViewById(R.id.ivCoverPrev).getVisibility());
		host.tap(lobby.findViewById(R.id.ivCoverNow));
		assertEquals("FERI (35)", label(lobby));
		carousel = lobby.findViewById(R.id.carousel);
		assertEquals(6, ((android.view.ViewGroup) carousel).getChildCount());
		host.tap(lobby.findViewById(R.id.ivCoverPrev));
		assertEquals("EMMA (19)", label(lobby));
		host.tap(lobby.findViewById(R.id.ivCoverNext));
		assertEquals("FERI (35)", label(lobby));
		float step = ((android.view.ViewGroup) carousel).getChildAt(0).getWidth() / 2f;
		swipe(carousel, step);
		assertEquals("EMMA (19)", label(lobby));
		swipe(carousel, step);
		assertEquals("DANI (41)", label(lobby));
		host.tap(lobby.findViewById(R.id.ivCoverNow));
		assertEquals("FERI (35)", label(lobby));
		host.tap(lobby.findViewById(R.id.ivCoverPrev));
		tapCentre(carousel);
		host.run(200);
		assertTrue(host.current() instanceof UserProfileActivity);
		assertTrue(host.screenText().contains("Emma (19)"));

		// unregistered, the profile's chat button brings up the lobby's data dialog
		host.tap(host.current().findViewById(R.id.ivStartChat));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etName) != null);

		// Feri leaves and Gabi comes (as many as before), then everybody leaves: the lobby shows who is there
		ShadowDialog.getLatestDialog().dismiss();
		StubServer.leave(ids.get(5));
		ids.set(5, otherUser("Gabi", "27", "Pecs"));
		back();
		BringUsActivity withGabi = openLobby();
		assertTrue(host.runUntil(() -> label(withGabi).equals("GABI (27)"), 10000));
		ids.forEach(StubServer::leave);
		back();
		BringUsActivity empty = openLobby();
		assertTrue(host.runUntil(() -> ((android.view.ViewGroup) empty.findViewById(R.id.carousel)).getChildCount() == 1 && label(empty).isEmpty(), 10000));
	}

	// ---- 2. registration

	@Test
	public void registrationTakesThePhotoSendsTheDataAndCanBeDeleted() throws Exception
	{
		BringUsActivity lobby = openLobby();
		Dialog d = dataDialog(lobby);
		IntentForResult camera = photoAndData(lobby, d, "Geza", "");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(FilesUtil.GetProfilePicturePath(lobby));
		assertTrue(photo.exists());
		Drawable shown = ((ImageView) d.findViewById(R.id.ivProfilePictureUserDatas)).getDrawable();
		assertEquals(120, ((BitmapDrawable) shown).getBitmap().getWidth());

		// the city is empty: nothing is sent
		host.tap(d.findViewById(R.id.btnSaveAndClose));
		host.run(1500);
		assertEquals("{\"users\":[]}", get(CHAT + "users.php"));
		assertFalse(d.isShowing());

		// the dialog shows what was stored; with the city every field is there
		d = dataDialog(lobby);
		assertEquals("Geza", ((EditText) d.findViewById(R.id.etName)).getText().toString());
		((EditText) d.findViewById(R.id.etCity)).setText("Szeged");
		host.tap(d.findViewById(R.id.btnSaveAndClose));
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(lobby.getString(R.string.registartionOK)), 10000));
		Dialog wait = null;
		for (Dialog shownDialog : ShadowDialog.getShownDialogs())
			if (shownDialog instanceof ProgressDialog)
				wait = shownDialog;
		assertEquals(lobby.getString(R.string.registrationPleaseWait), ((TextView) wait.findViewById(android.R.id.message)).getText().toString());
		assertFalse(wait.isShowing());
		String users = get(CHAT + "users.php");
		assertTrue(users, users.contains("\"name\":\"Geza\",\"year\":\"28\",\"city\":\"Szeged\""));
		String id = users.replaceAll(".*\"userid\":\"(\\d+)\".*", "$1");
		assertEquals(id, DataManager.chat_userid);
		assertEquals(Integer.parseInt(id), lobby.getSharedPreferences(DataManager.PREFERENCES_FILE_NAME, 0).getInt("userid", 0));
		assertTrue(get("http://app.station.example/image.php?userid=" + id) != null);

		// deleting it, confirmed
		d = dataDialog(lobby);
		host.tap(d.findViewById(R.id.btnDeleteRegistration));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals("0", DataManager.chat_userid);
		assertTrue(DataManager.needToRegister);
		assertFalse(photo.exists());
		assertFalse(lobby.getSharedPreferences(DataManager.PREFERENCES_FILE_NAME, 0).contains("userid"));
		assertEquals("", ((EditText) dataDialog(lobby).findViewById(R.id.etName)).getText().toString());
	}

	// ---- 3. listening

	@Test
	public void listeningAsksForRegistrationThenPollsTheMessagesWhileOn() throws Exception
	{
		String anna = otherUser("Anna", "25", "Pecs");
		BringUsActivity lobby = openLobby();
		ImageView sw = lobby.findViewById(R.id.ivChatSwitch), status = lobby.findViewById(R.id.ivChatStatus);
		host.tap(sw);
		assertEquals(lobby.getString(R.string.needToRegister), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.chat_switch_off, resId(sw));

		String me = registerMe(lobby, "Geza");
		host.tap(sw);
		assertEquals(lobby.getString(R.string.messagesReciveOn), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.chat_switch_on, resId(sw));
		assertEquals(R.drawable.chat_active, resId(status));
		say(anna, me, "Hello Geza", "0");
		assertTrue(host.runUntil(() -> ChatUtil.GetChatThreadByUserID(anna) >= 0, 12000));
		ChatThread thread = ChatService.AvailableChatThreads.get(ChatUtil.GetChatThreadByUserID(anna));
		assertEquals("Hello Geza", thread.chatArray.get(0).message);
		// a location written with decimal commas cannot be read (the users are still polled, below)
		sayAt(anna, me, "", "0", "46,25", "20,15");
		assertTrue(host.runUntil(() -> thread.chatArray.size() == 2, 12000));

		host.tap(status);
		assertEquals(lobby.getString(R.string.messagesReciveOff), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.chat_switch_off, resId(sw));
		assertEquals(R.drawable.chat_inactive, resId(status));
		host.run(1000);
		say(anna, me, "Still there?", "0");
		host.run(6500);
		assertEquals(2, thread.chatArray.size());
		// the users are polled every minute: Bela comes online and shows up
		otherUser("Bela", "30", "Gyor");
		assertTrue(host.runUntil(() -> label(lobby).equals("BELA (30)"), 65000));
	}

	// ---- 4. a profile

	@Test
	public void profileShowsTheUserAndItsButtonsOpenTheConversation() throws Exception
	{
		otherUser("Anna", "25", "Pecs");
		BringUsActivity lobby = openLobby();
		registerMe(lobby, "Geza");
		back();
		BringUsActivity again = openLobby();
		assertTrue(host.runUntil(() -> label(again).equals("GEZA (28)"), 10000));
		View carousel = again.findViewById(R.id.carousel);
		tapCentre(carousel);
		host.tap(host.current().findViewById(R.id.ivStartChat));
		assertEquals(again.getString(R.string.noCoversationWithYourself), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof UserProfileActivity);
		back();

		host.tap(again.findViewById(R.id.ivCoverPrev));
		tapCentre(carousel);
		UserProfileActivity profile = (UserProfileActivity) host.current();
		assertEquals("Anna (25)|Anna|25 years old|Pecs|Single", text(profile, R.id.tvUserName) + "|" + text(profile, R.id.tvChatUserName) + "|"
				+ text(profile, R.id.tvAge) + "|" + text(profile, R.id.tvCity) + "|" + text(profile, R.id.tvStatus));
		assertTrue(showsPicture(profile.findViewById(R.id.ivProfilePic)));

		// a new conversation, then an emoticon sent from the profile
		host.tap(profile.findViewById(R.id.ivStartChat));
		ChatActivity chat = (ChatActivity) host.current();
		assertEquals("Anna (25)", text(chat, R.id.tvUserName));
		assertNull(lastRow(chat));
		back();
		GridView emoticons = profile.findViewById(R.id.gvEmotions);
		tapItem(emoticons, 0);
		chat = (ChatActivity) host.current();
		ChatActivity c = chat;
		assertTrue(host.runUntil(() -> lastRow(c) != null, 5000));
		assertEquals(R.drawable.em001, resId(lastRow(chat).findViewById(R.id.ivSmilye)));
		back();
		// the existing conversation, with the emoticon in it
		host.tap(profile.findViewById(R.id.ivStartChat));
		chat = (ChatActivity) host.current();
		host.run(200);
		assertEquals(R.drawable.em001, resId(lastRow(chat).findViewById(R.id.ivSmilye)));
		assertEquals(1, ChatService.AvailableChatThreads.size());
	}

	// ---- 5. the conversation

	@Test
	public void conversationSendsTextAndEmoticonsSwitchesPartnersAndCloses() throws Exception
	{
		otherUser("Anna", "25", "Pecs");
		otherUser("Bela", "30", "Gyor");
		BringUsActivity lobby = openLobby();
		registerMe(lobby, "Geza");
		host.tap(lobby.findViewById(R.id.ivCoverNow));
		assertTrue(host.runUntil(() -> label(lobby).equals("BELA (30)"), 10000));
		View carousel = lobby.findViewById(R.id.carousel);
		tapCentre(carousel);
		host.tap(host.current().findViewById(R.id.ivStartChat));
		ChatActivity chat = (ChatActivity) host.current();
		((EditText) chat.findViewById(R.id.etChatText)).setText("Hello Bela");
		host.tap(chat.findViewById(R.id.btnChatSend));
		assertTrue(host.runUntil(() -> lastRow(chat) != null, 5000));
		assertEquals("Hello Bela", text(chat, R.id.tvChatText));
		assertEquals("", text(chat, R.id.etChatText));

		host.tap(chat.findViewById(R.id.ivChatSmile));
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridviewEmotions);
		host.run(100);
		tapItem(grid, 2);
		assertTrue(host.runUntil(() -> ((ListView) chat.findViewById(R.id.listViewChat)).getChildCount() == 2, 5000));
		assertEquals(R.drawable.em003, resId(lastRow(chat).findViewById(R.id.ivSmilye)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		back();
		back();
		assertTrue(host.runUntil(() -> label(lobby).equals("GEZA (28)"), 10000));
		host.tap(lobby.findViewById(R.id.ivCoverPrev));
		host.tap(lobby.findViewById(R.id.ivCoverPrev));
		tapCentre(carousel);
		host.tap(host.current().findViewById(R.id.ivStartChat));
		ChatActivity second = (ChatActivity) host.current();
		assertEquals("Anna (25)", text(second, R.id.tvUserName));
		host.tap(second.findViewById(R.id.tvUserName));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bela (30)", shadowOf(chooser).getItems()[0].toString());
		assertEquals("Anna (25)", shadowOf(chooser).getItems()[1].toString());
		shadowOf(chooser).clickOnItem(0);
		host.run(200);
		assertEquals("Bela (30)", text(second, R.id.tvUserName));
		assertEquals(2, ((ListView) second.findViewById(R.id.listViewChat)).getChildCount());
		// to Anna and back: the conversation left keeps its messages
		host.tap(second.findViewById(R.id.tvUserName));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.tap(second.findViewById(R.id.tvUserName));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.run(200);
		assertEquals(2, ((ListView) second.findViewById(R.id.listViewChat)).getChildCount());

		host.tap(second.findViewById(R.id.ivCloseChat));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals("Anna (25)", text(second, R.id.tvUserName));
		host.tap(second.findViewById(R.id.ivCloseChat));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals(second.getString(R.string.noChatPartner), text(second, R.id.tvUserName));
		assertEquals(second.getString(R.string.noMoreChatPartners), ShadowToast.getTextOfLatestToast());
	}

	// ---- 6. two app users through the server

	@Test
	public void aFirstMessageToAListeningUserPopsUpAndOtherThreadsGiveAToast() throws Exception
	{
		String anna = otherUser("Anna", "25", "Pecs");
		String bela = otherUser("Bela", "30", "Gyor");
		BringUsActivity lobby = openLobby();
		String me = registerMe(lobby, "Geza");
		host.tap(lobby.findViewById(R.id.ivChatSwitch));
		say(anna, me, "Hi Geza!", "1");
		assertTrue(host.runUntil(() -> host.current() instanceof NewMessageDialog, 12000));
		NewMessageDialog pop = (NewMessageDialog) host.current();
		assertEquals("Anna (25)", text(pop, R.id.tvName));
		assertEquals("\"Hi Geza!\"", text(pop, R.id.tvMessage));
		assertTrue(showsPicture(pop.findViewById(R.id.ivAvatar)));
		host.tap(pop.findViewById(R.id.buttonNo));
		assertTrue(host.current() instanceof BringUsActivity);

		say(anna, me, "Are you there?", "1");
		assertTrue(host.runUntil(() -> host.current() instanceof NewMessageDialog, 12000));
		host.tap(host.current().findViewById(R.id.buttonYes));
		ChatActivity chat = (ChatActivity) host.current();
		assertEquals("Anna (25)", text(chat, R.id.tvUserName));
		host.run(200);
		assertEquals("Hi Geza!\nAre you there?\n", Host.textOf(chat.findViewById(R.id.listViewChat)).replaceAll("\\d\\d:\\d\\d\n", ""));

		// Anna's location opens the map; a later message in another thread still gives its toast
		sayAt(anna, me, "", "0", "47.4979", "19.0402");
		assertTrue(host.runUntil(() -> host.outside.stream().anyMatch(i -> String.valueOf(i.getData()).startsWith("geo:47.4979,19.0402?")), 12000));
		say(bela, me, "psst", "0");
		assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().matches("Bela .*: psst"), 12000));
		assertEquals("Anna (25)", text(chat, R.id.tvUserName));

		// a new chat from Bela pops up over the conversation; once it is closed, closing the conversation still asks and closes it
		say(bela, me, "Hi!", "1");
		assertTrue(host.runUntil(() -> host.current() instanceof NewMessageDialog, 12000));
		host.tap(host.current().findViewById(R.id.buttonNo));
		assertSame(chat, host.current());
		host.tap(chat.findViewById(R.id.ivCloseChat));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals(chat.getString(R.string.noChatPartner), text(chat, R.id.tvUserName));
	}
}
