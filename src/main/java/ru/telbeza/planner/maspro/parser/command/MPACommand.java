package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Profil;

/**
 * MPA Composition with the current selection of an additional subset of profiles. 
 * 
 * Union between a list and the current profil list
 * 
 */
public class MPACommand extends ProfileCommand {

	@Override
	public boolean execute()
	{
    	HashMap<Integer, Profil> concernedSet = this.selectProfiles(_profile1, _profile2, _comparator);
    	Map<Integer, Profil> profiles = _data.getCurrentProfiles();
    	// Adds to the selection in place; entries with the same key are replaced by the new
    	// profile.
    	profiles.putAll(concernedSet);
		return true;
    }
}
