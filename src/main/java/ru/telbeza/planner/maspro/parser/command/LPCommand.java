/*
 * Prints each profile of the whole profile set to standard output as a running count and its name,
 * and returns true.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.Iterator;
import java.util.Map;

import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.maspro.parser.Command;

/**
 * List all the profiles (index, name).
 */
public class LPCommand extends Command{

	@Override
	public boolean execute()
    {
		Map<Integer, Profil> profiles= _data.getWholeProfiles();
		Iterator<Integer> iter = profiles.keySet().iterator();
		Profil p;
		int cptr=0;
		while(iter.hasNext()){
			p = profiles.get(iter.next());
			if(p != null){
				// The count rises only for non-null profiles, so it starts at 1 with no gaps and
				// is not the map key.
				System.out.println(++cptr +" <-> "+ p.getName());
			}
		}
		return true;
    }	
}
