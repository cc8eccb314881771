/*
 * Plays a phone's task for the app. screens is a back stack of ActivityControllers whose front is
 * top(). AsyncTasks queue on a paused executor, and every action ends in settle(), which repeats
 * until nothing changes. Each round runs the queued background work, idles the main looper,
 * launches started activities and tears down finishing ones. start() must come first, since it
 * installs the executor and pushes MainActivity. act() parses one text command, while menu(),
 * rows() and screen() read the current state back as text.
 */
package com.bralalin.android.mysportsteams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sportsdata.SportsDataServer;

/**
 * The start: the phone's part under Robolectric. It launches MainActivity against the sports data
 * stand-in, prints the screen and then takes a finger's lines from standard input (menu TITLE,
 * tap N, button TEXT, back, quit). The tests drive the app through it too. Surefire does not run
 * it: the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    /**
     * The front of the deque is the top screen (push and peek).
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Work waits here until settle runs it, so onPreExecute's dialog is shown before
     * doInBackground runs.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /** What the app opened outside itself (ACTION_VIEW and the like). */
    final List<Intent> opened = new ArrayList<>();

    @Test
    public void run() throws Exception {
        SportsDataServer server = SportsDataServer.start();
        server.useAsProxy();
        start();
        System.out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Stops when the app closes, when input ends or on "quit".
        for (String line; top() != null && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            act(line.trim());
            System.out.println(screen());
        }
        server.stop();
    }

    /** Launches MainActivity, as the launcher icon does. */
    Phone start() {
        // Must come before launch, so that tasks started from MainActivity's onCreate queue on
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return this;
    }

    Activity top() {
        // null once the last screen has finished.
        return screens.isEmpty() ? null : screens.peek().get();
    }

    void act(String line) {
        // Splitting at the first space only keeps titles with spaces whole: "menu About" gives
        // "About".
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        if (words[0].equals("menu")) {
            MenuItem item = menuItem(argument);
            // Unknown or disabled items do nothing, like a greyed-out entry.
            if (item != null && item.isEnabled()) {
                top().onOptionsItemSelected(item);
            }
        } else if (words[0].equals("tap")) {
            ListView list = listView(top().findViewById(android.R.id.content));
            // Commands are 1-based and the list is 0-based: "tap 2" is position 1. "tap 0",
            // non-numbers or positions past the last row give -1 or are out of range, so they do
            // nothing.
            int position = argument.matches("\\d+") ? Integer.parseInt(argument) - 1 : -1;
            if (position >= 0 && position < rows().size()) {
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
            }
        } else if (words[0].equals("button")) {
            Button pressed = null;
            // If several open dialogs have a button with this label, the last match in openDialogs
            // order is pressed.
            for (Dialog dialog : openDialogs()) {
                for (Button button : buttons(dialog)) {
                    if (button.getText().toString().equals(argument)) {
                        pressed = button;
                    }
                }
            }
            if (pressed != null) {
                pressed.performClick();
            }
        } else if (words[0].equals("back")) {
            List<Dialog> dialogs = openDialogs();
            // Back goes to the newest open dialog first, and to the activity only when no dialog
            // is showing.
            if (dialogs.isEmpty()) {
                top().onBackPressed();
            } else {
                dialogs.get(dialogs.size() - 1).onBackPressed();
            }
        } else {
            System.out.println("lines: menu TITLE, tap N, button TEXT, back, quit");
        }
        // Every command is followed by settle, so callers always see the screen after all
        // resulting work.
        settle();
    }

    /** The options menu as the action bar builds it: created, then prepared. */
    Menu menu() {
        // The menu is built fresh on each call, so enabled states follow the current saved teams.
        Menu menu = new RoboMenu(top());
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        return menu;
    }

    MenuItem menuItem(String title) {
        Menu menu = menu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Drops dialogs that were shown once but have since been dismissed.
            if (dialog.isShowing()) {
                open.add(dialog);
            }
        }
        return open;
    }

    /** The rows of the screen's list, each row's shown texts joined by " | ". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = listView(top().findViewById(android.R.id.content));
        // With no list or no adapter yet, the result is empty rather than an error.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            // For example, the texts "Blades" and "No Games" join as "Blades | No Games".
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    String screen() {
        if (top() == null) {
            return "(the app is closed)";
        }
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
        List<String> labels = new ArrayList<>();
        // collectTexts skips ListViews, so labels hold only the screen's fixed texts and the rows
        // are printed separately.
        collectTexts(top().findViewById(android.R.id.content), labels);
        for (String label : labels) {
            out.append("label: ").append(label).append('\n');
        }
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // Continuation lines of a multi-line row, such as a split broadcast list, are indented
            // by seven spaces.
            out.append(String.format("%3d. %s%n", i + 1, rows.get(i).replace("\n", "\n       ")));
        }
        Menu menu = menu();
        out.append("menu:");
        for (int i = 0; i < menu.size(); i++) {
            out.append(' ').append(menu.getItem(i).getTitle()).append(menu.getItem(i).isEnabled() ? "" : " (disabled)")
                    .append(i < menu.size() - 1 ? "," : "\n");
        }
        for (Dialog dialog : openDialogs()) {
            // The casts assume every open dialog is an AlertDialog.
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            out.append("dialog: ").append(shown.getTitle()).append('\n').append(shown.getMessage()).append('\n');
            for (Button button : buttons(dialog)) {
                out.append("[").append(button.getText()).append("] ");
            }
            out.append('\n');
        }
        return out.toString();
    }

    private void launch(Intent intent) {
        try {
            // Only intents with a component reach here; settle diverts the others to opened.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // As on Android, both flags close the task's screens first; CLEAR_TASK alone is ignored.
            while ((intent.getFlags() & clearTask) == clearTask && !screens.isEmpty()) {
                // Each screen closed this way goes through pause, stop and destroy, as on a
                // device.
                screens.pop().pause().stop().destroy();
            }
            if (top() != null) {
                // The covered screen is stopped but kept, so finishing the new one can restart it.
                screens.peek().pause().stop();
            }
            // setup() drives the new activity through create, start and resume until it is
            // visible.
            screens.push(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Also runs when settle itself calls launch; the nested settle finishes before the outer
        // loop continues.
        settle();
    }

    /** Runs the app's background work, then follows the activities that it starts and finishes. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            // runAll returns how many tasks ran. Any count above zero means another round, since
            // their results may start more work.
            changed = background.runAll() > 0;
            // Runs posted main-thread work, including each task's onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives one started intent per round; further ones are picked up in later rounds.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                changed = true;
                // An intent without a component leaves the app (for example the Upgrade listing),
                // so it is recorded, not launched.
                if (started.getComponent() == null) {
                    opened.add(started);
                    System.out.println("opens " + started.getData());
                } else {
                    launch(started);
                }
            }
            // Iterates over a copy because screens is changed inside the loop.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    changed = true;
                    // Checked before removal, since afterwards peek returns the next screen.
                    boolean wasTop = screen == screens.peek();
                    screens.remove(screen);
                    screen.pause().stop().destroy();
                    if (wasTop && top() != null) {
                        // The uncovered screen restarts and resumes, as on returning to it on a
                        // device.
                        screens.peek().restart().start().resume();
                    }
                }
            }
        }
    }

    /** The dialog's shown buttons: positive, negative, neutral. */
    private static List<Button> buttons(Dialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            // Buttons given no label are hidden by AlertDialog, so only the ones shown on screen
            // count.
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search; the first ListView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listView(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The shown texts of the TextViews under view, lists left out. */
    private static void collectTexts(View view, List<String> texts) {
        // Invisible and GONE views are skipped with their children, so a hidden broadcast line
        // adds nothing to a row.
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
