package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Profil;

/**
 * 
 * Same as MP except that profiles already selected are removed from the selection
 * instead of being added again.
 * 
 * Symmetric difference between a list and the current profil list.
 * 
 */
public class IPCommand extends ProfileCommand {


	@Override
	public boolean execute()
	{
		HashMap<Integer, Profil> concernedSet = this.selectProfiles(_profile1, _profile2, _comparator);
    	Map<Integer, Profil> currentProfiles = _data.getCurrentProfiles();
    	// Union minus intersection: with current {1,2} and selected {2,3}, the result is {1,3}.
    	HashMap<Integer, Profil> AUB = new HashMap<Integer, Profil>();
    	AUB.putAll(currentProfiles);
    	AUB.putAll(concernedSet);
    	// After this, concernedSet holds only the intersection; the step must come after the union
    	// is built.
    	concernedSet.keySet().retainAll(currentProfiles.keySet());
    	AUB.keySet().removeAll(concernedSet.keySet());
    	// Refilled in place rather than replaced, so other holders of the map see the new
    	// selection.
    	currentProfiles.clear();
    	currentProfiles.putAll(AUB);
		return true;
    }

}
