/*
 * Fills a container for a file node whose parent is a process node. It adds a validation badge, a
 * name label, one text line for each comment line and, optionally, statistics bars. update() runs
 * the base container update first, then adds these children. When _drawStat is set, it reads job
 * statistics from the "PROCESS" data model and profile counts from the "ASPRO" data model, and
 * adds one block of bars for each associated table id, growing the graphic's height to match. When
 * the parent is missing or not a process, only the base update runs.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

public class JobFileGraphic extends ContainerGraphic {

	/* Conteneur représentant un fichier de job dans le graphe. */

	public JobFileGraphic (ProjectModel model, Node node, boolean drawStat) {
		super(model, node);
		// update() reads this flag and returns before any statistics work when it is false.
		_drawStat = drawStat;
	}

	@Override
	public void update() {
		// The statistics code later casts the first child to RectangleGraphic and resizes it, so
		// the base update must leave that rectangle first.
		super.update();
		ProjectData pdata = getProjectData();
		Node parent = pdata.getParent(_element);

		if (parent != null) {
			if (parent.getType().equals("process")) {
				final String name = _element.getName();
				RoundRectangleGraphic rectangle = new RoundRectangleGraphic(4, 4, 24, 16);
				// The badge colour comes from the start of "validation": "OK…" is green, "NOK 3"
				// is red and any other text is black. A null or empty value adds no badge.
				String validat = pdata.getPropertyValue(_element, "validation");
				if (validat != null && !validat.equals("")) {
					Style style = new Style();
					if (validat.startsWith("OK")) {
						style.setBgColor(Color.GREEN);
						style.setFgColor(Color.BLACK);
					}else if (validat.startsWith("NOK")) {
						style.setBgColor(Color.RED);
						style.setFgColor(Color.BLACK);
					}else{

						style.setBgColor(Color.BLACK);
						style.setFgColor(Color.BLACK);
					}
					style.setGradiantPaint(false);
					rectangle.setStyle(style);
					addGraphic(rectangle);
				}
				IconGraphic icon = new IconGraphic(2, 2, 12, 12, getImage());
				Style style = new Style();
				style.setBgColor(Color.LIGHT_GRAY);
				style.setAlignment(1001);
				style.setGradiantPaint(true);
				style.setFont(font);
				icon.setStyle(style);

				int x = 28;
				// The width leaves 28 units on the right; for example, a width of 150 gives 122.
				int width = (int) (_width - x);
				TextGraphic text = new TextGraphic(2, 0, width, (int) _height, getNode().getName());
				style = new Style();
				style.setFont(font);
				style.setBgColor(Color.BLACK);
				style.setFgColor(Color.BLACK);
				style.setAlignment(1001);
				text.setStyle(style);
				addGraphic(text);
				final String comment = getProjectModel().getPropertyValue(_element, "comments");
				// The text is the name followed by the comment, split on newlines. Index 0 is the
				// name, which the label above already draws, so the loop starts at 1. A comment
				// "a\nb" gives ["name","a","b"], drawn at y 12 and 24.
				String textContent = _element.getName();
				/* Permet de Simuler un textarea */
				if (comment != null && !comment.isEmpty()) {
					textContent += "\n" + comment;
				}

				String[] comments = null;
				if (textContent != null) {
					comments = textContent.split("\n");
				}

				int y = 12;
				double heightT = 12;
				style = new Style();
				style.setFont(font);
				style.setBgColor(Color.BLACK);
				style.setFgColor(Color.BLACK);
				style.setAlignment(1001);

				for(int i = 1; i < comments.length ; i++)
				{

					TextGraphic textC = new TextGraphic(10, y, (int) _width, (int) heightT, comments[i]);
					textC.setStyle(style);
					y += 12;

					addGraphic(textC);
				}

				if (!_drawStat) {
					return;
				}
				// Everything below runs only with statistics enabled, and reads data from models
				// found through DataModelManager.
				JobData jdata = (JobData) (getProjectModel().getContext().getInput(DataModelManager.class)).getDataModel("PROCESS");
				GProcess gprocess = new GProcess();
				int okVal = 0;
				int okAnalVal = 0;
				int nokVal = 0;
				int totalVal = 0;
				int checkedVal = 0;
				int nbSub = 0;
				int nbAlive = 0;
				String idDatabase = "";
				JobData.JobStat stats;
				int nbError = 0;

				if (parent.getType().equals("process")) {
					// The parent's "id_oracle" property must parse as an integer; Integer.parseInt
					// throws NumberFormatException on null or non-numeric text.
					idDatabase = pdata.getPropertyValue(parent, "id_oracle");
					gprocess.setIdent_process(Integer.parseInt(idDatabase));
					gprocess.setName(parent.getName());

					int index = 0;

					// Table ids linked to the file, sorted in ascending order so the bar blocks
					// are drawn in id order.
					ArrayList<Integer> identsTab = pdata.getIdentTableAssociationsForFile(_element, false);
					Collections.sort(identsTab);
					if (identsTab == null || identsTab.size() < 1) {
						// With no table, statistics are looked up under the id "-1" and drawn only
						// when the file has a non-empty path; if no stats are found, every count
						// stays at zero.
						stats = jdata.getJobStats(gprocess, name, new String("-1"));
						String path = pdata.getPropertyValue(_element, "path");
						if (path != null && !path.equals("")) {
							if(stats != null){
								okVal = stats._nbProfOK;
								okAnalVal = stats._nbOkAnalVal;
								nokVal = stats._nbProfNOK;
								checkedVal = stats._nbCheckedVal;
								nbSub = stats._nbSub;
								nbAlive = stats._nbALive;
							}
							// The height grows by one block of bars. For example, with _height 40,
							// barheight 10 and nbBar 3, the new height is 70.
							int height = (int) _height + barheight * nbBar;

							setCalculatedHeight(height);
							setBounds(new Rectangle((int) _x, (int) _y, (int) _width, height));
							RectangleGraphic fGr = (RectangleGraphic) getGraphics().get(0);
							fGr.setHeight(height);
							drawStatForFileOnTask(okVal, okAnalVal, nokVal, checkedVal, nbSub, nbAlive);
						}
					}else {

						for (Integer idAspro : identsTab) {

							AsproTable tab = new AsproTable();
							AsproData adata = (AsproData) (getProjectModel().getContext().getInput(DataModelManager.class)).getDataModel("ASPRO");
							tab.setIdent_table(idAspro);
							List<Profil> profiles = adata.getProfiles(tab, false);
							// totalVal ends as the profile count minus the non-applicable
							// profiles; for example, 20 profiles with 4 non-applicable gives 16.
							totalVal += profiles.size();
							stats = jdata.getJobStats(gprocess, name, idAspro + "");
							if(stats != null){

								okVal = stats._nbProfOK;
								okAnalVal = stats._nbOkAnalVal;
								nokVal = stats._nbProfNOK;
								checkedVal = stats._nbCheckedVal;
								nbError = stats._nbError;
								nbSub = stats._nbSub;
								nbAlive = stats._nbALive;
								totalVal -= stats._nbNonApplicableProf;

							}
							int height = (int) _height + barheight * nbBar;
							// Each further table adds another block. With the same numbers, index
							// 2 gives 40+30+60 = 130, so the final height holds one block per
							// table.
							if (index != 0) {
								height += barheight * nbBar * index;
							}

							setCalculatedHeight(height);
							setBounds(new Rectangle((int) _x, (int) _y, (int) _width, height));
							RectangleGraphic fGr = (RectangleGraphic) getGraphics().get(0);
							fGr.setHeight(height);
							drawStat(null, okVal, okAnalVal, nokVal, checkedVal, nbError, nbSub, nbAlive, totalVal, index);

							// The counters are reset so one table's numbers do not carry over to
							// the next table's bars.
							okVal = 0;
							okAnalVal = 0;
							nokVal = 0;
							totalVal = 0;
							checkedVal = 0;
							nbSub = 0;
							nbAlive = 0;
							nbError = 0;
							index ++;
						}
					}

				}
			}
		}
	}

}
