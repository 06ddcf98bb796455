/*
 * Selects the profiles a profile command works on, from arguments of the forms p, p name, p name1
 * name2, or p register comparator value. parseArguments tokenizes with quotes and comparator
 * characters split out. parseSelection then sorts the tokens into _profile1, _comparator and
 * _profile2 and validates them, and selectProfiles builds the matching map from the data's whole
 * profile set. The result goes into _usedProfiles, which is cleared on each parse and stays empty
 * when validation fails.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.maspro.parser.Command;

/**
 * Profile selection command
 * Format : p [{begin_profile} [{end_profile}]] or p {register} {comparator} {value}
 * p command without arguments concerns all profiles
 *   
 */
public abstract class ProfileCommand extends Command {
	protected String _comparator ="";
	protected String _profile1;
	protected String _profile2;
	private ArrayList _usedProfiles = null;
	
	public boolean parseArguments(String args){
		String quotedelims = "\"'";
		String specialdelims = "<>#=";
		_quotedTokenizer = new QuotedTokenizer(args, quotedelims, specialdelims);
		if (!super.parseArguments(args))
			return false;
		return parseSelection();
	}
	
	
	/**
	 * "3 >= 10" gives _profile1 "3", _comparator ">=" and _profile2 "10"; "A C" gives a name range
	 * with no comparator. For "A B C", count reaches 3 with no comparator, and the error names
	 * "B"; tokens beyond the third are ignored.
	 */
	protected boolean parseSelection() {
		String specialdelims = "<>#=";
		String arg2 = "";
		_profile1="";
		_profile2="";
		_comparator="";
		int count = 0;
		for (String arg : (ArrayList<String>) _arguments) {
			if (count == 0){
				_profile1 = arg;
				count++;
				continue;
			}
			// Comparator tokens accumulate within one parse, so "<=" arriving as two tokens forms
			// one comparator.
			if (count == 1 && specialdelims.indexOf(arg) >= 0 ){
				_comparator+=arg;
				continue;
			}
			if (count == 1){
				arg2 = arg;
				_profile2 = arg;
				count++;
				continue;
			}
			if (count == 2){
				_profile2 = arg;
				count++;
				continue;
			}
		}
		boolean status = true;
		if (_usedProfiles == null)
			_usedProfiles = new ArrayList();
		else 
			_usedProfiles.clear();
		if (count == 3 && _comparator.equals("")){
			handleError("Error : Invalid comparator " + arg2 );
			status = false;
		}
		
		// Ordering comparators need an integer register number and a numeric value, while = and #
		// accept any value text, since selectProfiles then falls back to text equality.
		if (!_profile1.equals("") && !_profile2.equals("") && !_comparator.equals("")){
			if (_comparator.equals("<") || _comparator.equals(">") || _comparator.equals("<=") || _comparator.equals(">=")){
				try{
					Integer.parseInt(_profile1);
				}catch (Exception ex){
					handleError("Error : Invalid register number " + _profile1);
					status = false;
				}
				try{
					Double.parseDouble(_profile2);
				}catch (Exception ex){
					handleError("Error : Invalid profile value (only numerical values are allowed) " + _profile2);
					status = false;
				}
			}else if (_comparator.equals("=") || _comparator.equals("#")){
				try{
					Integer.parseInt(_profile1);
				}catch (Exception ex){
					handleError("Error : Invalid register number "+ _profile1);
					status = false;
				}
			}else {
				handleError("Error : Invalid comparator " + _comparator );
				status = false;
			}
		}
		if (status){
			Collection profilsSelected = selectProfiles(_profile1, _profile2, _comparator).values();
			_usedProfiles.addAll(profilsSelected);
		}
		return status;
	}
	
	/**
	 * Linear scan that returns the first profile with this name, or null.
	 */
	protected Profil getProfil(Collection<Profil> profiles, String profileName) {
		Profil profil = null;
		for (Profil p: profiles) {
			if (profileName.equals(p.getName())) {
				profil = p;
				break;
			}
		}
		return profil;
	}
	
	/**
	 * Same scan by profile id; null when no profile matches.
	 */
	protected Profil getProfil(Collection<Profil> profiles, int id) {
		Profil profil = null;
		for (Profil p: profiles) {
			if (p.getIdent_profile() == id) {
				profil = p;
				break;
			}
		}
		return profil;
	}
	
	/**
	 * Returns profiles keyed by id: all of them when t1 and t2 are empty, the named one for t1
	 * alone, a name range when there is no comparator, and otherwise a filter on the values of
	 * register t1.
	 */
	protected HashMap<Integer, Profil> selectProfiles(String t1, String t2,
			String comparator) {
		HashMap<Integer, Profil> concernedSet = new HashMap<Integer, Profil>();
		
		Map<Integer, Profil> wholeProfiles =
			_data.getWholeProfiles();
		
		Collection<Profil> profils = wholeProfiles.values();

		// 1 profile selected
		if (t2.equals("")) {
			if (t1.equals("")) {
				// all profiles selected
				concernedSet = new HashMap(wholeProfiles);
			} else {
				Profil p1 = getProfil(profils, t1);
				if (p1 != null) {
					concernedSet.put(p1.getIdent_profile(), p1);
				}
			}
		} 
		// case some profiles
		else {
			if (comparator.equals("")) {
				Profil p1 = getProfil(profils, t1);
				Profil p2 = getProfil(profils, t2);
	
				// Walks the whole-profile map in its key iteration order from the profile named t1
				// through the one named t2, so the order A, B, C, D with "B D" gives B, C, D. If
				// t2 comes before t1, the walk runs to the end; an unknown name gives an empty
				// set.
				if (p1 != null && p2 != null) {
					Iterator<Integer> itt = wholeProfiles.keySet().iterator();
					boolean overt1 = false;
					boolean undert2 = true;
	
					int key = 0;
					while (itt.hasNext()) {
						key = itt.next();
						Profil curProfil = wholeProfiles.get(key);
						if (curProfil == null) 
							continue;

						if (!overt1
								&& p1.getName().equals(
										curProfil.getName()))
							overt1 = true;
	
						if (overt1 && undert2) {
							concernedSet.put(key, curProfil);
							if (p2.getName().equals(
									curProfil.getName())) {
								undert2 = false;
								break;
							}
						}
					}	
				}	
			} else { 
				boolean isNum = true;//true - numeric comparative
				// A two-character comparator such as ">=" or "<=" also accepts equal values.
				boolean isClosedComp = comparator.length() > 1;
				char cmpAsChar = comparator.charAt(0);
				double t2AsNum = 0D;
				// For = and #, a non-numeric value switches to exact text comparison; ordering
				// comparators rely on the numeric check in parseSelection.
				switch(cmpAsChar) {
					case '=':
					case '#':
						try {
							t2AsNum = Double.parseDouble(t2);
						} catch (Exception ex) {
							isNum = false; //text comparative
						}
						break;
					default:
						t2AsNum = Double.parseDouble(t2);
						break;
				}
	
				// t1 = number of Register, t2 = value
				Register register
					= _data.getRegister("R"+t1);
				if (register == null)
					return concernedSet;

				List values = _data.loadRegisterValues(register);
				HashSet hs = new HashSet();
				double valAsNum = 0D;
				String val = "";
				boolean reverseSel = cmpAsChar == '#';
				
				if (values != null) {
					for (Object element : values) {
		                GValue value
		                	= (GValue)element;
						Profil profil = getProfil(profils, value.getIdent_profile());
						val = value.getValue();
						// In a numeric comparison, register values that are not numbers are
						// skipped and never match.
						if (isNum) {
							try {
								valAsNum = Double.parseDouble(val);
							} catch (Exception numf) {
								continue;
							}
							
							switch(cmpAsChar) {
								case '=':
								case '#':
									if (t2AsNum == valAsNum) {
										hs.add(profil);
									}
									break;
								case '>':
									if (valAsNum > t2AsNum)
										hs.add(profil);
									if (isClosedComp)
										if (valAsNum == t2AsNum)
											hs.add(profil);
									break;
								case '<':
									if (valAsNum < t2AsNum)
										hs.add(profil);
									if (isClosedComp)
										if (valAsNum == t2AsNum)
											hs.add(profil);
									break;
								default:
									break;
							}
						} else { 
							if (t2.equals(val))
								hs.add(profil);
						}
					}
				}
				// Matches are applied to a copy of all profiles: # keeps every profile not
				// matched, including those with no value in the register, while the other
				// comparators keep only matched ones. So "5 # 0" keeps the profiles whose R5 is
				// not 0 or is unset.
				concernedSet.putAll(wholeProfiles);
				if (reverseSel)
					concernedSet.values().removeAll(hs);
				else 
					concernedSet.values().retainAll(hs);
			}
		}
		return concernedSet;
	}
	
	/**
	 * Returns the field itself, which parseSelection clears and refills on each parse; it is null
	 * before the first parse.
	 */
	public ArrayList getUsedProfiles(){
		return _usedProfiles;
	}
}
