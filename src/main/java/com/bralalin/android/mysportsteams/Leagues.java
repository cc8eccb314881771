/*
 * Plain Serializable holder that getLeagues fills from each JSON object's ID and Name.
 */
package com.bralalin.android.mysportsteams;

import java.io.Serializable;

/**
 * League record, handed to TeamsActivity as the "league" extra.
 */
public class Leagues implements Serializable{
	
	public String ID;
	public String Name;
	private static final long serialVersionUID = -2L;
	 
}
