/*
 * Builds a submenu of submit commands for the selected file models of the flow chart. When the
 * menu is built, it collects the selected file nodes and the single table they all use. If
 * anything needed is missing, it returns a disabled menu. Otherwise it adds one item per non-empty
 * command of the "submit" configuration section. The chosen item registers a production board
 * mask, opens a ProductionView, initialises its board controller and reads the profiles to submit
 * from it. It then shows a JobSequenceView that runs the command on those profiles.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.production.view.ProductionBoardView;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * Submenu with one item per submit command of the configuration ("submit" section): the item runs
 * the selected models of the flow chart on all the profiles of the table they use (the models
 * must use one and the same table). The production board of the models and the table is opened,
 * then the job sequence of all its applicable profiles.
 */
public class RunAllProfilesCommandBuilder implements ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI {

	private String label_;

	public void setLabel(String label) {
		label_ = label;
	}

	@Override
	public Component buildMenuEntry(final ContextI context) {
		JMenu menu = new JMenu(Translator.translate(label_));
		// A blank 22x22 icon lines this submenu up with sibling entries that have icons.
		menu.setIcon(ImageIconService.getEmptyIcon(22, 22));
		final GDContext ctx = context.getInput(GDContext.class);
		// Both helpers cope with a missing accessor or data model manager, so they can run before
		// the context check below.
		final List<Node> models = getSelectedModels(context);
		final Node table = getCommonTable(context, models);
		// A non-null table implies that at least one model is selected, which runAll relies on
		// when it reads models.get(0).
		if (ctx == null || ctx.getConfig() == null || table == null || !ctx.isProjectEditable()) {
			menu.setEnabled(false);
			return menu;
		}
		// The section's keys are the item labels, and each key's value is the command shown as the
		// tooltip. A null or empty value gets no item.
		List names = ctx.getConfig().getKeys("submit");
		for (int i = 0; names != null && i < names.size(); i++) {
			String name = (String) names.get(i);
			final String command = (String) ctx.getConfig().get("submit", name);
			if (command == null || command.equals("")) {
				continue;
			}
			JMenuItem item = new JMenuItem(name);
			item.setToolTipText(command);
			// The listener captures the models and the table as they were when the menu was built,
			// not as they are on click.
			item.addActionListener(e -> runAll(ctx, context, models, table, command));
			menu.add(item);
		}
		// If every command is empty or absent, the submenu is disabled.
		menu.setEnabled(menu.getItemCount() > 0);
		return menu;
	}

	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		return new HashMap<KeyStroke, Action>();
	}

	private static void runAll(GDContext ctx, ContextI context, List<Node> models, Node table, String command) {
		// The parent of the first model serves as the folder of all the models.
		ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel("PROJECT");
		Node parentNode = pdata.getParent(models.get(0));
		// With parent id P, models A and B, database ident D and counter value N, the name is
		// "PRODUCTION_BOARD_P_A_B_D_N".
		String maskName = "PRODUCTION_BOARD_" + parentNode.getId() + "_";
		for (Node model : models) {
			maskName += model.getId() + "_";
		}
		maskName += pdata.getIdentDatabaseForAspro(table.getName()) + "_" + FlowChartController.getCount();
		// The mask is registered under that name before the view that uses it is built.
		MaskManager.instance().register(maskName, ProductionGUI.class);
		ProductionView prView = new ProductionView(ctx, new JFrame(), parentNode, table, models, maskName);
		prView.setVisible(true);
		ProductionBoardView boardView = prView.getPrBoardView();
		((ProductionBoardController) boardView.getController()).init();
		HashMap<String, ArrayList<Profil>> prForModels = boardView.getProfilesToSubmitNew15(models);
		JobSequenceView view = new JobSequenceView(ctx, boardView.getProcessMgr(), "normalJob", true, command);
		view.set_prForModels(prForModels);
		view.setVisible(true);
	}

	/** The selected file nodes of the flow chart. */
	private static List<Node> getSelectedModels(ContextI context) {
		List<Node> models = new ArrayList<Node>();
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		ProjectModel model = (accessor == null) ? null : accessor.getProjectModel();
		if (model == null || model.getSelections() == null) {
			return models;
		}
		// Only nodes of the file type are kept. An absent accessor, model or selection list gives
		// an empty list.
		for (Node node : model.getSelections()) {
			if (Node.FILE_TYPE_PROP.equals(node.getType())) {
				models.add(node);
			}
		}
		return models;
	}

	/** The table used by all the models, null if none or several. */
	private static Node getCommonTable(ContextI context, List<Node> models) {
		DataModelManager manager = context.getInput(DataModelManager.class);
		if (manager == null || models.isEmpty()) {
			return null;
		}
		ProjectData pdata = (ProjectData) manager.getDataModel("PROJECT");
		List<String> common = null;
		for (Node model : models) {
			List<String> tables = pdata.getAssociatedTableNameForFile(model);
			// The first model's table names are copied, so that retainAll leaves the list returned
			// by pdata unchanged.
			if (common == null) {
				common = new ArrayList<String>(tables);
			} else {
				// This keeps the intersection. For example, A using [T1, T2] and B using [T2, T3]
				// leaves [T2].
				common.retainAll(tables);
			}
		}
		// No shared table, or more than one, gives null, which disables the whole submenu.
		if (common == null || common.size() != 1) {
			return null;
		}
		return pdata.getAsproNode(common.get(0), pdata.getParent(models.get(0)));
	}
}
