/*
 * Turns the profiles of the model's ASPRO table into TapesLimitData rectangles, keeping a profile
 * only if its R2 process value is a key of processNames and two different descriptor registers
 * hold the requested X and Y words. For each kept profile, the descriptor matching wordX gives the
 * X bounds and another descriptor matching wordY gives the Y bounds, each read from that
 * descriptor's own min and max registers. The whole list is built once in the constructor, and
 * getData hands back that same list. When colors has entries, each rectangle takes its process's
 * color; when colors is empty, colors are handed out per line from colorsList and written back
 * into colors.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ru.telbeza.core.foundation.component.graphics.GraphicDataAccessorI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TapesLimitData;

/**
 * The data is computed up front, so later changes to the model show up only if buildRectangles
 * runs again on this instance.
 */
public class TapesLimitAccessor implements GraphicDataAccessorI {
	/**
	 * dataList_ est une liste des objets TapesLimitData
	 */
	ArrayList dataList_ = null;

	/**
	 * Model ASPRO source des donnees
	 */
	AsproModel model_ = null;

	/**
	 * initialisation du <code>TapesLimitAccessor</code> avec les donnees du
	 * model
	 * @param model model ASPRO contenant les profils
	 * @param processNames processus a retenir
	 * @param colors couleurs par processus, ou par ligne si vide
	 * @param words mots des axes X et Y
	 * @param colorsList couleurs a attribuer aux lignes si colors est vide
	 */
	public TapesLimitAccessor(AsproModel model, HashMap processNames, HashMap colors, Vector words, ArrayList colorsList) {
		// The list and the model must be set before buildRectangles runs, because it reads model_
		// and appends to dataList_.
		dataList_ = new ArrayList();
		model_ = model;
		buildRectangles(processNames, colors, words, colorsList);
	}

	/**
	 * renvoie la liste des objets de type TapesLimitData
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List getData(Object parent) {
		// The parent argument is ignored; the same list comes back on every call.
		return dataList_;
	}

	/**
	 * construit les donnees des rectangles de limites
	 * @param processNames processus a retenir
	 * @param colors couleurs par processus, ou par ligne si vide
	 * @param words mots des axes X et Y
	 * @param colorsList couleurs a attribuer aux lignes si colors est vide
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void buildRectangles(HashMap processNames, HashMap colors, Vector words, ArrayList colorsList) {

		// words must hold at least two strings, or elementAt throws
		// ArrayIndexOutOfBoundsException; wordX is index 0 and wordY is index 1.
		String wordX = (String) words.elementAt(0);
		String wordY = (String) words.elementAt(1);

		// The AsproData comes from the context's DataModelManager under the key "ASPRO", and it is
		// read alongside model_.getTable() for every value below.
		AsproData asproData = (AsproData) model_.getContext().getInput(DataModelManager.class).getDataModel("ASPRO");
		// R1 supplies the tape number, R2 the process used for filtering, and R3 the line stored
		// in each rectangle.
		Register regTapNum = model_.getRegisterByName("R1");
		Register regProc = model_.getRegisterByName("R2");
		Register regLines = model_.getRegisterByName("R3");
		
		// Each of the four descriptors (R7, R10, R13, R16) holds an axis word and is followed by
		// its own min and max registers, for example R8 and R9 for R7.
		Register regA = model_.getRegisterByName("R7");
		Register regMinA = model_.getRegisterByName("R8");
		Register regMaxA = model_.getRegisterByName("R9");

		Register regB = model_.getRegisterByName("R10");
		Register regMinB = model_.getRegisterByName("R11");
		Register regMaxB = model_.getRegisterByName("R12");

		Register regC = model_.getRegisterByName("R13");
		Register regMinC = model_.getRegisterByName("R14");
		Register regMaxC = model_.getRegisterByName("R15");

		Register regD = model_.getRegisterByName("R16");
		Register regMinD = model_.getRegisterByName("R17");
		Register regMaxD = model_.getRegisterByName("R18");

		String process = null;
		String line = null;
		Color color = null;

		TapesLimitData cart = null;

		Profil profil = null;
		
		List listProfiles = asproData.getProfiles(model_.getTable(), false);
		
		GValue gValueTapNum = null;
		GValue gValueProc = null;

		GValue gValueA = null;
		GValue gValueB = null;
		GValue gValueC = null;
		GValue gValueD = null;

		GValue minX = null;
		GValue maxX = null;
		GValue minY = null;
		GValue maxY = null;
		
		// An empty string stands for a bound not found, and the final test only builds a rectangle
		// when none of the four is still empty.
		String minXv = "";
		String maxXv = "";
		String minYv = "";
		String maxYv = "";
		
		String gValueAv = null;
		String gValueBv = null;
		String gValueCv = null;
		String gValueDv = null;
		
		double minXDouble;
		double maxXDouble;
		double minYDouble;
		double maxYDouble;

		// The size of colors picks the mode: per-process colors from the map, or colors cycled per
		// line from colorsList.
		int nbColor = colors.size();
		
		if(nbColor != 0) {
			for (int compt = 0, length = listProfiles.size(); compt < length; compt++) {
				profil = (Profil) listProfiles.get(compt);
		
				gValueProc = asproData.getValue(model_.getTable(), profil, regProc);
				// A profile with no R2 value gets a null process and is skipped by the test below.
				process = (gValueProc == null) ? null : gValueProc.getValue();
		
				// Only the presence of a non-null entry in processNames matters; its value is
				// never read.
				if ((process != null) && (processNames.get(process) != null)) {
					// This is null if the process has no entry in colors; the rectangle is still
					// built with that null color.
					color = (Color) colors.get(process);
		
					// The bounds are reset for every profile so that values from the previous
					// profile cannot complete this profile's rectangle.
					minX = null;
					maxX = null;
					minY = null;
					maxY = null;
					
					minXv = "";
					maxXv = "";
					minYv = "";
					maxYv = "";
					
					gValueA = asproData.getValue(model_.getTable(), profil, regA);
					gValueB = asproData.getValue(model_.getTable(), profil, regB);
					gValueC = asproData.getValue(model_.getTable(), profil, regC);
					gValueD = asproData.getValue(model_.getTable(), profil, regD);
					
					gValueAv = (gValueA == null) ? null : gValueA.getValue();
					gValueBv = (gValueB == null) ? null : gValueB.getValue();
					gValueCv = (gValueC == null) ? null : gValueC.getValue();
					gValueDv = (gValueD == null) ? null : gValueD.getValue();
					
					// wordX is tried against A, B, C, then D, and the first match decides the X
					// bounds; for example, with C holding wordX and A holding wordY, X comes from
					// R14/R15 and Y from R8/R9.
					if ((gValueAv != null) && (gValueAv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinA);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxA);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						// The Y search looks only at the other three descriptors, in order, and
						// the first match wins; if no descriptor holds wordY, the Y bounds stay
						// empty and no rectangle is made.
						if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}
						
					} else if ((gValueBv != null) && (gValueBv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinB);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxB);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}
						
					} else if ((gValueCv != null) && (gValueCv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinC);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxC);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}
						
					} else if ((gValueDv != null) && (gValueDv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinD);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxD);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}
						
					}
					
					// A rectangle is made only when both minimums and both maximums were found,
					// since Double.parseDouble throws on an empty string.
					if (!(minXv.equals("")) && !(minYv.equals("")) && !(maxXv.equals("")) && !(maxYv.equals(""))) {
											
						// The tape number and line are read only after all four bounds are known,
						// so profiles that are filtered out never reach these reads.
						gValueTapNum = asproData.getValue(model_.getTable(), profil, regTapNum);						
						String tapesNumber = gValueTapNum.getValue();
						
						line = asproData.getValue(model_.getTable(), profil, regLines).getValue();
						
						// Double.parseDouble throws NumberFormatException on non-numeric text, and
						// that exception would leave the constructor.
						minXDouble = Double.parseDouble(minXv);
						maxXDouble = Double.parseDouble(maxXv);

						// Reversed bounds are swapped so that min is never above max; for example,
						// min "5" and max "2" become 2 and 5.
						if (minXDouble > maxXDouble) {
							double interim = minXDouble;
							minXDouble = maxXDouble;
							maxXDouble = interim;
						}

						minYDouble = Double.parseDouble(minYv);
						maxYDouble = Double.parseDouble(maxYv);
						
						if (minYDouble > maxYDouble) {
							double interim = minYDouble;
							minYDouble = maxYDouble;
							maxYDouble = interim;
						}

						// wordX and wordY go into each rectangle along with its bounds, process,
						// line and color.
						cart = new TapesLimitData(tapesNumber, process, line, minXDouble, maxXDouble, minYDouble, maxYDouble, color, wordX, wordY);

						dataList_.add(cart);
					}
				}
			}
		} else {
			// lineNameRef holds the line that last got a new color, and nbLines counts how many
			// colors have been handed out so far.
			String lineNameRef = "";
			int nbLines = 0;
			
			// colorsList must be non-empty if any rectangle is made, since the color index is
			// taken modulo its size.
			int nbColorInit = colorsList.size();
			
			for (int compt = 0, length = listProfiles.size(); compt < length; compt++) {
				profil = (Profil) listProfiles.get(compt);
				
				gValueProc = asproData.getValue(model_.getTable(), profil, regProc);
				process = (gValueProc == null) ? null : gValueProc.getValue();

				// This branch uses the same process filtering and the same axis matching as the
				// branch above; only the color choice differs.
				if ((process != null) && (processNames.get(process) != null)) {
					minX = null;
					maxX = null;
					minY = null;
					maxY = null;

					minXv = "";
					maxXv = "";
					minYv = "";
					maxYv = "";

					// The four descriptor words are read fresh for each profile before trying to
					// match them against wordX and wordY.
					gValueA = asproData.getValue(model_.getTable(), profil, regA);
					gValueB = asproData.getValue(model_.getTable(), profil, regB);
					gValueC = asproData.getValue(model_.getTable(), profil, regC);
					gValueD = asproData.getValue(model_.getTable(), profil, regD);
					
					gValueAv = (gValueA == null) ? null : gValueA.getValue();
					gValueBv = (gValueB == null) ? null : gValueB.getValue();
					gValueCv = (gValueC == null) ? null : gValueC.getValue();
					gValueDv = (gValueD == null) ? null : gValueD.getValue();
					
					if ((gValueAv != null) && (gValueAv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinA);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxA);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}
						
					} else if ((gValueBv != null) && (gValueBv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinB);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxB);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}												
						
					} else if ((gValueCv != null) && (gValueCv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinC);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxC);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueDv != null) && (gValueDv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinD);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxD);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}						
						
					} else if ((gValueDv != null) && (gValueDv.equals(wordX))) {
						
						minX = asproData.getValue(model_.getTable(), profil, regMinD);
						maxX = asproData.getValue(model_.getTable(), profil, regMaxD);
						minXv = (minX == null) ? "" : minX.getValue();
						maxXv = (maxX == null) ? "" : maxX.getValue();
						
						if ((gValueAv != null) && (gValueAv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinA);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxA);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueBv != null) && (gValueBv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinB);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxB);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						} else if ((gValueCv != null) && (gValueCv.equals(wordY))) {
							
							minY = asproData.getValue(model_.getTable(), profil, regMinC);
							maxY = asproData.getValue(model_.getTable(), profil, regMaxC);
							minYv = (minY == null) ? "" : minY.getValue();
							maxYv = (maxY == null) ? "" : maxY.getValue();
							
						}						
						
					}
					// This is the same four-bounds test as in the per-process branch, and it also
					// guards the parsing below against empty strings.
					if (!(minXv.equals("")) && !(minYv.equals("")) && !(maxXv.equals("")) && !(maxYv.equals(""))) {
						
						gValueTapNum = asproData.getValue(model_.getTable(), profil, regTapNum);						
						String tapesNumber = gValueTapNum.getValue();
						
						line = asproData.getValue(model_.getTable(), profil, regLines).getValue();
						
						minXDouble = Double.parseDouble(minXv);
						maxXDouble = Double.parseDouble(maxXv);

						if (minXDouble > maxXDouble) {
							double interim = minXDouble;
							minXDouble = maxXDouble;
							maxXDouble = interim;
						}

						minYDouble = Double.parseDouble(minYv);
						maxYDouble = Double.parseDouble(maxYv);
						
						if (minYDouble > maxYDouble) {
							double interim = minYDouble;
							minYDouble = maxYDouble;
							maxYDouble = interim;
						}
						
						// une couleur par ligne, prise a tour de role dans colorsList
						color = null;
						// Only consecutive rectangles of the same line share a color; a line that
						// comes back after a different line gets the next color in the cycle.
						if(lineNameRef.equals(line)) {							
							color = (Color) colors.get(line);
						} else {
							// The colors cycle through colorsList; with 3 colors and lines L1, L1,
							// L2, L3, L4, the indices are 0, 0 (reused), 1, 2, 0.
							int reste = nbLines % nbColorInit;
							color = (Color) colorsList.get(reste);
							
							lineNameRef = line;
							// This writes into the caller's colors map, so that map is no longer
							// empty after the call.
							colors.put(line, color);
							nbLines++;
						}
						cart = new TapesLimitData(tapesNumber, process, line, minXDouble, maxXDouble, minYDouble, maxYDouble, color, wordX, wordY);
						
						dataList_.add(cart);
					}
				}
			}
		}
	}

}
