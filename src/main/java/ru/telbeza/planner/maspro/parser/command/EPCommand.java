package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Profil;

/**
 * Remove a subset of profiles from the current selection.
 * 
 * Difference between the current profil list and a list
 * 
 */
public class EPCommand extends ProfileCommand {


	@Override
	public boolean execute()
    {
    	HashMap concernedSet = this.selectProfiles(_profile1, _profile2, _comparator);
    	Map<Integer, Profil> currentProfiles = _data.getCurrentProfiles();
    	// Removing through the key set changes the shared current selection in place; profiles
    	// that are not selected are ignored.
    	currentProfiles.keySet().removeAll(concernedSet.keySet());
  		return true;
    }
}
