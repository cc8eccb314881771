package com.bralalin.android.mysportsteams;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the teams of the league passed in the "league" extra and hides teams that are already
 * saved. Tapping a team saves it and returns to MainActivity.
 */
public class TeamsActivity extends ActionBarActivity {

	protected ListView _teamsListView;
	private Leagues _league = null;
	private Exception mException;
	final String mySavedTeamsPref = "mySavedTeams";
	private AdView mAdView;
	SharedPreferences mPrefs;
	final String myJustSavedorRemovedTeamPref = "myJustSavedorRemovedTeam";
	static List<Teams> TeamsLists = new ArrayList<Teams>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teams_main);


		// Resets the flag to "no" on entry. It becomes "yes" only after a team is actually saved
		// from this screen.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TeamsActivity.this);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(myJustSavedorRemovedTeamPref, "no");
        editor.commit();
	    
	    
		// Look up the AdView as a resource and load a request.
	    mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
		// Requires a Serializable "league" extra. getExtras() returns null when the intent has no
		// extras, and this line then throws.
		_league = (Leagues) getIntent().getExtras().getSerializable("league");

		_teamsListView = (ListView) findViewById(R.id.TeamsListView);


		loadTeams();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem itemOne = menu.findItem(R.id.action_add);
		itemOne.setEnabled(false);
		MenuItem itemTwo = menu.findItem(R.id.action_remove);
		itemTwo.setEnabled(false);
		return true;
	}
	
	public void loadTeams(){
    	new getTeamsTask().execute();     
    }
	
	/**
	 * Fetches the league's teams. Returns null when the request or parsing fails, or when the
	 * array is empty, so the caller shows the error dialog.
	 */
	protected List<Teams> getTeams(){
		List<Teams> teamList = null;

		try{

			String urlToGetDataFrom = "http://sportsapi.example/api/teams/" + _league.ID;

			JSONArray jArray = getDataFromAPI(urlToGetDataFrom);
	       	
			// The list is created only for a non-empty array. With zero entries the loop body
			// never runs and null is returned.
			if (jArray.length() > 0) {
	    		teamList = new ArrayList<Teams>();
	        }
			 for (int i=0; i < jArray.length(); i++)
		        {
		                JSONObject jObj = jArray.getJSONObject(i);

		                Teams newTeam = new Teams();
		                // getString throws if any key is missing, and the catch then turns the
		                // whole result into null.
		                newTeam.ID = jObj.getString("ID");
		                newTeam.Name = jObj.getString("Name");
						newTeam.LeagueID = jObj.getString("LeagueID");
						newTeam.HomeSiteUrl = jObj.getString("HomeSiteUrl");
						newTeam.Color = jObj.getString("Color");

		                teamList.add(newTeam);
		        }
			 
		        return teamList;
		}
		catch (Exception e){
			e.printStackTrace();
		}
			
		return teamList;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.about){
			
			String alertMessage = "This app lets you pick two of your favorite teams and view their upcoming schedules for the next ten or so games. \n \nThis app is not affiliated with the teams or leagues that are displayed. \n \nAll times listed are Eastern and are subject to change.";
	 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setTitle("About This App")
	 		       .setMessage(alertMessage)
	 		       .setCancelable(false)
	 		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 		           public void onClick(DialogInterface dialog, int id) {
	 	              
	 		           }
	 		       });
     		AlertDialog alert = builder.create();
     		alert.show();
			return true;
		}
		// Let the superclass handle all other action bar item clicks.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends a GET request and parses the whole body as a JSON array. Returns null on a malformed
	 * URL, a network error or a parse error, and keeps the exception in mException.
	 */
	protected JSONArray getDataFromAPI(String urlToGetDataFrom)
	{
		HttpURLConnection urlConnection = null;
		JSONArray object = null;
		InputStream inStream = null;
		try {

			URL url;
			try {
				url = new URL(urlToGetDataFrom);
			} catch (Exception e) {
				mException = e;
				return null;
			}

			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				inStream = urlConnection.getInputStream();
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(inStream));
				String temp, response = "";
				while ((temp = bReader.readLine()) != null) {
					// Lines are joined without separators. Line breaks between JSON tokens are
					// only whitespace, so dropping them leaves the array the same.
					response += temp;
				}
				object = new JSONArray(response);

			} catch (Exception e) {
				mException = e;
			}

		} finally {
			// Close the input stream if it exists.
			if (inStream != null) {
				// The finally block runs on every exit path, including the early return for a bad
				// URL.
				try {
					inStream.close();
				} catch (IOException e) {
					// swallow it
				}
			}
			// Disconnect the HTTP URL connection
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return object;
	}
	
	private static class EfficientAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;

    	public EfficientAdapter(Context context) {
    		// Cache the LayoutInflate to avoid asking for a new one each time.
    		mInflater = LayoutInflater.from(context);
    	}

		/**
        * The number of items in the list is determined by the number of teams
        * in our list.
        *
        * @see android.widget.ListAdapter#getCount()
        */
    	public int getCount() {
    		return TeamsLists.size();
    	}

    	/**
    	* Since the data comes from a list, just returning the index is
    	* sufficent to get at the data.
    	*
    	* @see android.widget.ListAdapter#getItem(int)
    	*/
    	public Object getItem(int position) {
    		return position;
    	}

    	/**
    	* Use the list index as the id.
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
    		// A ViewHolder keeps references to children views to avoid
    		// unneccessary calls
    		// to findViewById() on each row.
    		ViewHolder holder;

    		// When convertView is not null, we can reuse it directly, there is
    		// no need
    		// to re-inflate it. We only inflate a new View when the view
    		// supplied by ListView is null.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.teams, null);

    			// Creates a ViewHolder and stores a reference to the child
    			// view we want to bind data to.
    			holder = new ViewHolder();
    			holder.Name = (TextView) convertView
    			.findViewById(R.id.teamNameItem1);

    			convertView.setTag(holder);
    		} else {
    			// Get the ViewHolder back to get fast access to the TextView.
    			holder = (ViewHolder) convertView.getTag();
    		}

    		// Bind the data efficiently with the holder.
    		holder.Name.setText(TeamsLists.get(position).Name);
    		// The stored color has no leading '#'. Color.parseColor throws on a value it cannot
    		// parse.
    		holder.Name.setTextColor(Color.parseColor("#"+TeamsLists.get(position).Color));
    		holder.Name.setTextSize(21);
    		
    		return convertView;
    	}

    	static class ViewHolder {
    		TextView Name;
    	}

    }
	
	
	/**
	 * Runs getTeams on a background thread, which keeps network I/O off the UI thread.
	 */
	public class getTeamsTask extends AsyncTask<Void, Void, List<Teams>> {
		private final ProgressDialog dialog = new ProgressDialog(
		TeamsActivity.this);

		@Override
	    protected List<Teams> doInBackground(Void... params) {
	        return getTeams();
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        this.dialog.setTitle("Please wait ...");
	        this.dialog.setMessage("Loading...");
	        this.dialog.show();
	    }

	    @Override
	    protected void onPostExecute(final List<Teams> items) {
	        // Dismissed before either branch so the dialog never remains over the list or the
	        // error alert.
	        this.dialog.dismiss();
	        if (items != null) {
	        	// The contents are replaced rather than the reference, because the adapter reads
	        	// TeamsLists directly.
	        	if (!TeamsLists.isEmpty()){
	        		TeamsLists.clear();
	        	}
	        	for (int i=0; i < items.size(); i++){
	        		TeamsLists.add(items.get(i));
	        	}
	        	// Now we check if any teams are saved as a preferance and if they are, we remove them from the list of teams so they aren't able to choose the same teams again
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TeamsActivity.this); 
				Gson gson = new Gson(); 
				String json = sharedPrefs.getString(mySavedTeamsPref, null); 
				if (json != null) {
					
					Type type = new TypeToken<ArrayList<Teams>>(){}.getType(); 
					ArrayList<Teams> arrayListSavedTeams = gson.fromJson(json, type); 
					for (int i=0; i<arrayListSavedTeams.size(); i++){
						for (int j=0; j < TeamsLists.size(); j++){
							// Matches by ID, because the saved list is a separately deserialized
							// copy.
							if (TeamsLists.get(j).ID.equals(arrayListSavedTeams.get(i).ID)){
								// remove the team thats already been chosen
								TeamsLists.remove(j);
							}
						}
					}
					
				}
	        	// The adapter is set only after the saved teams are filtered out, so those rows
	        	// never appear.
	        	_teamsListView.setAdapter(new EfficientAdapter(
						getApplicationContext()));
	        	_teamsListView.setTextFilterEnabled(true);
	        	_teamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(final AdapterView<?> parent, final View view, final int position,  final long id) {
	    				
	    				int newPosition = position - _teamsListView.getHeaderViewsCount(); /// Skip any header rows so the clicked row maps to the correct team
	    				if (newPosition >= 0){
	    					Teams selectedTeams = TeamsLists.get(newPosition);
	    					// Rows with an ID of 0 cannot be selected

		    				if (Integer.parseInt(selectedTeams.ID) != 0){

		    		    		// Appends to the stored list instead of replacing it. When no
		    		    		// value is stored yet, a one-element list is started.
		    		    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TeamsActivity.this);
		    		    		Gson gson = new Gson(); 
		    		    		String json = sharedPrefs.getString(mySavedTeamsPref, null); 
		    		            SharedPreferences.Editor editor = sharedPrefs.edit();
		    		            Gson gsonToSave = new Gson();
		    		            
		    		            if (json != null) {
		    		            	Type type = new TypeToken<ArrayList<Teams>>(){}.getType(); 
		    		            	ArrayList<Teams> arrayListTeamsToSave = gson.fromJson(json, type); 
		    			            arrayListTeamsToSave.add(selectedTeams);
		    			            editor.putString(mySavedTeamsPref, gsonToSave.toJson(arrayListTeamsToSave));
		    			            editor.commit();   
		    			             
		    		            }
		    		            else{
		    		            	ArrayList<Teams> myTeamsArrayList = new ArrayList<Teams>();
		    			            myTeamsArrayList.add(selectedTeams);
		    			            editor.putString(mySavedTeamsPref, gsonToSave.toJson(myTeamsArrayList));
		    			            editor.commit();  
		    		            } 

		    		            // Record that a team has just been saved or removed
		    		            editor.putString(myJustSavedorRemovedTeamPref, "yes");
		    		            editor.commit();
		    		            // Now go back to the main activity
		    		            Intent goToMainActivity = new Intent(TeamsActivity.this, MainActivity.class);
		    					goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    					startActivity(goToMainActivity);
		    					// finish() takes this screen off the back stack, so Back does not
		    					// return to the team list.
		    					finish();
		    				}
	    					
	    				}
	    					
	    			}
	    		});
	    	        
	        } else {
	            // Shown when the request fails or the league returns no teams. Pressing OK closes
	            // this activity.
	            String alertMessage = "Unable to connect. There could be an issue with the website or your internet connection. This app requires an internet connection to function. App will now be shutdown. Please try again later.";

	     		AlertDialog.Builder builder = new AlertDialog.Builder(TeamsActivity.this);
	     		builder.setTitle("Connection Error")
	     		       .setMessage(alertMessage)
	     		       .setCancelable(false)
	     		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	     		           public void onClick(DialogInterface dialog, int id) {
	     		          
	     		        	  finish();
	     		           }
	     		       });
		     		AlertDialog alert = builder.create();
		     		alert.show();
	            
	        }
	    }
	}
	
}
