/*
 * Drives the whole app end to end under Robolectric. For the whole class, one SportsDataServer
 * answers from sports-data.json and is set as the JVM's HTTP proxy. Each test seeds the default
 * SharedPreferences, starts MainActivity through a Phone, and acts by menu title, 1-based tap,
 * button label and back. Screens are checked through Phone.rows, where each row is the visible
 * texts of a list row joined by " | ". The first group of tests checks what a user does; the
 * second checks the date, marking, broadcast and list rules those jobs rest on.
 */
package com.bralalin.android.mysportsteams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sportsdata.SportsDataServer;

@RunWith(RobolectricTestRunner.class)
public class MySportsTeamsTest {

    /**
     * A team as the app saves it in mySavedTeams; startWith joins several of these into one JSON
     * array text.
     */
    private static final String HAWKS = "{\"ID\":\"11\",\"Name\":\"Riverton Hawks\",\"LeagueID\":\"1\",\"Color\":\"004C54\"}";
    private static final String GIANTS = "{\"ID\":\"12\",\"Name\":\"Lakeside Giants\",\"LeagueID\":\"1\",\"Color\":\"0B2265\"}";
    /** Its first game in the service has no date yet. */
    private static final String PIRATES = "{\"ID\":\"13\",\"Name\":\"Harbor Pirates\",\"LeagueID\":\"1\",\"Color\":\"A71930\"}";
    /** Saved under another name and colour than the service's, which has no games for it. */
    private static final String BLADES = "{\"ID\":\"31\",\"Name\":\"Blades\",\"LeagueID\":\"3\",\"Color\":\"123456\"}";

    /**
     * Static and started once per class, so every test shares the same data and the same proxy
     * port.
     */
    private static SportsDataServer server;
    private final Phone phone = new Phone();

    @BeforeClass
    public static void startService() throws IOException {
        server = SportsDataServer.start();
        // Sets http.proxyHost and http.proxyPort, so the app's plain http requests reach this
        // local server.
        server.useAsProxy();
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app with these teams saved and the welcome already seen. */
    private Phone startWith(String... teams) {
        // welcomeScreenShown set to true skips the welcome dialog, so dialogTitle sees only the
        // dialog under test.
        SharedPreferences.Editor editor = prefs().edit().putBoolean("welcomeScreenShown", true);
        (teams.length == 0 ? editor.remove("mySavedTeams") : editor.putString("mySavedTeams", Arrays.toString(teams))).commit();
        return phone.start();
    }

    private static String dialogTitle(Phone phone) {
        List<android.app.Dialog> open = phone.openDialogs();
        // Takes the newest open dialog; the cast assumes every open dialog is an AlertDialog.
        return shadowOf((AlertDialog) open.get(open.size() - 1)).getTitle().toString();
    }

    private TextView rowView(int position, int id) {
        ListView list = phone.top().findViewById(R.id.TeamScheduleListView);
        // Asks the adapter for a fresh view (convertView null), so the check reads what the
        // adapter builds for that position.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    // The jobs

    @Test
    public void firstStartWelcomesOnceAndOffersNoTeam() {
        // No preferences are seeded here, so the welcome shows and its flag must be saved.
        phone.start();
        assertEquals("Welcome", dialogTitle(phone));
        assertTrue(prefs().getBoolean("welcomeScreenShown", false));
        TextView label = phone.top().findViewById(R.id.PickaTeamItem7);
        assertEquals(phone.top().getString(R.string.pick_a_team), label.getText().toString());
        assertTrue(phone.rows().isEmpty());
        assertFalse(phone.menuItem("Remove").isEnabled());

        phone.act("back");
        // A second launch must not welcome again, because the flag persisted.
        assertTrue(new Phone().start().openDialogs().isEmpty());
    }

    @Test
    public void myGamesListsEachSavedTeam() {
        startWith(HAWKS, BLADES);
        assertEquals("My Games", ((TextView) phone.top().findViewById(R.id.PickaTeamItem7)).getText().toString());
        List<String> rows = phone.rows();
        // HAWKS alone gives four rows (see gameDatesTakeTheirForms) and BLADES one "No Games" row:
        // 4 + 1 = 5, with Blades last.
        assertEquals(5, rows.size());
        assertEquals("Riverton Hawks | @ Harbor Pirates * | Aug 20, 2027 7:30 PM", rows.get(0));
        assertTrue(rows.get(4).startsWith("Blades | No Games"));
    }

    @Test
    public void addingATeamSavesItAndListsItsGames() {
        startWith();
        phone.act("menu Add");
        // Taps are 1-based, so the first "tap 2" picks Baseball and the second picks that league's
        // second team.
        assertEquals(Arrays.asList("Football", "Baseball", "Hockey"), phone.rows());
        phone.act("tap 2");
        assertEquals(Arrays.asList("Riverton Stars", "Mesa Comets"), phone.rows());
        phone.act("tap 2");

        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(prefs().getString("mySavedTeams", "").contains("\"ID\":\"22\""));
        assertEquals(Arrays.asList("Mesa Comets | @ Riverton Stars | Apr 02, 2027 7:05 PM"), phone.rows());
        phone.act("back");
        // top() is null only when no screen is left. That shows the League and Teams screens were
        // finished, not left stacked under MainActivity.
        assertNull(phone.top());
    }

    @Test
    public void removingATeamDropsItAndItsGames() {
        startWith(HAWKS, GIANTS);
        phone.act("menu Remove");
        assertEquals("Remove a Team", ((TextView) phone.top().findViewById(R.id.selectRemoveTeam)).getText().toString());
        assertEquals(Arrays.asList("Riverton Hawks", "Lakeside Giants"), phone.rows());
        phone.act("tap 1");

        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(prefs().getString("mySavedTeams", "").contains("Hawks"));
        // Only Giants' games remain; the Hawks now show up only as an opponent.
        assertEquals(Arrays.asList("Lakeside Giants | @ Riverton Hawks | Sep 12, 2027 1:00 PM | FOX"), phone.rows());
        phone.act("back");
        assertNull(phone.top());
    }

    @Test
    public void upgradeOpensThePlusListingOnlyOnOk() {
        startWith();
        phone.act("menu Upgrade");
        phone.act("button Cancel");
        // Cancel must not start anything; opened records only intents that leave the app.
        assertTrue(phone.opened.isEmpty());
        phone.act("menu Upgrade");
        phone.act("button OK");
        Intent listing = phone.opened.get(0);
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bralalin.android.mysportsteamsplus", listing.getDataString());
    }

    @Test
    public void aboutShowsOnEveryScreen() {
        startWith(HAWKS);
        // The route goes Main, League, Teams, back to League, back to Main, Remove, back to Main.
        // Each pass checks About on the current screen before moving on.
        for (String toNextScreen : new String[] {"menu Add", "tap 1", "back", "back", "menu Remove", "back"}) {
            phone.act("menu About");
            // The screen's class name is the failure message, so a failure names the screen that
            // lacked the dialog.
            assertEquals(phone.top().getClass().getSimpleName(), "About This App", dialogTitle(phone));
            phone.act("button OK");
            phone.act(toNextScreen);
        }
    }

    @Test
    public void everyScreenLoadsAnAd() {
        startWith(HAWKS);
        for (String toNextScreen : new String[] {"menu Add", "tap 1", "back", "back", "menu Remove", "back"}) {
            AdView ad = phone.top().findViewById(R.id.adView);
            // getLoadedRequest is non-null once the screen has called loadAd on its AdView.
            assertTrue(phone.top().getClass().getSimpleName(), ad.getLoadedRequest() != null);
            phone.act(toNextScreen);
        }
    }

    // The rules that the jobs rest on

    @Test
    public void gameDatesTakeTheirForms() {
        startWith(HAWKS);
        List<String> rows = phone.rows();
        // Three date forms are checked: a full date and time, "TBD" followed by a time, and "TBA".
        assertTrue(rows.get(1), rows.get(1).contains("| Sep 12, 2027 1:00 PM"));
        assertTrue(rows.get(2), rows.get(2).contains("| TBD 8:20 PM"));
        assertTrue(rows.get(3), rows.get(3).contains("| TBA "));
        prefs().edit().putString("mySavedTeams", "[" + PIRATES + "]").commit();
        // A fresh Phone makes MainActivity reread the preference. PIRATES, whose first game has no
        // date, must still give both its rows.
        assertEquals(2, new Phone().start().rows().size());
    }

    @Test
    public void homeAwayAndPreSeasonGamesAreMarked() {
        startWith(HAWKS);
        List<String> rows = phone.rows();
        assertTrue(rows.get(0), rows.get(0).contains("| @ Harbor Pirates * |"));
        // Home games read " vs NAME" with a leading space, hence two spaces after the bar. Away
        // games read "@ NAME", and a trailing " *" marks a pre-season game.
        assertTrue(rows.get(1), rows.get(1).contains("|  vs Lakeside Giants |"));
        assertTrue(rows.get(2), rows.get(2).contains("| @ Harbor Pirates |"));
    }

    @Test
    public void broadcastLineHidesNullAndSplitsLongLists() {
        startWith(HAWKS);
        // A null broadcast hides the view (GONE) rather than showing an empty line.
        assertEquals(View.GONE, rowView(0, R.id.tv_RadioItem5).getVisibility());
        // A broadcast list that is too long is split onto one line per outlet.
        assertEquals("FOX\nWRVT 94.1 FM\nRadio Riverton 610 AM", rowView(1, R.id.tv_RadioItem5).getText().toString());
        assertEquals("NBC", rowView(2, R.id.tv_RadioItem5).getText().toString());
    }

    @Test
    public void noGamesRowTakesTheSavedNameAndColour() {
        startWith(BLADES);
        // The service has no games for BLADES and knows it by another name, so the row must show
        // the saved name.
        assertEquals("Blades", rowView(0, R.id.teamNameItem1).getText().toString());
        assertEquals("No Games", rowView(0, R.id.opponentItem2).getText().toString());
        // The saved colour "123456" is shown as "#123456".
        assertEquals(Color.parseColor("#123456"), rowView(0, R.id.teamNameItem1).getCurrentTextColor());
    }

    @Test
    public void savedTeamsAreLeftOutOfTheLeaguesTeams() {
        startWith(GIANTS);
        phone.act("menu Add");
        phone.act("tap 1");
        // Giants is already saved, so league 1 lists only its other two teams.
        assertEquals(Arrays.asList("Riverton Hawks", "Harbor Pirates"), phone.rows());
    }

    @Test
    public void addIsDisabledOnlyAtTwoSavedTeams() {
        assertTrue(startWith(HAWKS).menuItem("Add").isEnabled());
        prefs().edit().putString("mySavedTeams", "[" + HAWKS + "," + GIANTS + "]").commit();
        // A fresh Phone rebuilds the menu from the new preference; with two saved teams, Add turns
        // disabled.
        assertFalse(new Phone().start().menuItem("Add").isEnabled());
    }

    @Test
    public void removingTheLastTeamDropsThePreference() {
        startWith(GIANTS);
        phone.act("menu Remove");
        phone.act("tap 1");
        // Removing the last team deletes the key instead of leaving an empty array.
        assertNull(prefs().getString("mySavedTeams", null));
        assertTrue(phone.rows().isEmpty());
        assertTrue(phone.menuItem("Add").isEnabled());
    }

    @Test
    public void connectionErrorClosesTheScreenOnMainAndTeams() throws IOException {
        // Saved here so the finally block can point the proxy back at the shared server for later
        // tests.
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port; once closed, connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            startWith();
            phone.act("menu Add");
            // Switched after "menu Add", so the leagues still load and the failure hits
            // TeamsActivity's request on the tap.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            closed.close();
            phone.act("tap 1");
            assertEquals("Connection Error", dialogTitle(phone));
            phone.act("button OK");
            // OK closes only TeamsActivity, which uncovers LeagueActivity.
            assertTrue(phone.top() instanceof LeagueActivity);

            Phone main = new Phone();
            prefs().edit().putString("mySavedTeams", "[" + HAWKS + "]").commit();
            main.start();
            assertEquals("Connection Error", dialogTitle(main));
            main.act("button OK");
            // On MainActivity the same OK leaves no screen, so the app is closed.
            assertNull(main.top());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
