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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved teams so the user can tap one to drop it from the saved list, then returns to
 * MainActivity.
 */
public class RemoveActivity extends ActionBarActivity {

	protected ListView _teamsListView;
	private Exception mException;
	final String mySavedTeamsPref = "mySavedTeams";
	private AdView mAdView;
	SharedPreferences mPrefs;
	final String myJustSavedorRemovedTeamPref = "myJustSavedorRemovedTeam";
	/**
	 * Static so the static EfficientAdapter can read it without an activity reference. It is
	 * cleared and refilled on every successful load.
	 */
	static List<Teams> TeamsLists = new ArrayList<Teams>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teams_main);
		
		// Look up the AdView as a resource and load a request.
	    mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		_teamsListView = (ListView) findViewById(R.id.TeamsListView);
		TextView removeAteamTextView  = (TextView) findViewById(R.id.selectRemoveTeam);

		removeAteamTextView.setText(getResources().getString(R.string.remove_team));
		removeAteamTextView.setTextSize(31);
		removeAteamTextView.setTextColor(Color.BLACK);
		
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
		// Both the add and remove actions are always disabled while this screen is showing.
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
	 * Reads the saved teams from the default preferences. Returns null when nothing is saved or
	 * the JSON cannot be parsed, and a null result makes onPostExecute show the error dialog and
	 * close this screen.
	 */
	protected List<Teams> getTeams(){
		List<Teams> teamList = null;
		try{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			Gson gson = new Gson(); 
			String json = sharedPrefs.getString(mySavedTeamsPref, null); 
			
			if (json != null) {
				// Created only once a stored value exists, so a missing key yields null rather
				// than an empty list.
				teamList = new ArrayList<Teams>();
				
				Type type = new TypeToken<ArrayList<Teams>>(){}.getType(); 
				ArrayList<Teams> arrayListSavedTeams = gson.fromJson(json, type); 
				for (int i = 0; i < arrayListSavedTeams.size(); i++){
					
						teamList.add(arrayListSavedTeams.get(i));

				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return teamList;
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
    		holder.Name.setText(RemoveActivity.TeamsLists.get(position).Name);
    		// The stored color has no leading '#', so "FF0000" becomes "#FF0000". Color.parseColor
    		// throws IllegalArgumentException on a value it cannot parse.
    		holder.Name.setTextColor(Color.parseColor("#"+RemoveActivity.TeamsLists.get(position).Color));
    		holder.Name.setTextSize(21);
    		
    		return convertView;
    	}

    	static class ViewHolder {
    		TextView Name;
    	}

    }
	
	
	/**
	 * Runs getTeams on a background thread while a progress dialog is shown.
	 */
	public class getTeamsTask extends AsyncTask<Void, Void, List<Teams>> {
		private final ProgressDialog dialog = new ProgressDialog(
		RemoveActivity.this);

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
	        // Dismissed before either branch so the dialog never stays up over the list or the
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

	        	
	        	// The adapter is set only after TeamsLists is filled, so getCount sees the final
	        	// size.
	        	_teamsListView.setAdapter(new EfficientAdapter(
						getApplicationContext()));
	        	_teamsListView.setTextFilterEnabled(true);
	        	_teamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(final AdapterView<?> parent, final View view, final int position,  final long id) {
	    				
	    				int newPosition = position - _teamsListView.getHeaderViewsCount(); /// Skip any header rows so the clicked row maps to the correct team
	    				// Taps on header rows give a negative index and are ignored.
	    				if (newPosition >= 0){
	    					
	    		      		
	    		    		Teams selectedTeams = TeamsLists.get(newPosition);    		    		
	    		    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RemoveActivity.this);
	    		    		Gson gson = new Gson(); 
	    		    		// Re-reads the stored JSON rather than using TeamsLists, so the write
	    		    		// starts from the current preference value.
	    		    		String json = sharedPrefs.getString(mySavedTeamsPref, null); 
	    		            SharedPreferences.Editor editor = sharedPrefs.edit();
	    		            Gson gsonToSave = new Gson();
	    		            
	    		            if (json != null) {
	    		            	Type type = new TypeToken<ArrayList<Teams>>(){}.getType(); 
	    		            	ArrayList<Teams> arrayListTeams = gson.fromJson(json, type); 
	    		            	for (int i=0; i<arrayListTeams.size(); i++){
	    			            	// Matches by ID, because the list is a freshly deserialized
	    			            	// copy and holds different object instances.
	    			            	if (arrayListTeams.get(i).ID.equals(selectedTeams.ID)){
	    			            		arrayListTeams.remove(i);
	    			            	}
	    			            }
	    		            	// An emptied list is stored as null instead of "[]". Passing null
	    		            	// to putString removes the key, so readers that check for null see
	    		            	// no saved teams.
	    		            	if (!arrayListTeams.isEmpty()){    		            		
	    		            		
	    		            		
	    		            		editor.putString(mySavedTeamsPref, gsonToSave.toJson(arrayListTeams));
	    		            		editor.commit(); 
	    		            	}
	    		            	else{
	    		            		editor.putString(mySavedTeamsPref, null);
	    		            		editor.commit();  
	    		            	}
	    		            }

	    		            // Record that a team has just been saved or removed
	    		            editor.putString(myJustSavedorRemovedTeamPref, "yes");
	    		            editor.commit();
	    		            // Now go back to the main activity
	    		            Intent goToMainActivity = new Intent(RemoveActivity.this, MainActivity.class);
	    					goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    					startActivity(goToMainActivity);
	    					// finish() takes this screen off the back stack, so Back does not
	    					// return to the removal list.
	    					finish();
	    				}
	    					
	    			}
	    		});
	    	        
	        } else {
	            // Shown whenever items is null, which on this screen means no saved teams or
	            // unreadable JSON. Pressing OK closes this activity.
	            String alertMessage = "Unable to connect. There could be an issue with the website or your internet connection. This app requires an internet connection to function. App will now be shutdown. Please try again later.";

	     		AlertDialog.Builder builder = new AlertDialog.Builder(RemoveActivity.this);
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the About item is handled here. Its OK button just dismisses the dialog.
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

}
