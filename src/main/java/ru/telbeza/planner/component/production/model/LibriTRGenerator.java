package ru.telbeza.planner.component.production.model;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;

public class LibriTRGenerator {
	private static final Logger LOGGER = Logger.getLogger(LibriTRGenerator.class);

	public static final String LEVEL_ALTAIR = "altairm";

	public static final String LEVEL_5000 = "5000";

	private GDContext _ctx;

	private String modelName;

	private int type;

	private String libriName;

	private String FNumber;

	private boolean staged;

	private String process;

	private String typeTapes;

	private Vector<String> selectedWords;

	private String otherParams;

	private Component fr = null;

	private TapesModel _model;

	private AsproTable _tapes;

	private Vector<Profil> tapesRange = null;

	private String lastlibTR;

	private String level;

	/**
	 * tableau d'equivalences entre le numero de mot en 1er registre geovector
	 * donne et son equivalent en nom de mot en 2eme registre
	 */
	private HashMap<String, String> wordGeovEquival;

	/**
	 * @return the lastlibTR
	 */
	public String getLastlibTR() {
		return lastlibTR;
	}

	/**
	 * @param lastlibTR the lastlibTR to set
	 */
	public void setLastlibTR(String lastlibTR) {
		this.lastlibTR = lastlibTR;
	}

	/**
	 * @return the tapesRange
	 */
	public Vector<Profil> getTapesRange() {
		return tapesRange;
	}

	/**
	 * @param tapesRange the tapesRange to set
	 */
	public void setTapesRange(Vector<Profil> tapesRange) {
		this.tapesRange = tapesRange;
	}

	public LibriTRGenerator(GDContext ctx, AsproTable tapes, TapesModel model, String modelName, int type,
			String level, String Fextension, String FNumber, boolean staged, String process, String typeTapes,
			Vector<String> selectedWords, String otherParams, Component fr) {
		this._ctx = ctx;
		this._model = model;
		this._tapes = tapes;
		this.modelName = modelName;
		this.type = type;
		this.libriName = Fextension;
		this.FNumber = FNumber;
		this.staged = staged;
		this.process = process;
		this.typeTapes = typeTapes;
		this.selectedWords = selectedWords;
		this.otherParams = otherParams;
		this.level = level;
		this.fr = fr;
		createGeovEquival();
		createLibriTR();
	}

	/**
	 * creer le tableau d'equivalences entre le numero de mot en 1er registre
	 * geovector donne et son equivalent en nom de mot en 2eme registre
	 */
	public void createGeovEquival() {
		wordGeovEquival = new HashMap<>();
		wordGeovEquival.put("2", "SP_NB");
		wordGeovEquival.put("4", "CRL_NB");
		wordGeovEquival.put("11", "TR_VALIDITY");
		wordGeovEquival.put("17", "ACQ_CHN");
		wordGeovEquival.put("19", "INL_NB");
		wordGeovEquival.put("18", "RCV_NB");
		wordGeovEquival.put("20", "OFF_NB");
		wordGeovEquival.put("43", "CMP_X");
		wordGeovEquival.put("44", "CMP_Y");
		wordGeovEquival.put("56", "SP_ABSCIS");
		wordGeovEquival.put("57", "SP_ORDINAT");
	}

	/**
	 * create the libri file
	 */
	public void createLibriTR() {
		Vector<String> parameters = null;
		// type==0 INPTR
		if (type == 0) {
			parameters = createParametersINPTR();
		} else {
			parameters = createParametersINMRG();
		}
		if (parameters == null || parameters.size() == 0) {
			JOptionPane.showMessageDialog(fr, "Cannot find the tapes for these limits for libri: " + libriName,
					"Warning Message", JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			// create or find the directory to put the new libri file
			Node process = _model.getProcessManager().getProcessNode();
			String pathLibri = null;
			try {
				pathLibri = _ctx.getPathManager().getLibriPath(process);
			} catch (GVTProjectException e) {
				JOptionPane.showMessageDialog(fr, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			File pathLibriFile = new File(pathLibri);
			if (!pathLibriFile.exists()) {
				JOptionPane.showMessageDialog(fr, "Directory LIBRI not found for this project", "Error Message",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (!_ctx.isDirectoryMatching()) {
				pathLibri = pathLibri + System.getProperty("file.separator") + modelName;
			}
			File dir = new File(pathLibri);
			boolean ok = false;
			if (!dir.exists()) {
				ok = dir.mkdirs();
				if (!ok) {
					JOptionPane.showMessageDialog(fr, "Cannot create the directory " + pathLibri, "Error Message",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			pathLibri = pathLibri + System.getProperty("file.separator") + libriName;
			BufferedWriter libriBuff = null;
			try {
				FileWriter libri = new FileWriter(pathLibri);
				libriBuff = new BufferedWriter(libri);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(fr, "Cannot create the Libri file", "Error Message",
						JOptionPane.ERROR_MESSAGE);
				LOGGER.error("create Libri TR", e);
				return;
			}
			try {
				for (int i = 0; i < parameters.size(); i++) {
					String line = parameters.elementAt(i);
					libriBuff.write(line);
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(fr, "Cannot write to the Libri file", "Error Message",
						JOptionPane.ERROR_MESSAGE);
				LOGGER.error("create Libri TR", e);
			} finally {
				try {
					libriBuff.close();
				} catch (Exception e) {
					LOGGER.error("Connot close the file " + pathLibri, e);
				}
			}
		}
	}

	/**
	 * creer l'ensemble de parametres pour le fichier libri contenant les mots
	 * selectes pour les bandes, les limites des mots, et la liste des bandes
	 * correspondantes
	 */
	public Vector<String> createParameters(String level) {
		Vector<Profil> tapes = new Vector<>();
		StringBuffer words = new StringBuffer();
		String sep = "TO";
		if (level.equals(LEVEL_5000)) {
			sep = "-";
		}
		// selected words in the right form
		for (int i = 0; i < selectedWords.size(); i = i + 5) {
			String selectMot = selectedWords.elementAt(i);
			String min = selectedWords.elementAt(i + 1);
			String max = selectedWords.elementAt(i + 2);
			String WordSelect = selectedWords.elementAt(i + 3);
			String inc = selectedWords.elementAt(i + 4);
			// A label like "12 SHOT" keeps only the text after the first space, so the word name
			// or number is what reaches the libri line.
			int index = selectMot.indexOf(" ", 0);
			if (index != -1) {
				selectMot = selectMot.substring(index + 1, selectMot.length());
			}
			// parameter is R3num line
			List<Profil> selectedTapes = null;
			int limitMin = -1;
			int limitMax = -1;
			try {
				limitMin = Integer.parseInt(min);
				limitMax = Integer.parseInt(max);
			} catch (Exception e) {
				// A bad limit only aborts when the selector is exactly "flag" (lower case); every
				// other kind keeps -1 for the unparsed limit, and the "Flag" branch below compares
				// with an upper-case F.
				if (!WordSelect.equals("lineNumber") && WordSelect.equals("flag")) {
					LOGGER.error(" not good format for limit of tapes", e);
					return null;
				}
			}
			if (WordSelect.equals("lineNumber")) {

				// Line numbers are passed as the raw strings, max before min, so they need not
				// parse as integers.
				selectedTapes = _model.getSelectedTapesForLines(_tapes, process, max, min, "R3");
				if (selectedTapes == null) {
					JOptionPane.showMessageDialog(fr, "Oracle error : look format data tapes", "Error Message",
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
				if (selectedTapes.size() == 0) {
					return null;
				}
				// The first constraint seeds the tape set; each later constraint narrows it to the
				// tapes found by both.
				if (tapes.size() == 0) {
					tapes.addAll(selectedTapes);
				} else {
					tapes = getIntersectTapes(tapes, selectedTapes);
				}
			} else
			// word is in R7 R8 and R9
			if (WordSelect.equals("wordA")) {
				boolean status = update(words, tapes, selectMot, sep, inc, limitMax, limitMin, "R7", "R8", "R9");
				if (!status) {
					return null;
				}
			} else
			// word is in R10 R11 and R12
			if (WordSelect.equals("wordB")) {
				boolean status = update(words, tapes, selectMot, sep, inc, limitMax, limitMin, "R10", "R11", "R12");
				if (!status) {
					return null;
				}
			} else
			// word is in R13 R14 and R15
			if (WordSelect.equals("wordC")) {
				boolean status = update(words, tapes, selectMot, sep, inc, limitMax, limitMin, "R13", "R14", "R15");
				if (!status) {
					return null;
				}
			} else
			// word is in R16 R17 and R18
			if (WordSelect.equals("wordD")) {
				boolean status = update(words, tapes, selectMot, sep, inc, limitMax, limitMin, "R16", "R17", "R18");
				if (!status) {
					return null;
				}
			} else
			// parameter is the flag
			if (WordSelect.equals("Flag")) {
				selectedTapes = _model.getSelectedTapes(_tapes, process, limitMax, limitMin, "R20");
				if (selectedTapes == null) {
					JOptionPane.showMessageDialog(fr, "Oracle error : look format data tapes", "Error Message",
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
				if (selectedTapes.size() == 0) {
					return null;
				}
				if (tapes.size() == 0) {
					tapes.addAll(selectedTapes);
				} else {
					tapes = getIntersectTapes(tapes, selectedTapes);
				}
			}
			// A constraint that finds no tape has returned above, so an empty set here is an empty
			// intersection: no tape meets all the constraints, and the next one must not seed it anew.
			if (tapes.size() == 0) {
				break;
			}
		}
		// enleve le AND a la fin si need
		if (words.toString().endsWith(",AND,")) {
			words.setLength(words.length() - 5);
		}
		// Only the altairm level opens its clause with "SELECT=(", so only that level gets the
		// closing parenthesis, when a word opened the clause.
		if (level.equals(LEVEL_ALTAIR) && words.length() > 0) {
			words.append(")");
		}
		if (!otherParams.equals("")) {
			if (words.length() == 0) {
				words.append(otherParams);
			} else {
				words.append("," + otherParams);
			}
		}
		// The text is wrapped before checking for tapes, so an empty tape set yields an empty
		// vector while a null return means a selection failed; both callers treat the two alike.
		Vector<String> param = writeLibriParameters(words);
		if (tapes.size() == 0) {
			return new Vector<>();
		}
		// The INPTR and INMRG builders read the tape set back through getTapesRange right after
		// this call.
		setTapesRange(tapes);
		return param;

	}

	/**
	 * Create a vector of string who will be the libri file with option INPTR
	 */
	private Vector<String> createParametersINPTR() {
		Vector<String> params = new Vector<>();
		// Each tape range line is followed by a full copy of the selection lines and a blank line,
		// so the libri repeats the selection for every range.
		Vector<String> param = createParameters(level);
		if (param == null) {
			return params;
		}
		Vector<Profil> tapes = this.getTapesRange();
		Vector<String> tapesR = getRangeTapesForINPTR(tapes, typeTapes);
		if (tapesR.size() == 0) {
			return new Vector<>();
		}
		for (int j = 0; j < tapesR.size(); j++) {
			String range = tapesR.elementAt(j);
			range = range + "," + FNumber;
			if (staged) {
				// Range lines are indented by 29 spaces, selection lines by 31 in
				// writeLibriParameters; the column layout of the libri depends on this.
				range = "                             " + range + ",STG,\n";
			} else {
				range = "                             " + range + ",\n";
			}
			params.add(range);
			params.addAll(param);
			params.add("\n");
		}
		return params;
	}
	
	/**
	 * Create a vector of string who will be the libri file with option INMRG
	 * R3 grouping : one MRG per R3
	 */
	public Vector<String> createParametersINMRG() {
		Vector<String> params = new Vector<>();
		Vector<String> param = createParameters(level);
		if (param == null) {
			return params;
		}
		// calcul du numero du libri tr
		lastlibTR = "01";

		Vector<Profil> tapes = this.getTapesRange();
		Hashtable<String, Vector<String>> tapesINMRG = getRangeTapesForINMRG(tapes, typeTapes);
		if (tapesINMRG.size() == 0) {
			return new Vector<>();
		}
		
		Set<String> keys = tapesINMRG.keySet();
		ArrayList<String> keyList = new ArrayList<>(keys);
		// Groups are numbered in sorted R3 key order, so LIBRI TR numbers stay stable from run to
		// run; a string sort puts "10" before "9".
		Collections.sort(keyList);
		for (int i = 0; i < keyList.size(); i++) {
			String key = keyList.get(i);
			String stnum = (new Integer(i + 1)).toString();
			// Numbers below 10 are zero-padded to two digits: i = 0 gives "01", i = 9 gives "10".
			if (i < 9) {
				stnum = "0" + stnum;
			}
			lastlibTR = stnum;
			// creation du numero comme item librious
			params.add("**  PROFILE    " + key + "\n");
			params.add("* LIBRI TR " + stnum + "\n");
			Vector<String> tapesR = tapesINMRG.get(key);
			for (int j = 0; j < tapesR.size(); j++) {
				String range = tapesR.elementAt(j);
				range = range + "," + FNumber;
				if (staged) {
					range = "                             " + range + ",STG,\n";
				} else {
					range = "                             " + range + ",\n";
				}
				params.add(range);
				params.addAll(param);
				params.add("\n");
			}
		}
		// if 01-01 ecrit seulement 01
		if (lastlibTR.equals("01") == false) {
			lastlibTR = "LTR" + "01" + "-" + "LTR" + lastlibTR;
		}
		return params;
	}

	/**
	 * get all the elements of Profile to put the ranges for the option INPTR
	 * 
	 * @param VSNTapes
	 *            , vector of profils
	 * @return the vector of ranges
	 */
	public Vector<String> getRangeTapesForINPTR(Vector<Profil> VSNTapes, String typeTapes) {
		Vector<String> VSNRange = new Vector<>();
		Vector<String> VSNNames = new Vector<>();

		try {
			for (int i = 0; i < VSNTapes.size(); i++) {
				VSNNames.add(VSNTapes.elementAt(i).getName());
			}
			// Names are sorted as strings, so consecutive numbers are only adjacent when they
			// share a prefix and width.
			Collections.sort(VSNNames);
			String first = VSNNames.elementAt(0);
			String last = VSNNames.elementAt(0);
			int firstNum = -1;
			int in = 1;
			String prefix = "";
			try {
				// When the name is not all digits, the shortest leading part after which the rest
				// parses as an integer becomes the PREFIX; e.g. "AB0123" gives prefix "AB" and
				// number 123, and leading zeros are lost.
				firstNum = Integer.parseInt(first);
			} catch (Exception e) {
				boolean found = true;
				int len = first.length();
				while (found) {
					try {
						firstNum = Integer.parseInt(first.substring(in));
						prefix = first.substring(0, in);
						first = String.valueOf(firstNum);
						last = first;
						found = false;
					} catch (Exception ex) {
						in++;
						// A name with no numeric tail yields no ranges at all.
						if (in > len) {
							return new Vector<>();
						}
					}
				}
			}

			int index = 1;
			if (VSNTapes.size() == 1) {
				String range = "(" + typeTapes + first + "-" + typeTapes + last + ")";
				if (!prefix.equals("")) {
					range = "PREFIX=" + prefix + ", " + range;
				}
				VSNRange.add(range);
				return VSNRange;
			}
			// Adjacent sorted names extend the current run while numbers differ by exactly one;
			// any gap closes the run. E.g. 5,6,7,10 gives (5-7) and (10-10).
			for (int i = 0; i < VSNNames.size() - 1; i++) {
				String VSN = VSNNames.elementAt(i);
				String VSNnext = VSNNames.elementAt(i + 1);
				int VSNNumber = -1;
				int VSNNumbernext = -1;

				try {
					VSNNumber = Integer.parseInt(VSN);
					VSNNumbernext = Integer.parseInt(VSNnext);
				} catch (Exception e) {
					boolean found = true;
					// Only a failed parse moves the offset on; for a pair whose tails never both
					// parse, substring fails past the end of a name, which the outer catch turns
					// into an empty result.
					while (found) {
						try {
							VSNNumber = Integer.parseInt(VSN.substring(index));
							VSNNumbernext = Integer.parseInt(VSNnext.substring(index));
							prefix = VSN.substring(0, index);
							VSN = String.valueOf(VSNNumber);
							VSNnext = String.valueOf(VSNNumbernext);
							found = false;
						} catch (NumberFormatException ex) {
							index++;
						}
					}
				}

				if (VSNNumbernext - VSNNumber == 1) {
					last = VSNnext;
					// On the last pair the still-open run is flushed, since no later pair would
					// close it.
					if (i == VSNTapes.size() - 2) {
						String range = "(" + typeTapes + first + "-" + typeTapes + VSNnext + ")";
						if (!prefix.equals("")) {
							range = "PREFIX=" + prefix + ", " + range;
						}
						VSNRange.add(range);
					}
				} else {
					String range = "(" + typeTapes + first + "-" + typeTapes + last + ")";
					if (!prefix.equals("")) {
						range = "PREFIX=" + prefix + ", " + range;
					}
					VSNRange.add(range);
					first = VSNnext;
					last = VSNnext;
					// After a gap on the last pair the final name stands alone and gets its own
					// single-tape range.
					if (i == VSNTapes.size() - 2) {
						range = "(" + typeTapes + VSNnext + "-" + typeTapes + VSNnext + ")";
						if (!prefix.equals("")) {
							range = "PREFIX=" + prefix + ", " + range;
						}
						VSNRange.add(range);
					}
				}

			}
			return VSNRange;
		} catch (Exception e) {
			LOGGER.error("getRangeTapes=", e);
			return new Vector<>();
		}
	}

	/**
	 * group the tapes by their R3 value and build the ranges of each group for
	 * the option INMRG
	 */
	public Hashtable<String, Vector<String>> getRangeTapesForINMRG(Vector VSNTapes, String typeTapes) {
		AsproData asproData = (AsproData) _ctx.getInput(DataModelManager.class).getDataModel("ASPRO");

		Hashtable<String, Vector<String>> dataRange = new Hashtable<>();
		if (VSNTapes == null || VSNTapes.size() == 0) {
			return (dataRange);
		}
		String first = ((Profil) VSNTapes.elementAt(0)).getName();
		String last = ((Profil) VSNTapes.elementAt(0)).getName();

		try {
			for (int i = 0; i < VSNTapes.size(); i++) {
				Profil pr = (Profil) VSNTapes.elementAt(i);
				// Each tape is grouped by its R3 value; a tape with no R3 value throws and the
				// whole method returns an empty table.
				Register reg = asproData.getRegisterByName(_tapes, "R3");
				GValue val = asproData.getValue(_tapes, pr, reg);
				String reg3 = val.getValue();
				Vector<String> VSNNames = dataRange.get(reg3);

				if (VSNNames == null) {
					VSNNames = new Vector<>();
					dataRange.put(reg3, VSNNames);
				}
				VSNNames.add(((Profil) VSNTapes.elementAt(i)).getName());
			}
			Set<String> keys = dataRange.keySet();
			// prefix is shared by all groups, so a group of plain numbers after a prefixed group
			// still writes the earlier PREFIX.
			String prefix = "";
			for (Iterator<String> itKey = keys.iterator(); itKey.hasNext();) {
				String r3 = itKey.next();
				Vector<String> names = dataRange.get(r3);
				Vector<String> VSNRange = new Vector<>();
				Collections.sort(names);
				int index = 1;
				if (names.size() == 1) {
					String VSN = names.elementAt(0);
					int VSNNumber = -1;
					try {
						VSNNumber = Integer.parseInt(VSN);
					} catch (Exception e) {
						boolean found = true;
						while (found) {
							try {
								VSNNumber = Integer.parseInt(VSN.substring(index));
								prefix = VSN.substring(0, index);
								VSN = String.valueOf(VSNNumber);
								found = false;
							} catch (NumberFormatException ex) {
								index++;
							}
						}
					}

					// A single tape gives a one-number range built from the parsed number, so
					// leading zeros and the prefix text leave the range itself.
					String range = "(" + typeTapes + VSNNumber + "-" + typeTapes + VSNNumber + ")";

					if (!prefix.equals("")) {
						range = "PREFIX=" + prefix + ", " + range;
					}
					VSNRange.add(range);
				} else {
					for (int i = 0; i < names.size() - 1; i++) {
						String VSN = names.elementAt(i);
						String VSNnext = names.elementAt(i + 1);
						int VSNNumber = -1;
						int VSNNumbernext = -1;
						index = 1;
						try {
							VSNNumber = Integer.parseInt(VSN);
							VSNNumbernext = Integer.parseInt(VSNnext);
						} catch (Exception e) {
							boolean found = true;
							while (found) {
								try {
									VSNNumber = Integer.parseInt(VSN.substring(index));
									VSNNumbernext = Integer.parseInt(VSNnext.substring(index));
									prefix = VSN.substring(0, index);
									VSN = String.valueOf(VSNNumber);
									VSNnext = String.valueOf(VSNNumbernext);
									found = false;
								} catch (NumberFormatException ex) {
									index++;
								}
							}
						}

						// first and last are reset only from the first pair of each group so runs
						// never span two R3 groups.
						if (i == 0) {
							first = String.valueOf(VSNNumber);
							last = first;
						}

						if (VSNNumbernext - VSNNumber == 1) {
							last = VSNnext;
							if (i == names.size() - 2) {
								String range = "(" + typeTapes + first + "-" + typeTapes + VSNnext + ")";
								if (!prefix.equals("")) {
									range = "PREFIX=" + prefix + ", " + range;
								}
								VSNRange.add(range);
							}
						} else {
							String range = "(" + typeTapes + first + "-" + typeTapes + last + ")";
							if (!prefix.equals("")) {
								range = "PREFIX=" + prefix + ", " + range;
							}
							VSNRange.add(range);
							first = VSNnext;
							last = VSNnext;
							if (i == names.size() - 2) {
								range = "(" + typeTapes + VSNnext + "-" + typeTapes + VSNnext + ")";
								if (!prefix.equals("")) {
									range = "PREFIX=" + prefix + ", " + range;
								}
								VSNRange.add(range);
							}
						}
					}
				}
				// The name list of the group is replaced by its ranges under the same key; only
				// values change, so iterating over the key set stays valid.
				dataRange.put(r3, VSNRange);
			}
			return dataRange;
		} catch (Exception e) {
			LOGGER.error("getRangeTapesForINMRG=", e);
			return new Hashtable<>();
		}
	}

	/**
	 * get the intersection between data1 and data2
	 */
	private Vector<Profil> getIntersectTapes(List<Profil> data1, List<Profil> data2) {
		Vector<Profil> intersect = new Vector<>();
		int size1 = data1.size();
		int size2 = data2.size();
		for (int i = 0; i < size1; i++) {
			Profil p1 = data1.get(i);
			for (int j = 0; j < size2; j++) {
				Profil p2 = data2.get(j);
				// Profiles match on getIdent_profile with ==; a profile listed twice in data2 is
				// added twice.
				if (p1.getIdent_profile() == p2.getIdent_profile()) {
					intersect.add(p1);
				}
			}
		}
		return intersect;
	}

	/**
	 * Create the libri parameters
	 * 
	 * @param parameters
	 *            , list of the selected words
	 * @return the vector of libri parameters
	 */
	private Vector<String> writeLibriParameters(StringBuffer parameters) {
		Vector<String> param = new Vector<>();
		String line = "";
		int index = 0;
		// The selection text is cut into chunks of at most 45 characters, preferring to break
		// after "AND,", then after a comma, a ")" or an "="; each chunk gets 31 spaces of indent.
		for (int p = 0; p < parameters.length();) {
			if (p + 45 < parameters.length()) {
				line = parameters.substring(p, p + 45);
				index = line.lastIndexOf("AND,");
				if (index != -1) {
					line = line.substring(0, index + 4);
					line = "                               " + line + "\n";
					param.add(line);
					p += index + 4;
					continue;
				}
				index = line.lastIndexOf(",");
				if (index == -1) {
					index = line.lastIndexOf(")");
					if (index == -1) {
						index = line.lastIndexOf("=");
						if (index == -1) {
							index = 45;
						}
					}
				}
				// Only when no break character is found is the full 45-character chunk written
				// unbroken.
				if (index != 45) {
					line = line.substring(0, index + 1);;
					line = "                               " + line + "\n";
					param.add(line);
					p += index + 1;
					continue;
				}
				line = "                               " + line + "\n";
				param.add(line);
				p += index;
			} else {
				line = "                               " + parameters.substring(p, parameters.length()) + "\n";
				param.add(line);
				// Setting p past the end ends the loop after the final short chunk.
				p = parameters.length() + 1;
			}
		}
		return param;
	}

	/**
	 * Add the words et his limits to the selection parameters and return the
	 * list of tapes under this constraints
	 * 
	 * @param words
	 *            , the string parameters (constraints)
	 * @param tapes
	 *            , the list of tapes
	 * @param selectMot
	 *            , the name of actual word
	 * @param sep
	 *            , separator of the limits (to or -)
	 * @param inc
	 *            , increment
	 * @param limitMax
	 *            , the max limit for the actual word
	 * @param limitMin
	 *            , the min limit for the actual word
	 * @param regSel
	 *            , the register used to select the word
	 * @param regMin
	 *            , the register used to write the min limit
	 * @param regMax
	 *            , the register used to write the max limit
	 * @return false if the update fail
	 */
	public boolean update(StringBuffer words, Vector<Profil> tapes, String selectMot, String sep, String inc,
			int limitMax, int limitMin, String regSel, String regMin, String regMax) {
		List<Profil> selectedTapes = _model.getSelectedTapes(_tapes, process, limitMax, limitMin, regSel, regMin,
				regMax);
		String select = "SELEC=";
		String fermant = ")";
		// At the altairm level, a numeric word number listed in wordGeovEquival is written by its
		// second-register name, e.g. "2" becomes "SP_NB"; other numbers and non-numeric names are
		// kept.
		if (level.equals(LEVEL_ALTAIR)) {
			select = "SELECT=(";
			try {
				int valInt = Integer.parseInt(selectMot);
				// valInt + "" drops leading zeros, so "02" also maps to "SP_NB".
				String valEquival = wordGeovEquival.get(valInt + "");
				if (valEquival != null) {
					selectMot = valEquival;
				}
			} catch (Exception e) {

			}
		}
		if (selectedTapes == null) {
			JOptionPane.showMessageDialog(fr, "Oracle error : look format data tapes", "Error Message",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (selectedTapes.size() == 0) {
			return false;
		}
		// The select keyword is written once at the start of a clause; after a ",AND," the next
		// word continues the same clause.
		if (tapes.size() == 0) {
			tapes.addAll(selectedTapes);
			words.append(select);
		} else {
			// the caller's vector is updated in place
			Vector<Profil> intersect = getIntersectTapes(tapes, selectedTapes);
			tapes.clear();
			tapes.addAll(intersect);
			if (!words.toString().endsWith(",AND,")) {
				words.append(select);
			}
		}

		// Without an increment a word reads e.g. "SP=(10TO20),AND,"; with increment 2 it reads
		// "SP=(10TO20,2),AND,".
		if (inc == null || inc.length() == 0) {
			words.append(selectMot + "=(" + limitMin + sep + limitMax + fermant + ",AND,");
		} else {
			words.append(selectMot + "=(" + limitMin + sep + limitMax + "," + inc + fermant + ",AND,");
		}
		return true;
	}

	

}
