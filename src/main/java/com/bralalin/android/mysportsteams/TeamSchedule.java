/*
 * Holds one scheduled game for a team as public string fields, with flags such as IsHomeGame and
 * IsActive kept as text, and can be passed around as a Serializable object.
 */
package com.bralalin.android.mysportsteams;

import java.io.Serializable;

public class TeamSchedule implements Serializable{
	
	public String ID;
	public String TeamID;
	public String TeamName;
	public String TeamColor;
	public String LeagueID;
	public String Date;
	public String DayOfWeek;
	public String Time;
	public String OpponentTeam;
	public String IsHomeGame;
	public String BroadcastInfo;
	public String Result;
	public String IsActive;
	public String IsRegularSeason;
	public String IsPreSeason;
	private static final long serialVersionUID = -4L;
	 
}
