/*
 * Fills the league picker. RemoveActivity's onCreate calls loadTeams, which starts a
 * getLeaguesTask. The task shows a progress dialog on the UI thread, runs getLeagues on a worker
 * thread to download and parse the league array, and then fills the inherited _teamsListView with
 * the league names. A null result instead opens a dialog that cannot be cancelled, and its OK
 * finishes this activity.
 */
package com.bralalin.android.mysportsteams;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the leagues that the sports data service serves. Tapping a league opens TeamsActivity with
 * that league as the "league" extra. The screen is RemoveActivity's (layout, ad, menu and About);
 * only the heading and the list differ.
 */
public class LeagueActivity extends RemoveActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The heading belongs to the layout that the superclass installs, so this lookup must come
		// after super.onCreate or it finds nothing.
		TextView pickAleagueTextView = (TextView) findViewById(R.id.selectRemoveTeam);
		pickAleagueTextView.setText(getResources().getString(R.string.pick_league));
	}

	/**
	 * Called by RemoveActivity's onCreate: this screen loads the leagues instead of the saved teams.
	 */
	@Override
	public void loadTeams(){
		// An AsyncTask can execute only once, so each call builds a new task.
		new getLeaguesTask().execute();
	}

	/**
	 * Fetches the leagues. Returns null when the request or parsing fails, or when there are none,
	 * so the caller shows the error dialog.
	 */
	protected List<Leagues> getLeagues(){
		// try-with-resources closes the stream on success and on failure alike.
		try (Scanner scanner = new Scanner(new URL("http://sportsapi.example/api/leagues").openStream(), "UTF-8")) {
			// The delimiter \A matches only the start of input, so next() returns the whole body
			// as one token. An empty body makes next() throw, which ends in the catch and returns
			// null.
			JSONArray jArray = new JSONArray(scanner.useDelimiter("\\A").next());
			List<Leagues> leagueList = new ArrayList<Leagues>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				Leagues newLeague = new Leagues();
				// getString throws when a key is missing. That lands in the catch and discards
				// every league already read, not just the bad one.
				newLeague.ID = jObj.getString("ID");
				newLeague.Name = jObj.getString("Name");
				leagueList.add(newLeague);
			}
			// An empty array also becomes null, so zero leagues shows the same connection error as
			// a failed request.
			return leagueList.isEmpty() ? null : leagueList;
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs getLeagues on a background thread while a progress dialog is shown.
	 */
	public class getLeaguesTask extends AsyncTask<Void, Void, List<Leagues>> {
		/**
		 * Created together with the task, which loadTeams does on the UI thread.
		 */
		private final ProgressDialog dialog = new ProgressDialog(LeagueActivity.this);

		@Override
		protected List<Leagues> doInBackground(Void... params) {
			return getLeagues();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setTitle("Please wait ...");
			this.dialog.setMessage("Loading...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(final List<Leagues> items) {
			// Dismissed before either branch, so the progress dialog never stays over the list or
			// over the error.
			this.dialog.dismiss();
			if (items != null) {
				List<String> names = new ArrayList<String>();
				for (Leagues league : items) {
					names.add(league.Name);
				}
				// names is built in the same order as items, so adapter row i shows items.get(i).
				// The click listener relies on this to map a position back to its league.
				_teamsListView.setAdapter(new ArrayAdapter<String>(LeagueActivity.this, R.layout.teams, R.id.teamNameItem1, names));
				_teamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent goToTeamsActivity = new Intent(LeagueActivity.this, TeamsActivity.class);
						// Leagues is Serializable, so the whole record, ID and Name, goes into the
						// Intent.
						goToTeamsActivity.putExtra("league", items.get(position));
						startActivity(goToTeamsActivity);
					}
				});
			} else {
				String alertMessage = "Unable to connect. There could be an issue with the website or your internet connection. This app requires an internet connection to function. App will now be shutdown. Please try again later.";
				new AlertDialog.Builder(LeagueActivity.this)
						.setTitle("Connection Error")
						.setMessage(alertMessage)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With setCancelable(false), this OK is the only way to close the
								// dialog, and it closes this screen as well.
								finish();
							}
						})
						.show();
			}
		}
	}
}
