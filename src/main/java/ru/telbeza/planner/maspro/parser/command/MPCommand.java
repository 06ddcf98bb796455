package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Profil;

/**
 * Select a set of profiles, added to the current selection.
 * 
 * Union between a list and the current profil list
 * 
 */
public class MPCommand extends ProfileCommand {

	@Override
	public boolean execute()
	{
    	HashMap<Integer, Profil> concernedSet = this.selectProfiles(_profile1, _profile2, _comparator);
    	Map<Integer, Profil> profiles = _data.getCurrentProfiles();
    	// Same union as MPA: existing entries stay and matching keys are overwritten.
    	profiles.putAll(concernedSet);
		return true;
    }
}
