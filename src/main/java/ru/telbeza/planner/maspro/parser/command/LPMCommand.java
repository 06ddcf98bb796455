/*
 * Prints the current selection, the map that MP, EP, IP and MPA change, to standard output as a
 * running count and name, and returns true.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.Iterator;
import java.util.Map;

import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.maspro.parser.Command;

/**
 * List the currently selected profiles (index, name).
 */
public class LPMCommand extends Command{

	@Override
	public boolean execute()
    {
		Map<Integer, Profil> profiles= _data.getCurrentProfiles();
		Iterator<Integer> iter = profiles.keySet().iterator();
		Profil p;
		int cptr=0;
		while(iter.hasNext()){
			p = profiles.get(iter.next());
			if(p != null){
				// Null entries are skipped without using up a count, so numbering starts at 1 with
				// no gaps.
				System.out.println(++cptr +" <-> "+ p.getName());
			}
		}
		return true;
    }	
}
