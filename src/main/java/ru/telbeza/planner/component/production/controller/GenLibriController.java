/*
 * Base controller that ties a named tapes table to the models and profiles selected on a
 * production board. The constructor finds the tapes node in project data by name, reads its
 * id_oracle property into an AsproTable and loads that table through the ASPRO data model. That
 * loaded table later serves the profile and register lists. Subclasses call initialize to resolve
 * the first selected model and check that it has a path before doing their work. Helpers look up
 * registers by name and reformat register labels.
 */
package ru.telbeza.planner.component.production.controller;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

public abstract class GenLibriController extends GedeonController {
	private static final Logger LOGGER = Logger.getLogger(GenLibriController.class);
	
	protected TapesModel _model;
	protected Mask _parentMask;
	protected Class _maskClass;

	protected String nameModel;

	protected Node _tableNode;
	protected Node _tapesNode;
	protected Node _modelFile;
	
	private String _nameTapes;

	protected AsproTable _tapes;
	protected List<Profil> _selectedProfiles;
	int[] _selectedModels;
	
	private AsproData _asproData;
	
	public GenLibriController(
			GDContext ctx, 
			Mask parentMask, 
			TapesModel model, 
			Class maskClass, 
			String tapesName, 
			List<Profil> selectedProfiles,
			int[] selectedModels)
	{
		super(ctx);
		
		_selectedProfiles = selectedProfiles;
		_selectedModels = selectedModels;
		_nameTapes = tapesName;
		
		// The id_oracle value read from this node must parse as an integer, or parseInt throws
		// NumberFormatException out of the constructor.
		_tapesNode = getNodeTapes(tapesName);
		
		String id = getProjectData().getPropertyValue(_tapesNode,  "id_oracle");
		
		_tapes = new AsproTable();
		_tapes.setIdent_table(Integer.parseInt(id));
		_tapes.setName(tapesName);
		
		// The table data is loaded once here, and getTapesProfiles and getTapesRegisters query the
		// ASPRO model with this same AsproTable.
		_asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");
		_asproData.loadTableData(_tapes);
		
		_model = model;
		_parentMask = parentMask;
		_maskClass = maskClass;
		_nameTapes = tapesName;
	}
	
	public List<Profil> getTapesProfiles() {
		return _asproData.getProfiles(_tapes);
	}
	
	public List<Register> getTapesRegisters() {
		
		return _asproData.getRegisters(_tapes);
	}
	
	public String getTapesName() {
		return _nameTapes;
	}
	
	
	/**
	 * Returns the first node in the project's tapes list whose name is exactly equal, or null when
	 * none matches.
	 */
	public Node getNodeTapes(String tapesName) {
		
		for (Node node: getProjectData().getTableTapes()) {
			if (node.getName().equals(tapesName)) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when at least one model is selected and the first selected model has a
	 * non-empty path property; any further selected indexes are not used. With no selection, the
	 * controller is passivated after the message. Any exception is logged and gives false.
	 */
	protected boolean initialize() {
		try {
			// position of a selected model
			int ind;
			if (_selectedModels == null || _selectedModels.length == 0) {
				JOptionPane.showMessageDialog((JComponent)_parentMask.getComponent("PRODUCTION_BOARD_PANEL"), 
						Translator.translate("SELECT_PROFILIES_FROM_COLUMNS_MODELS"),
						Translator.translate("INFORMATION"),
						JOptionPane.INFORMATION_MESSAGE);
				passivate();
				return false;
			} else {
				List<Node> cols = _model.getProcessManager().getModels();
				ind = _selectedModels[0];
				_modelFile = cols.get(ind);
				nameModel = _modelFile.getName();
			}
			
			_tableNode = _model.getNodeTable();
			
			String pathModel = getProjectData().getPropertyValue(_modelFile, "path");
			if (pathModel.equals("")) {
				JOptionPane.showMessageDialog((JComponent)_parentMask.getComponent("PRODUCTION_BOARD_PANEL"), 
						Translator.translate("CHOOSE_UNIX_FILE_MODEL"),
						Translator.translate("INFORMATION"),
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			LOGGER.error("initialize", e);
			return false;
		}
		
		return true;
	}

	/**
	 * A label containing a colon becomes "#name#", built from the trimmed text between its first
	 * character and the first colon. For example, "R12 : a" has its colon at index 4 and gives
	 * "#12#". Labels without a colon are returned unchanged.
	 */
	protected String setRegisterName(String register) {		
		int n = register.indexOf(":", 0);
		if (n >= 0) {
			register = "#" + register.substring(1,n).trim() + "#";
		}
		return register;
	}
	
	public Node getModelFile() {
		return _modelFile;
	}
	public Node get_tapesNode() {
		return _tapesNode;
	}

	public void set_tapesNode(Node _tapesNode) {
		this._tapesNode = _tapesNode;
	}

	/**
	 * Returns the first register whose name equals the given name, or null when none does.
	 */
	public Register getRegisterByName(final List<Register> registers, final String name) {
		Register register = null;
		
		for (Register r: registers) {
			if(r.getName().equals(name)) {
				register = r;
				break;
			}
		}
		return register;
	}
}
