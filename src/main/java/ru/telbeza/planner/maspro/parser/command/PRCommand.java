/*
 * Prints a line "name <-> value" to standard output for each current profile that has a value in
 * the register numbered _registerNumber. Register values are first indexed by profile id, so each
 * profile needs one lookup. A missing register prints nothing, and any exception is swallowed, so
 * the command always returns true.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * prints register values 
 * R{registerNumber} 
 */
public class PRCommand extends RegisterCommand {
	
	public boolean execute() {
		try {
			Register register = 
				_data.getRegister("R" + _registerNumber);
			if (register == null)
				return true;
			List values = _data.loadRegisterValues(register);
			if (values != null && !values.isEmpty()) {
				Iterator i = values.iterator();
				HashMap m = new HashMap();
				while (i.hasNext()){
					GValue value = (GValue)i.next();
					m.put(""+value.getIdent_profile(),value);
				}
				Map<Integer, Profil> pMap = _data.getCurrentProfiles();
				Iterator<Map.Entry<Integer, Profil>> z = pMap.entrySet().iterator();
				while (z.hasNext()) {
					Profil profile = (z.next()).getValue();
					int cle = profile.getIdent_profile();
					if (m.containsKey(""+cle)){
						GValue value = (GValue)m.get(""+cle);
						System.out.println(profile.getName() + " <-> "+value.getValue());
					}
				}
			}
		} catch (Exception x) {
		}
		return true;
	}
}
