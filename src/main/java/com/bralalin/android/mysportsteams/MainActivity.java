/*
 * Shows a list of upcoming games for the user's saved favorite teams, with a banner ad and an
 * options menu. On create it reads the saved teams from default shared preferences as a Gson JSON
 * list, turns their IDs into a query string and starts a background task. The task fetches a JSON
 * array over HTTP and maps each element to a TeamSchedule. On the UI thread it then copies the
 * results into the static TeamSchedules list that the nested adapter reads. A null result shows a
 * connection error dialog that finishes the activity, and the menu enables adding or removing
 * teams according to how many are saved.
 */
package com.bralalin.android.mysportsteams;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

    /**
     * Label stored as the opponent text for a team whose feed row reports no games.
     */
    public static final String NO_GAMES = "No Games";
    String disclaimerMessage = "This app lets you pick two of your favorite teams and view their upcoming game schedules. \n \nYou can Upgrade to the Plus version which lets you save seven teams and does not include advertisements by using the menu option 'Upgrade' to do so. ";
    /**
     * Welcome text for the first launch only; it puts a banner line in front of the disclaimer
     * text.
     */
    String messageToShowOneTime = "***** Welcome To  *****\nMy Sports Teams \n \n" +  disclaimerMessage;
    protected ListView _teamScheduleListView;
    private AdView mAdView;
    /**
     * Query-string fragment such as "teamIds=12&teamIds=40", built in onCreate and appended to the
     * request URL by getMyTeamSchedules, so it must be set before loadTeamSchedules runs.
     */
    private String _mySavedTeams;
    SharedPreferences mPrefs;
    final String welcomeScreenShownPref = "welcomeScreenShown";
    /**
     * Key whose value is a Gson JSON array of Teams; both onCreate and getMyTeamSchedules decode
     * it.
     */
    final String mySavedTeamsPref = "mySavedTeams";
    final String myJustSavedorRemovedTeamPref = "myJustSavedorRemovedTeam";
    /**
     * Number of saved teams; onPrepareOptionsMenu reads it to enable or disable the add and remove
     * items.
     */
    private int _mySavedTeamsCount;
    /**
     * Holds the last exception caught by getDataFromAPI, which returns null in that case.
     */
    private Exception mException;

    /**
     * Static so the static nested EfficientAdapter can read it; onPostExecute replaces its
     * contents before each new adapter is set.
     */
    static List<TeamSchedule> TeamSchedules = new ArrayList<TeamSchedule>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before reading prefs so the menu sees zero when nothing is saved.
        _mySavedTeamsCount = 0;
        setContentView(R.layout.activity_main);

        // show one time welcome screen a user installs the app.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a fresh install with no stored key shows the welcome dialog.
        Boolean welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);
        if(!welcomeScreenShown) {
            String welcomeScreenTitle = getResources().getString(R.string.welcome_notification);
            // Create the message to show
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(welcomeScreenTitle)
                    .setMessage(messageToShowOneTime)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // no longer need to show welcome screen, the next time the app is used.
            SharedPreferences.Editor editor = mPrefs.edit();
            // The flag is written right after show() rather than in the OK handler, so the dialog
            // appears only once however it is dismissed.
            editor.putBoolean(welcomeScreenShownPref, true);
            editor.commit();
        }
        _teamScheduleListView = (ListView) findViewById(R.id.TeamScheduleListView);

        // show ads
        mAdView = (AdView) findViewById(R.id.adView);
        // A default request loads an ad into the banner declared in the activity layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // check for a most recently saved team
        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String wasTeamJustSavedOrRemoved = sharedPrefs.getString(myJustSavedorRemovedTeamPref, null);
        if(wasTeamJustSavedOrRemoved != null) {
            // clear recent team pref
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The just-saved-or-removed key is cleared whenever it is present; its value is not
            // otherwise used here.
            editor.putString(myJustSavedorRemovedTeamPref, null);
            editor.commit();
        }



        // check if I have my teams saved...
        // Retrieve teams saved in preferences
        Gson gson = new Gson();
        // Null means no team list has been saved; the else branch then leaves the schedule list
        // empty and no fetch starts.
        String json = sharedPrefs.getString(mySavedTeamsPref, null);
        if(json != null) {
            // have my teams saved
            Type type = new TypeToken<ArrayList<Teams>>(){}.getType();
            // The TypeToken keeps the generic element type so Gson builds Teams objects rather
            // than plain maps.
            ArrayList<Teams> arrayList = gson.fromJson(json, type);

            // build the teamIds query string
            int arrayListCount = arrayList.size();
            _mySavedTeamsCount = arrayListCount;
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < arrayListCount; i++)
            {
                // Each saved ID becomes its own repeated teamIds parameter followed by a
                // separator.
                sb.append("teamIds=" + arrayList.get(i).ID + "&");
            }
            // Drops the trailing '&': IDs 12 and 40 give "teamIds=12&teamIds=40&", trimmed to
            // "teamIds=12&teamIds=40".
            _mySavedTeams = sb.toString().substring(0,sb.toString().length()-1);
            // replace item 7 with "my games"
            loadTeamSchedules();

            // With teams saved, the seventh label shows the my-games string at size 31; without
            // them it keeps its layout text at size 15.
            TextView pickAteamTextView = (TextView) findViewById(R.id.PickaTeamItem7);
            pickAteamTextView.setText(getResources().getString(R.string.my_games));
            pickAteamTextView.setTextSize(31);
            pickAteamTextView.setTextColor(Color.BLACK);

        } else {
            // dont show my teams and my games the standard text
            _mySavedTeamsCount = 0;
            TextView pickAteamTextView = (TextView) findViewById(R.id.PickaTeamItem7);
            pickAteamTextView.setTextSize(15);
            pickAteamTextView.setTextColor(Color.BLACK);
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // check to see how many teams have been saved
        if(_mySavedTeamsCount > 1) {
            MenuItem item = menu.findItem(R.id.action_add);
            item.setEnabled(false);
        }
        // Check if no teams saved yet to remove
        if(_mySavedTeamsCount < 1) {
            MenuItem item = menu.findItem(R.id.action_remove);
            item.setEnabled(false);
        }


        return true;
    }

    public void loadTeamSchedules(){
        // Each call builds a new task because an AsyncTask instance can be executed only once.
        getTeamScheduleTask asyncTask = new getTeamScheduleTask();
        asyncTask.execute((Void[])null);
    }

    public class getTeamScheduleTask extends AsyncTask<Void, Void, List<TeamSchedule>>
    {
        /**
         * Built with the activity context when the task is constructed; it is shown in
         * onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);

        @Override
        protected List<TeamSchedule> doInBackground(Void... params) {
                // Runs off the UI thread, so the network request and JSON mapping inside
                // getMyTeamSchedules do not block the screen.
                return getMyTeamSchedules();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please wait ...");
            dialog.setMessage("Loading...");
            dialog.show();

        }



        @Override
        protected void onPostExecute(List<TeamSchedule> items) {

            dialog.dismiss();

                // Null means no list was built: nothing saved, an empty response, or a failure
                // before the list was created.
                if (items != null) {
                    // Clearing first keeps a reload from appending onto the previous schedule.
                    if(!TeamSchedules.isEmpty()){
                        TeamSchedules.clear();
                    }
                for(int i = 0; i < items.size(); i++)
                {
                    TeamSchedules.add(items.get(i));
                }

                    // A fresh adapter is set after the static list is filled, because its getCount
                    // reads that list's size.
                    _teamScheduleListView.setAdapter(new EfficientAdapter(getApplicationContext()));
                    _teamScheduleListView.setTextFilterEnabled(true);
            } else {
                    // issue with connection so shutdown app after displaying an alert dialog
                    // message
                    String message = "Unable to connect. There could be an issue with the website or your internet connection. This app requires an internet connection to function. App will now be shutdown. Please try again later.";
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so OK is the only way out and it finishes the activity.
                    builder.setTitle("Connection Error").setMessage(message).setCancelable(false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //  Action for 'OK' Button
                                    finish(); // close activity
                                }
                            });
                    //Creating dialog box
                    AlertDialog alert = builder.create();
                    alert.show();

                }
        }
    }

    /**
     * Builds the schedule rows for the saved teams from the API response, mapping each JSON
     * element to one TeamSchedule.
     */
    protected List<TeamSchedule> getMyTeamSchedules() {

        List<TeamSchedule> teamList = null;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // check if any teams are saved
        Boolean areMyFavoriteTeamsSaved = false;

        ArrayList<Teams> teamSelected = null;
        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = sharedPrefs.getString(mySavedTeamsPref, null);
        if(json != null) {
            // have some teams saved
            Type type = new TypeToken<ArrayList<Teams>>(){}.getType();
            teamSelected = gson.fromJson(json, type);
            // Only a non-empty saved list enables the fetch; an empty array leaves the flag false
            // and the method returns null.
            if(teamSelected.size() > 0) {
                areMyFavoriteTeamsSaved = true;
            }
        }

        try {
            if(areMyFavoriteTeamsSaved) {
                // grab and show MY teams schedules
                String urlToGetDataFrom = "http://sportsdata.bralalin.com/api/games?top=1000&" + _mySavedTeams;

                // getDataFromAPI returns null on failure; length() on null then throws, the catch
                // below prints it, and null is returned, which brings up the connection error
                // dialog.
                JSONArray myTeams = getDataFromAPI(urlToGetDataFrom);

                // The list is created only for a non-empty response, so an empty array also
                // returns null.
                if (myTeams.length() > 0) {
                    teamList = new ArrayList<TeamSchedule>();
                }

                int numberOfItemsInResp = myTeams.length();

                for (int i = 0; i < numberOfItemsInResp; i++)
                {
                    JSONObject jObj = myTeams.getJSONObject(i);
                    TeamSchedule newTeam = new TeamSchedule();
                    newTeam.TeamID = jObj.getString("TeamID");
                    newTeam.TeamName = jObj.getString("TeamName");
                    // An opponent of "none", in any letter case, marks a team with no scheduled
                    // games; an empty value leaves noGames false.
                    String doesTeamHaveGames = jObj.getString("OpponentTeam");
                    boolean noGames = false;
                    if (doesTeamHaveGames != null && !doesTeamHaveGames.isEmpty()) {
                        if (doesTeamHaveGames.equalsIgnoreCase("none")) {
                            noGames = true;
                        } else { noGames = false; }
                    }

                    if (noGames) {
                            // For no-games rows the name and color come from the saved Teams entry
                            // whose ID matches case-insensitively; if none matches, the feed's
                            // TeamName is kept and TeamColor stays unset.
                            for (int b = 0 ; b < teamSelected.size(); b++){
                                if (teamSelected.get(b).ID.equalsIgnoreCase(newTeam.TeamID)) {
                                    newTeam.TeamName = teamSelected.get(b).Name;
                                    newTeam.TeamColor = teamSelected.get(b).Color;
                                    break;
                                }
                            }
                            newTeam.OpponentTeam = NO_GAMES;
                            newTeam.Date = "";
                            newTeam.Time = "";
                            newTeam.BroadcastInfo = "";
                    } else {
                        // Converting the Date into MMM dd, yyyy

                        Boolean dateIsNumber = false;
                        String gameDateAlpha = null;
                        String gameDate = null;
                        String checkGameDate = jObj.getString("Date");
                        // Only a leading digit counts as a numeric date: "10/05/2015 7:00 PM" is
                        // numeric, "Postponed" is not.
                        if (!checkGameDate.isEmpty() && checkGameDate.charAt(0) >= '0' && checkGameDate.charAt(0) <= '9'){
                            dateIsNumber = true;
                        }
                        if (dateIsNumber) {
                            // A numeric date keeps only the text before the first space, so
                            // "10/05/2015 7:00 PM" becomes "10/05/2015"; without a space gameDate
                            // stays null and the date falls to "TBD".
                            if (jObj.getString("Date").contains(" ")) {
                                gameDate = jObj.getString("Date").substring(0, jObj.getString("Date").indexOf(" "));
                            }
                        } else {
                            gameDateAlpha = jObj.getString("Date");
                        }

                        // Both flags are compared with the string "true"; any other value counts
                        // as an away or regular-season game.
                        if (jObj.getString("IsHomeGame").equals("true")) {
                            // A home game against X gives " vs X", an away game "@ X", and a
                            // preseason game gets " *" appended to either.
                            newTeam.OpponentTeam = " vs " + jObj.getString("OpponentTeam");
                        } else {
                            newTeam.OpponentTeam = "@ " + jObj.getString("OpponentTeam");
                        }
                        if (jObj.getString("IsPreSeason").equals("true")) {
                            newTeam.OpponentTeam = newTeam.OpponentTeam + " *";
                        }
                        String newDateStr;
                        if(gameDate != null) {
                            try {
                                // Reformats MM/dd/yyyy to MMM dd, yyyy: "10/05/2015" becomes "Oct
                                // 05, 2015" in an English default locale; a parse failure falls
                                // back to the raw Date text.
                                SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
                                Date dateObj = curFormater.parse(gameDate);
                                SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd, yyyy");
                                newDateStr = postFormater.format(dateObj);
                            } catch (Exception e) {
                                if (jObj.getString("Date") != "") {
                                    newDateStr = jObj.getString("Date");
                                } else {
                                    newDateStr = "TBD";
                                }
                            }
                        } else if (gameDateAlpha != null) {
                            newDateStr = gameDateAlpha;
                        } else {
                            newDateStr = "TBD";
                        }

                        newTeam.Date = newDateStr;
                        newTeam.Time = jObj.getString("Time");

                        // The stripped copy only decides whether any broadcast info exists; the
                        // stored text is the trimmed original, so "null" alone becomes empty while
                        // mixed text is kept as sent.
                        String myBroadcastInfo = jObj.getString("BroadcastInfo").replace("null", "");
                        myBroadcastInfo = myBroadcastInfo.replace("NULL", "");
                        myBroadcastInfo = myBroadcastInfo.replace("Null", "");
                        if (myBroadcastInfo == null || myBroadcastInfo.isEmpty()) {
                            newTeam.BroadcastInfo = "";
                        } else {
                            // split strings longer than 35 characters over new lines
                            String tv = jObj.getString("BroadcastInfo").trim();
                            // Over 35 characters, each " / " separator becomes a line break so a
                            // long listing wraps onto separate lines.
                            if (tv.length() > 35){
                                newTeam.BroadcastInfo = tv.replace(" / ", "\n");
                            } else {
                                newTeam.BroadcastInfo = tv;
                            }

                        }
                        // Hex color without '#'; the adapter adds the prefix before parsing.
                        newTeam.TeamColor = jObj.getString("TeamColor");
                    }
                    teamList.add(newTeam);
                }
            }

        }
        catch (Exception ex) {
            // A failure part way through stops the loop, but teamList is still returned, so rows
            // mapped before the failure are shown.
            ex.printStackTrace();
        }
        return teamList;
    }

    // MENU OPTIONS //

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();
            //noinspection SimplifiableIfStatement
            if (id == R.id.action_add) {
                // Add and Remove start their screens, then reach the base handler below instead of
                // returning true.
                Intent goToLeaguesActivity = new Intent(this, LeagueActivity.class);
                startActivity(goToLeaguesActivity);

            } else if (id == R.id.action_remove) {
                Intent goToRemoveActivity = new Intent(this, RemoveActivity.class);
                startActivity(goToRemoveActivity);
            } else if (id == R.id.action_upgrade) {
                // go direct to the Plus version on the market
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Upgrade to the Plus version of 'My Sports Teams' which lets you save seven favorite teams and does not include advertisements.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                             // Opens the Plus edition's store listing through ACTION_VIEW, letting
                             // Android pick an app that can show the URI.
                             Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bralalin.android.mysportsteamsplus");
                             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                             startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // User cancelled the dialog
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                // Returning true marks the selection as handled.
                return true;
            } else if (id == R.id.about) {
                String message = "This app lets you pick two of your favorite teams and view their upcoming game schedules. \n \nThis app is not affiliated with the teams or leagues that are displayed. \n \nAll times listed are Eastern and are subject to change.";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("About This App").setMessage(message).setCancelable(false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'OK' Button
                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
                return true;

            }

            // Unmatched IDs, plus the add and remove cases, go to the base implementation.
            return super.onOptionsItemSelected(item);
    }

    // PRIVATE HELPER CLASSES //

    //This will go and get the data from the url as a JSONArray, or null on failure
    protected JSONArray getDataFromAPI(String urlToGetDataFrom) {
        HttpURLConnection urlConnection = null;
        InputStream inStream = null;
        JSONArray jArr = null;
        try {
            URL url = new URL(urlToGetDataFrom);
            urlConnection = (HttpURLConnection)url.openConnection();

            // A plain GET with input enabled; nothing is sent in the body.
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            inStream = urlConnection.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));

            // Lines are joined without their line breaks and the whole body is parsed at once as a
            // top-level JSON array.
            String temp="",response= "";
            while ((temp = bReader.readLine()) != null) response+=temp;

            //Parse the whole response into a JSONArray
            jArr = new JSONArray(response);

        }
        catch (Exception ex) {
            // Any failure, such as a bad URL, an HTTP error status or a body that is not a JSON
            // array, is stored here and leaves jArr null.
            mException = ex;
        }
        finally {
            // The finally block closes the stream and disconnects whether or not reading
            // succeeded; errors from close are ignored.
            if (null != inStream) {
                try {
                    inStream.close();
                }
                catch (IOException ignored) {
                }
            }

            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }

        return jArr;
    }


    /**
     * Static, so it holds no activity reference; it reads the outer static TeamSchedules directly.
     */
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of team
         * schedules in our list.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            // Always mirrors the static list's current size, which is why a new adapter is set
            // after each refill.
            return TeamSchedules.size();
        }

        /**
         * Since the data comes from a list, just returning the index is
         * sufficient to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            // Returns the position itself; callers index TeamSchedules with it to get the row
            // data.
            return position;
        }

        /**
         * Use the array index as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;


                // When convertView is not null, we can reuse it directly, there is no need
                // to re-inflate it. We only inflate a new View when the convertView supplied
                // by ListView is null.
                if (convertView == null) {
                    // A new row is inflated only when the ListView offers none to recycle, and its
                    // ViewHolder is stored as the row's tag.
                    convertView = mInflater.inflate(R.layout.schedules, null);
                    // Creates a ViewHolder and store references to the children views
                    // we want to bind data to.
                    holder = new ViewHolder();
                    holder.TeamName = (TextView) convertView.findViewById(R.id.teamNameItem1);
                    holder.OpponentTeam = (TextView) convertView.findViewById(R.id.opponentItem2);
                    holder.DayTime = (TextView) convertView.findViewById(R.id.gameDayTimeItem4);
                    holder.BroadcastInfo = (TextView) convertView.findViewById(R.id.tv_RadioItem5);
                    convertView.setTag(holder);
                } else {
                    // A recycled row reuses the views cached in its tag, avoiding findViewById for
                    // each bind.
                    holder = (ViewHolder) convertView.getTag();
                }


                // Guards against binding when the list is empty.
                if(TeamSchedules.size() > 0) {

                    holder.TeamName.setText(TeamSchedules.get(position).TeamName);
                    holder.OpponentTeam.setText(TeamSchedules.get(position).OpponentTeam);
                    // Date and time are joined with a space, so a no-games row, which has both
                    // empty, shows a single space.
                    holder.DayTime.setText(TeamSchedules.get(position).Date + " " + TeamSchedules.get(position).Time);
                    holder.BroadcastInfo.setText(TeamSchedules.get(position).BroadcastInfo);
                    String myBroadcastInfo = (String)holder.BroadcastInfo.getText();
                    // Empty broadcast text hides that view with GONE; the VISIBLE branch is needed
                    // because recycled rows may have been hidden earlier.
                    if (myBroadcastInfo == null || myBroadcastInfo.isEmpty() ) {
                        // dont show broadcast info
                        holder.BroadcastInfo.setVisibility(View.GONE);
                    } else {
                        // show broadcast info
                        holder.BroadcastInfo.setVisibility(View.VISIBLE);
                    }
                    // TeamColor is stored without '#', so "FF0000" becomes "#FF0000" before
                    // Color.parseColor.
                    holder.TeamName.setTextColor(Color.parseColor("#" + TeamSchedules.get(position).TeamColor));
                    holder.TeamName.setTextSize(21);

                }

            // Bind the data efficiently with the holder.
            return convertView;
        }

        /**
         * Holds the four text views of one inflated row so later binds can reach them without
         * looking them up again.
         */
        static class ViewHolder {
            TextView TeamName;
            TextView OpponentTeam;
            TextView DayTime;
            TextView BroadcastInfo;

        }
    }


}
