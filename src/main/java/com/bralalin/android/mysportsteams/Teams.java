/*
 * Holds one team as public strings, filled from API JSON fields and saved as Gson lists in
 * preferences.
 */
package com.bralalin.android.mysportsteams;

import java.io.Serializable;

public class Teams implements Serializable{
	
	public String ID;
	public String Name;
	public String LeagueID;
	public String HomeSiteUrl;
	/**
	 * Hex colour without the leading '#', which the list adapters prepend before parsing.
	 */
	public String Color;
	private static final long serialVersionUID = -3L;
	 
}
