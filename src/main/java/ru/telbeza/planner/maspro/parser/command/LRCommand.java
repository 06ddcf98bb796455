/*
 * Prints the registers to standard output sorted by their number, as name and description. It
 * first collects the numbers from the names, sorts them, then rebuilds each name and prints every
 * register that matches it.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.planner.data.Register;

/**
 * List all the registers on the standard output.
 * LR ==> R1 <-> Commentaire 1
 * 	      R2 <-> Commentaire 2
 * 	      ...
 */
public class LRCommand extends RegisterCommand {

	@Override
	public boolean execute(){
		List registers = _data.loadRegisters();
		List numbernames = new ArrayList();
		Iterator iter = registers.iterator(); 
		while(iter.hasNext()){
			Register r = (Register)iter.next();
			if (r != null){
				// The first character is dropped whatever it is, e.g. "R12" gives 12; a remainder
				// that is not an integer throws NumberFormatException.
				String str = r.getName().substring(1);
				Integer nbr = new Integer(str);
				numbernames.add(nbr);
			}			
		}
		
		// A numeric sort puts R2 before R10, which a sort on the name strings would not.
		Collections.sort(numbernames);
		for(int i=0; i<numbernames.size(); i++){
			Integer nbr = (Integer)numbernames.get(i);
			String name = "R" + nbr;
			// The whole list is scanned again for each number, so the work grows with the square
			// of the register count.
			iter = registers.iterator(); 
			while(iter.hasNext()){
				Register r = (Register)iter.next();
				if ((r != null) && (name.equals(r.getName()))){
					System.out.println( r.getName() + " <-> " + r.getDescription());
				}
			}
		}

		return true;
	}
}
