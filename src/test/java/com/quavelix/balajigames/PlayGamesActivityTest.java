/*
 * Drives PlayGamesActivity under Robolectric. Before each test a user is signed up on a fresh
 * GameServer, and the phone and session id are saved to default preferences so that sendGames
 * passes the session check. Tests choose Andar or Bahar, enter points and use the confirm popup,
 * then check the recorded bids, calls and toasts. Others check that both back paths open the game
 * list.
 */
package com.quavelix.balajigames;

import static com.quavelix.balajigames.OTPActivityTest.PHONE;
import static com.quavelix.balajigames.OTPActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quavelix.balajigames.api.files.UrlFile;
import com.quavelix.balajigames.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesActivityTest {
    GameServer server;
    PlayGamesActivity activity;

    @Before
    public void signIn() throws Exception {
        server = new GameServer(UrlFile.BASE_URL);
        OTPActivityTest.signUp(server, PHONE);
        // commit() writes synchronously, so umob and usessid are stored before the activity reads
        // them; devtkn matches the session that signUp registered.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("umob", PHONE).putString("usessid", "devtkn").commit();
        activity = open();
    }

    static PlayGamesActivity open() {
        // gmpos becomes each bid's game_id and strtype its type, as the bid list in the submit
        // test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGamesActivity.class)
                .putExtra("gmpos", "7").putExtra("strtype", "open").putExtra("body", "Submit");
        return Robolectric.buildActivity(PlayGamesActivity.class, intent).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void assertChosen(View card, TextView text, View other, TextView otherText) {
        // The chosen card turns black with white text and the other card shows smokewhite with
        // black text. Both orders are checked, so a second choice clears the first.
        assertEquals(activity.getColor(R.color.black), card.getBackgroundTintList().getDefaultColor());
        assertEquals(activity.getColor(R.color.white), text.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.smokewhite), other.getBackgroundTintList().getDefaultColor());
        assertEquals(activity.getColor(R.color.black), otherText.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.editTextpts.getVisibility());
        assertEquals(View.VISIBLE, activity.buttonaddpts.getVisibility());
    }

    /** Enters the points, presses Add and returns the popup. */
    Dialog add(String points) {
        activity.editTextpts.setText(points);
        activity.buttonaddpts.performClick();
        // The latest dialog is the confirm popup that Add shows.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingCardHighlightsItAndShowsPointsInput() {
        // Before a card is chosen, the Add button is GONE.
        assertEquals(View.GONE, activity.buttonaddpts.getVisibility());
        activity.cardViewa.performClick();
        assertChosen(activity.cardViewa, activity.textViewa, activity.cardViewb, activity.textViewb);
        activity.cardViewb.performClick();
        assertChosen(activity.cardViewb, activity.textViewb, activity.cardViewa, activity.textViewa);
    }

    @Test
    public void popupCancelSendsNothingAndSumbitSendsBid() throws Exception {
        activity.cardViewa.performClick();
        Dialog popup = add("50");
        assertEquals("Andar Bahar\n\nType: Andar\nPoints: 50", text(popup, R.id.card_title));
        // card_ctime closes the popup and sends nothing; the call list below holds only one
        // sendGames after sign-up.
        popup.findViewById(R.id.card_ctime).performClick();
        assertFalse(popup.isShowing());

        activity.cardViewb.performClick();
        popup = add("50");
        assertEquals("Andar Bahar\n\nType: Bahar\nPoints: 50", text(popup, R.id.card_title));
        assertEquals("Sumbit", text(popup, R.id.card_otime));
        // card_otime submits the bid.
        popup.findViewById(R.id.card_otime).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // One bid only, from the second popup: game 7 from gmpos, choice 2 for Bahar, type open,
        // 50 points.
        assertEquals(List.of(List.of(PHONE, "7", "2", "open", "50")), server.bids);
        assertEquals(List.of("tempOTP", "registerNewUser", "sendGames"), server.calls);
        assertEquals("Bid of 50 points placed", ShadowToast.getTextOfLatestToast());
        // A placed bid clears the points field.
        assertEquals("", activity.editTextpts.getText().toString());
    }

    @Test
    public void refusedOrFailedBidToastsAndKeepsPoints() throws Exception {
        activity.cardViewa.performClick();
        // The app sends 0 without a check of its own, and the toast shows the server's refusal.
        add("0").findViewById(R.id.card_otime).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Points must be a whole number above 0", ShadowToast.getTextOfLatestToast());
        // A refused bid keeps the entered points.
        assertEquals("0", activity.editTextpts.getText().toString());
        assertEquals(List.of(), server.bids);
        server.stop();
        // Rebinding under x/ makes sendGames get HTTP 404, toasted as Not Found.
        server = new GameServer(UrlFile.BASE_URL + "x/");
        add("0").findViewById(R.id.card_otime).performClick();
        // More than one toast: the refusal above, then this failure.
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backArrowAndSystemBackOpenGameList() throws Exception {
        activity.imageViewback.performClick();
        assertOpensGameList(activity);
        // A fresh activity is needed because the first one finished.
        activity = open();
        activity.onBackPressed();
        assertOpensGameList(activity);
    }

    static void assertOpensGameList(Activity activity) throws Exception {
        // Back starts the game list at once, so the peek already finds the intent and leaves it
        // for assertOpens to consume.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        OTPActivityTest.assertOpens(ABActivity.class, activity);
        // The game list opens with gm set to ab and without a wap extra.
        assertEquals("ab", next.getStringExtra("gm"));
        assertNull(next.getStringExtra("wap"));
    }
}
