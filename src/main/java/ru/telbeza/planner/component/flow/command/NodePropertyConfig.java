/*
 * Adapts planner nodes to the ConfigI contract used by the generic property dialog, exposing each
 * property under a translated label key. setNode, setNode with a list, and setNodes reset state
 * and call init, which reads the PROJECT data model and fills _properties according to the node
 * type. getProperty, getKeys, getPropertyType and isPropertyModifiable then answer from that map
 * and from the submit command names read from the configuration. setNode with a list also keeps
 * one small map per listed node in _ListProp, aligned by index with nodesClr, so color and command
 * edits are written to each listed node's Property and sent to the DATA service.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.toolkit.gui.tagseteditor.TagSet;
import ru.telbeza.utils.Translator;

/**
 * Holds the state of one dialog session; init must run after a node is set before getProperty or
 * getKeys return anything.
 */
public class NodePropertyConfig implements ConfigI
{
    /**
     * Translated labels computed once at class load; they are both the displayed names and the
     * keys of _properties and _propertyTypes.
     */
    public static final String COLOR_TRANSLATE = Translator.translate("COLOR");
    public static final String PATH_TRANSLATE = Translator.translate("PATH");
    public static final String DEFERRED_TRANSLATE = Translator.translate("DEFERRED");
    public static final String NAME_TRANSLATE = Translator.translate("NAME");
    public static final String COMMENTS_TRANSLATE = Translator.translate("COMMENTS");
    public static final String SUBTYPE_TRANSLATE = Translator.translate("SUBTYPE");
    public static final String IMPORT_PATH_TRANSLATE = Translator.translate("IMPORT_PATH");
    public static final String IMPORT_DATE_TRANSLATE = Translator.translate("IMPORT_DATE");
	public static final String COMMAND_TRANSLATE = Translator.translate("COMMAND");
	public static final String VALIDATION_TRANSLATE = Translator.translate("VALIDATION");
	public static final String TAPES_TABLE_TRANSLATE = Translator.translate("TAPES_TABLE");
	public static final String ATTACHED_FILE_TRANSLATE = Translator.translate("ATTACHED_FILE");
	public static final String SUB_PROJECT_PATH_TRANSLATE = Translator.translate("SUB_PROJECT_PATH");
	public static final String TAGS_TRANSLATE = Translator.translate("TAGS");
	public static final String TABLE_USED_TRANSLATE = Translator.translate("TABLE_USED");
    public static final String ASSOCIATED_PARENT_TABLES_TRANSLATE = Translator.translate("ASSOCIATED_PARENT_TABLES");
	public static final String ASSOCIATED_COMBINED_TABLES_TRANSLATE = Translator.translate("ASSOCIATED_COMBINED_TABLES");
    public static final String ASSOCIATED_MODELS_TRANSLATE = Translator.translate("ASSOCIATED_MODELS");

	/**
	 * Lazily filled by getOriginalNameByTranslate to turn a translated label back into the
	 * property name stored in ProjectData.
	 */
	private HashMap<String, String> mapOriginalNameByTranslate = new HashMap<>();

    /**
     * Current values keyed by translated label; getKeys iterates them in the order init inserted
     * them.
     */
    private LinkedHashMap<String, Object> _properties;
	/**
	 * One map per entry of nodesClr, same index, holding only the color and, for file nodes, the
	 * command of that node.
	 */
	private List<LinkedHashMap<String, Object>> _ListProp;

    private Node _node;
	/**
	 * Set by setNodes; when non-null, init overwrites the shared color, command, deferred and
	 * validation fields with values common to all these nodes.
	 */
	private List<Node> _nodes;
	private List<Node> nodesClr = new ArrayList<>(); // we need it to load values to clr from several node
    private GDContext _ctx;
    /**
     * Fallback editor types, consulted by getPropertyType only for labels it has no explicit
     * branch for.
     */
    private Map<String,PropertyType> _propertyTypes;

    /**
     * Maps a submit command value to its configuration key, so the command list stores the value
     * while showing the key.
     */
    private Map<String,String> cmdNameMap_ = new LinkedHashMap<>();
    private ValueFormatter<String> valueForm_ = new ValueFormatter<String>() {
        @Override
        public ImageIcon getDisplayableImage(String val)
        {
            return null;
        }
        @Override
        public String getDisplayableText(String val)
        {
            // An unmapped value is shown as is, so a command typed outside the configuration still
            // displays.
            if(cmdNameMap_.get(val) != null)
                return cmdNameMap_.get(val);
            else
                return val;
        }
    };

    /**
     * Last value passed to setProperty; a call whose value equals it does nothing, and init clears
     * it so the first edit after loading always applies.
     */
    private Object previousValue_;

    /**
     * Registers the static editor types and loads the command name map; no node is loaded until
     * setNode or setNodes is called.
     */
    public NodePropertyConfig(GDContext ctx)
    {
        _ctx = ctx;
        _properties = new LinkedHashMap<String,Object>();
		_ListProp = new ArrayList<LinkedHashMap<String, Object>>();
        _propertyTypes = new HashMap<String,PropertyType>();
        _propertyTypes.put(COMMAND_TRANSLATE, PropertyTypes.LIST); // list box
        _propertyTypes.put(NAME_TRANSLATE, PropertyTypes.STRING);
        _propertyTypes.put(PATH_TRANSLATE, PropertyTypes.STRING);
        _propertyTypes.put(COMMENTS_TRANSLATE, PropertyTypes.MULTI_LINE_TEXT);
		_propertyTypes.put(COLOR_TRANSLATE, PropertyTypes.COLOR); //Color chooser
        _propertyTypes.put(SUBTYPE_TRANSLATE, PropertyTypes.STRING);
		_propertyTypes.put(IMPORT_PATH_TRANSLATE, PropertyTypes.PATH_TO_FILE); // file chooser
        _propertyTypes.put(IMPORT_DATE_TRANSLATE, PropertyTypes.STRING);
        // This raw, untranslated key is also accepted as modifiable by isPropertyModifiable.
        _propertyTypes.put("editor", PropertyTypes.LIST);
		_propertyTypes.put(DEFERRED_TRANSLATE, PropertyTypes.LIST); // list box
		_propertyTypes.put(TAPES_TABLE_TRANSLATE, PropertyTypes.STRING);
		_propertyTypes.put(VALIDATION_TRANSLATE, PropertyTypes.createCustomPropertyType(ValidationPropertyEditor.class,""));
		_propertyTypes.put(ATTACHED_FILE_TRANSLATE, PropertyTypes.STRING);



		// If reading the configuration fails, the command list simply stays empty because the
		// exception is swallowed.
		resetMapCommandName();


	}

    /**
     * Single-node mode: clearing _ListProp stops setProperty from copying color or command to
     * other nodes; nodesClr is left as it was.
     */
    public void setNode(Node node)
    {
		this._node = node;
		_ListProp.clear();
		previousValue_ = null;
        init(null);
	}

	/**
	 * Multi-node edit: _properties shows the first node via init, while _ListProp gets one entry
	 * per node of the list so later color and command edits are applied to all of them.
	 */
	public void setNode(Node node, List nodes)
	{
		this._node = node;
		this._ListProp.clear();
		previousValue_ = null;
		// Stored before init, but init runs while _ListProp is still empty, so any setProperty it
		// triggers writes only to _properties.
		this.nodesClr = nodes;
		init(null);

		ProjectData data = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");


			// Each element must be a Node; the cast fails otherwise. Every node adds exactly one
			// map, keeping _ListProp and nodesClr aligned by index.
			for (int i = 0; i < nodes.size() ; i++) {
				Node tn = (Node) nodes.get(i);
				data.load(tn);

				LinkedHashMap<String, Object> tmp = new LinkedHashMap<>();

				// Nodes of other types, such as parameter, still get an empty map, so
				// setProperty's containsKey check skips them without breaking the index alignment.
				if (tn.getType().equals("project") || tn.getType().equals("balloon")) {
					String value = data.getPropertyValue(tn, "color");
					tmp.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


				} else if (tn.getType().equals("box")) {
					String value = data.getPropertyValue(tn, "color");
					tmp.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


				} else if (tn.getType().equals("process")) {
					String value = data.getPropertyValue(tn, "color");
					tmp.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


				} else if (tn.getType().equals("table")) {
					String value = data.getPropertyValue(tn, "color");
					tmp.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


				} else if (tn.getType().equals("file")) {
					String value = data.getPropertyValue(tn, "color");
					tmp.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));

					value = data.getPropertyValue(tn, "command");

					LsubParamMgr lsubParamMgr = _ctx.getInput(LsubParamMgr.class);
					// An empty command on a file node becomes "lsub %f " plus the default lsub
					// parameter in this node's entry only; _properties and the other listed nodes
					// keep their own commands.
					if ((value == null || value.length() == 0) && lsubParamMgr.getDefaultLsub() != null) {
						value = "lsub %f " + lsubParamMgr.getDefaultLsub().getParam();
					}
					// Only file nodes carry a command entry, so a command edit in setProperty
					// reaches file nodes only.
					tmp.put(NodePropertyConfig.COMMAND_TRANSLATE, value);
				}
				_ListProp.add(tmp);
			}

	}

	/**
	 * Gives subclasses the node loaded in single-node mode.
	 */
	protected Node getNode()
	{
		return _node;
	}

	/**
	 * Converts a stored color string to a Color: null or "white" gives white, a case-insensitive
	 * AWT color name gives that constant, and "r,g,b" is parsed. For example "10,20,30" gives
	 * Color(10,20,30), while "10,20" or an unknown name falls back to white.
	 */
	protected Color getColor(String value){
		Color color = null;

		if (value!= null && !value.equalsIgnoreCase("white")) {
			if (value.equalsIgnoreCase("black")) {
				color = Color.black;

			} else if(value.equalsIgnoreCase("blue")) {
				color = Color.blue;

			}else if(value.equalsIgnoreCase("cyan")) {
				color = Color.cyan;

			}else if(value.equalsIgnoreCase("gray")) {
				color = Color.GRAY;

			}else if(value.equalsIgnoreCase("darkGray")) {
				color = Color.darkGray;

			}else if(value.equalsIgnoreCase("green")) {
				color = Color.green;

			}else if(value.equalsIgnoreCase("magenta")) {
				color = Color.magenta;

			}else if(value.equalsIgnoreCase("yellow")) {
				color = Color.yellow;

			}else if(value.equalsIgnoreCase("orange")) {
				color = Color.orange;

			}else if(value.equalsIgnoreCase("red")) {
				color = Color.red;

			}else if(value.equalsIgnoreCase("lightGray")) {
				color = Color.lightGray;

			}else if(value.contains(",")) {

				// Parts are not trimmed, so "10, 20, 30" makes Integer.parseInt throw
				// NumberFormatException, and a part outside 0..255 makes the Color constructor
				// throw.
				String[] rgb = value.split(",");
				if(rgb.length==3)
					color = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			}
		}else{
			color = Color.white;
		}

		// Catches every unmatched case so callers never receive null.
		if(color==null){
			color = Color.WHITE;
		}
		return color;
	}

    /**
     * Rebuilds _properties from scratch; the bean argument is not read.
     */
    @Override
    public void init(GBeanI bean)
    {
        // Nothing to show yet; _properties keeps whatever it held before.
        if (_node == null && _nodes==null)
            return;

		ProjectData data = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");

		_properties.clear();
        previousValue_ = null;

	if(_node != null) {
		// The node must be loaded into the data model before getPropertyValue can return its
		// properties.
		data.load(_node);
		if (_node.getType().equals("project") || _node.getType().equals("balloon")) {

			_properties.put(NodePropertyConfig.NAME_TRANSLATE, _node.getName());
			String value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));
			value = data.getPropertyValue(_node, "comments");
			_properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value==null?"":value);

		} else if (_node.getType().equals("box")) {

			_properties.put(NodePropertyConfig.NAME_TRANSLATE, _node.getName());
			String value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));
			value = data.getPropertyValue(_node, "comments");
			_properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value==null?"":value);
			value = data.getPropertyValue(_node, "attached file");
			_properties.put(ATTACHED_FILE_TRANSLATE, value == null ? "" : value);

		} else if (_node.getType().equals("process")) {

			_properties.put(NodePropertyConfig.NAME_TRANSLATE, _node.getName());
			String value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));
			value = data.getPropertyValue(_node, "comments");
			_properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value==null?"":value);
			value = data.getPropertyValue(_node, "sub-project path");
			// With directory matching the sub-project path is reduced to a Boolean, matching the
			// BOOLEAN editor getPropertyType returns in that mode; "" or null gives false.
			if (_ctx.isDirectoryMatching()) {
				Boolean val;
				if(value==null || value.length()<=0)
					val = false;
				else val = true;
				_properties.put(SUB_PROJECT_PATH_TRANSLATE, val);
			} else {
				_properties.put(NodePropertyConfig.SUB_PROJECT_PATH_TRANSLATE, value);
			}

		} else if (_node.getType().equals("table")) {

			_properties.put(NodePropertyConfig.NAME_TRANSLATE, _node.getName());
			String value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));
			value = data.getPropertyValue(_node, "subtype");
			_properties.put(NodePropertyConfig.SUBTYPE_TRANSLATE, value==null?"":value);

			// The three table lists go to ParentTablePropertyEditor fields, which
			// isPropertyModifiable reports as read-only.
			List<Node> nodeList = data.getParentTables(_node);
			_properties.put(ASSOCIATED_PARENT_TABLES_TRANSLATE, nodeList);
            List<String> list = data.getCombTableForTable(_node); 
            _properties.put(ASSOCIATED_COMBINED_TABLES_TRANSLATE, list);
            List<String> models = data.getAssociatedModels(_node);
            _properties.put(ASSOCIATED_MODELS_TRANSLATE, models);

			value = data.getPropertyValue(_node, "import path");
			_properties.put(NodePropertyConfig.IMPORT_PATH_TRANSLATE, value==null?"":value);
			value = data.getPropertyValue(_node, "import date");
			_properties.put(NodePropertyConfig.IMPORT_DATE_TRANSLATE, value==null?"":value);
            value = data.getPropertyValue(_node, "comments");
            _properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value==null?"":value);


		} else if (_node.getType().equals("parameter")) {


			String value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));
			value = data.getPropertyValue(_node, "import path");
			_properties.put(NodePropertyConfig.IMPORT_PATH_TRANSLATE, value==null?"":value);
			value = data.getPropertyValue(_node, "import date");
			_properties.put(NodePropertyConfig.IMPORT_DATE_TRANSLATE, value==null?"":value);
			value = data.getPropertyValue(_node, "comments");
			_properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value == null ? "" : value);

		} else if (_node.getType().equals("file")) {

			// The command is read first so that, when empty, the default lsub command can be
			// substituted before it is stored.
			String value = data.getPropertyValue(_node, "command");

			// set default command if empty is specified
			LsubParamMgr lsubParamMgr = _ctx.getInput(LsubParamMgr.class);
			if( (value==null || value.length()==0) && lsubParamMgr.getDefaultLsub() != null )
			{
				value = "lsub %f " + lsubParamMgr.getDefaultLsub().getParam();
				// Because previousValue_ was just cleared, this call applies; it records the value
				// as previousValue_, so an identical following setProperty call is ignored.
				setProperty(NodePropertyConfig.COMMAND_TRANSLATE, value); // also update property
			}

			_properties.put(NodePropertyConfig.COMMAND_TRANSLATE, value);

			_properties.put(NodePropertyConfig.NAME_TRANSLATE, _node.getName());

			value = data.getPropertyValue(_node, "comments");
			_properties.put(NodePropertyConfig.COMMENTS_TRANSLATE, value==null?"":value);

			value = data.getPropertyValue(_node, "path");
			_properties.put(NodePropertyConfig.PATH_TRANSLATE, value==null?"":value);

			value = data.getPropertyValue(_node, "color");
			_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


			List<String> tables = data.getAssociatedTableNameForFile(_node);
			_properties.put(TABLE_USED_TRANSLATE, tables);

			value = data.getPropertyValue(_node, "deferred");
			_properties.put(DEFERRED_TRANSLATE, value==null?"":value);


			value = data.getPropertyValue(_node, "Tapes table");
			_properties.put(TAPES_TABLE_TRANSLATE, value==null?"":value);

			value = data.getPropertyValue(_node, "validation");
			_properties.put(VALIDATION_TRANSLATE, value==null?"":value);

			// Tags are stored as CSV; a missing value becomes an empty TagSet rather than null.
			value = data.getPropertyValue(_node, "tags");
			if(value==null) value = "";

			TagSet tags = new TagSet();
			tags.setFromCSV(value);
			_properties.put(TAGS_TRANSLATE, tags);

		}
	}

	// Multi-node mode: a shared field shows the common value when every node agrees, otherwise
	// null. The first node's value, possibly null, is the reference compared against the rest.
	if(_nodes!=null)
	{
	    // This local variable hides the field and stands for the first node of the list, the
	    // reference for every comparison.
	    Node _node = _nodes.get(0);
	    int size = _nodes.size();

	    String value = data.getPropertyValue(_node, "color");
	    for (int i = 1; i < size; i++)
	    {
	   	 Node node = _nodes.get(i);
	   	 if (!Objects.equals(value, data.getPropertyValue(node, "color")))
	   	 {
			value = null;
	   		 break;
		   }
		 }

		// Disagreeing colors give null here, which getColor shows as white.
		_properties.put(NodePropertyConfig.COLOR_TRANSLATE, getColor(value));


	    value = data.getPropertyValue(_node, "command");
	    for (int i = 1; i < size; i++)
	    {
	   	 Node node = _nodes.get(i);
	   	 if (!Objects.equals(value, data.getPropertyValue(node, "command")))
	   	 {
	   		value = null;
	   		 break;
		   }
		 }

		 // Disagreeing commands stay null, so the dialog shows no command.
		 if (value == null) {
			 _properties.put(NodePropertyConfig.COMMAND_TRANSLATE, null);
		 } else {
			 LsubParamMgr lsubParamMgr = _ctx.getInput(LsubParamMgr.class);
			 if( (value==null || value.length()==0) && lsubParamMgr.getDefaultLsub() != null )
			 {
				 value = "lsub %f " + lsubParamMgr.getDefaultLsub().getParam();
				 // setProperty with a null command only resets previousValue_, so the shown
				 // default is not written to any node.
				 setProperty(NodePropertyConfig.COMMAND_TRANSLATE, null);
			 }
			 _properties.put(NodePropertyConfig.COMMAND_TRANSLATE, value);
		 }

		value = data.getPropertyValue(_node, "deferred");
		for (int i = 1; i < size; i++)
		{
			Node node = _nodes.get(i);
			if (!Objects.equals(value, data.getPropertyValue(node, "deferred")))
			{
				value = null;
				break;
			}
		}
		// Disagreement and a common missing value both show as an empty string.
		_properties.put(DEFERRED_TRANSLATE, value == null ? "" : value);

		value = data.getPropertyValue(_node, "validation");
		for (int i = 1; i < size; i++)
		{
			Node node = _nodes.get(i);
			if (!Objects.equals(value, data.getPropertyValue(node, "validation")))
			{
				value = null;
				break;
			}
		}
		_properties.put(VALIDATION_TRANSLATE, value == null ? "" : value);

	}

}
    /**
     * No bean is backing this config; callers receive null.
     */
    @Override
    public GBeanI getGBean()
    {
        return null;
    }

    /**
     * Stores an edited value in _properties and, for color or command in multi-node mode, persists
     * it to every listed node that has that field.
     */
    @Override
    public void setProperty(String key, Object value)
    {
		// empty values are only remembered, not stored
		if( !key.equals(SUB_PROJECT_PATH_TRANSLATE) && !key.equals(VALIDATION_TRANSLATE) && ((value == null && !key.equals(COMMENTS_TRANSLATE)) || (value instanceof String && ((String)value).length() <= 0 && !key.equals(COMMENTS_TRANSLATE)))){
			// The value is remembered but _properties is not changed, so clearing a field other
			// than comments, sub-project path or validation keeps its old value.
			previousValue_ = value;
		}
        else if (!value.equals(previousValue_)) {
			previousValue_ = value;

			// && binds tighter than ||, so the raw "name" key is always checked while the
			// translated name key is checked only on file nodes.
			if (("name".equals(key) || NodePropertyConfig.NAME_TRANSLATE.equals(key) && _node.getType().equals("file")) && value instanceof String) {
				String val = (String) value;
				Status check = Node.checkName(_node.getType(), val);

				if (check.hasFailed()) {
					JOptionPane.showMessageDialog(_ctx.getInput(Window.class),
							ComponentBuilder.buildMessageBox("Sorry, this name is invalid: '" + val + "'", check.getShortMsg()+"\nName must start with a word character (letter, digit, or underscore); other available characters are: . - @ # ~ = + % ,"),
							"Illegal name", JOptionPane.WARNING_MESSAGE);
					// previousValue_ already holds the rejected name, so sending the same invalid
					// name again is skipped without a second warning.
					return;
				}
			}

			_properties.put(key, value);

			// Only color and command are propagated, and only when setNode was called with a list.
			if ((key.equals(COLOR_TRANSLATE) || key.equals(COMMAND_TRANSLATE) ) && _ListProp.size() > 0) {
				ProjectData data = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
				DataServiceI service = (DataServiceI) _ctx.getInput(ServiceManager.class).get("DATA");

				for (int i=0 ; i<_ListProp.size() ; i++) {
					LinkedHashMap<String, Object> tmp = _ListProp.get(i);
					// Only maps holding the key are changed: color exists for project, balloon,
					// box, process, table and file nodes, command only for file nodes.
					if (tmp.containsKey(key)) {
						tmp.put(key, value);
						String propertyName = getOriginalNameByTranslate(key);
						// Relies on nodesClr having the node for index i, as set in setNode with a
						// list.
						Property p = data.getProperty(nodesClr.get(i), propertyName);

						if (key.equals(COLOR_TRANSLATE)) {
							Color c = (Color)value;
							// Written as "r,g,b" so getColor can read it back; Color.orange, for
							// example, is stored as "255,200,0".
							p.setValue(c.getRed()+","+c.getGreen()+","+c.getBlue());
						}
						else if (key.equals(COMMAND_TRANSLATE)) {
							p.setValue((String)value);
						}
						// Each matching node is saved by its own update call on the DATA service.
						service.update(p);
					}

				}
			}
		}
    }

    /**
     * Returns null for a label init did not fill for the current node type.
     */
    @Override
    public Object getProperty(String key)
    {
        return _properties.get(key);
    }

    @Override
    public Iterator getKeys()
    {
        return _properties.keySet().iterator();
    }

    /**
     * An empty identifier is returned for every instance.
     */
    @Override
    public String buildPersistentID()
    {
        return "";
    }

    /**
     * Chooses the dialog editor for a label, building list editors fresh on each call and falling
     * back to _propertyTypes.
     */
    @Override
    public PropertyType getPropertyType(String propertyName)
    {
        // The choices are the command values in cmdNameMap_ order; valueForm_ shows each as its
        // configuration key.
        if(propertyName.equals(COMMAND_TRANSLATE)){
            List<String> commands = new ArrayList<String>(cmdNameMap_.keySet());
            return PropertyTypes.createMonoselectionPropertyType(commands,valueForm_,false);
        }
        else if(propertyName.equals(DEFERRED_TRANSLATE)){
            List<String> options = new ArrayList<>();
            options.add(Translator.translate("YES"));
            options.add(Translator.translate("NO"));
            return PropertyTypes.createMonoselectionPropertyType(options);
        }
        else if(propertyName.equals(PATH_TRANSLATE)){
            return PropertyTypes.PATH_TO_FILE;
        }
        else if(propertyName.equals(ATTACHED_FILE_TRANSLATE)){
            return PropertyTypes.PATH_TO_FILE;
        }
        else if(propertyName.equals(SUB_PROJECT_PATH_TRANSLATE)){
            // In directory-matching mode the field holds a Boolean set by init, so a checkbox is
            // used.
            if (_ctx.isDirectoryMatching())
                return PropertyTypes.BOOLEAN;

            // The sub-project editor gets the project home path as its start data.
            PropertyType ppType = PropertyTypes.createCustomPropertyType(SubProjectPropertyEditor.class, "");
            Object[] init = new Object[1];
            init[0] = _ctx.getInput(Project.class).getProjectHomePath();
            ppType.setInitData(init);
            return ppType;
        }
        else if(propertyName.equals(ASSOCIATED_PARENT_TABLES_TRANSLATE)){
            PropertyType ppType = PropertyTypes.createCustomPropertyType(ParentTablePropertyEditor.class,false);
            Object[] init = new Object[1];
            init[0] = "T";
            ppType.setInitData(init);
            return ppType;
        }
		else if(propertyName.equals(ASSOCIATED_COMBINED_TABLES_TRANSLATE)){
			PropertyType ppType = PropertyTypes.createCustomPropertyType(ParentTablePropertyEditor.class,false);
			Object[] init = new Object[1];
			init[0] = "T";
			ppType.setInitData(init);
			return ppType;
		}
		else if(propertyName.equals(TABLE_USED_TRANSLATE)){
                // Table-used gets the same editor as the parent tables but without the "T" start
                // data.
                return PropertyTypes.createCustomPropertyType(ParentTablePropertyEditor.class, false);
        }
        else if(propertyName.equals(ASSOCIATED_MODELS_TRANSLATE)){
            PropertyType ppType = PropertyTypes.createCustomPropertyType(ParentTablePropertyEditor.class, false);
            Object[] init = new Object[]{"M"};
            ppType.setInitData(init);
            return ppType;
        }
        else if(propertyName.equals(TAGS_TRANSLATE)){
            // Offers one predefined tag, the translated RANDOM, beside any free tags.
            return PropertyTypes.createTagSetPropertyTypeWithPredefinedTags(new HashSet<>(Arrays.asList(Translator.translate("RANDOM"))));
        }
        else{
            return _propertyTypes.get(propertyName);
        }
    }

    /**
     * Keys are sorted first, so choices follow alphabetical key order; if two keys share a command
     * value, the later key becomes its label while the value keeps the position of its first
     * insertion.
     */
    protected void resetMapCommandName(){
        try{
            Config config =(Config)_ctx.getConfig();
            Map<String,String> submitCmds =config.getMapFromType("submit");

            cmdNameMap_.clear();

            List<String> keyList = new ArrayList<String>(submitCmds.keySet());
            Collections.sort(keyList);
            for(String key : keyList)
                cmdNameMap_.put(submitCmds.get(key), key);
        }
        catch(Exception e){
        }
    }

    /**
     * Names, comments, path, editor, command, deferred, validation, tapes table, color,
     * sub-project path, attached file and tags are editable.
     */
    @Override
    public boolean isPropertyModifiable(String propertyName)
    {
		if (propertyName.equals(COMMENTS_TRANSLATE) || propertyName.equals(NAME_TRANSLATE) )
		{
			return true;

		} else if (propertyName.equals(PATH_TRANSLATE) || propertyName.equals("editor")) {
			return true;

		}  else if (propertyName.equals(COMMAND_TRANSLATE) 	|| propertyName.equals(DEFERRED_TRANSLATE) || propertyName.equals(VALIDATION_TRANSLATE) || propertyName.equals(TAPES_TABLE_TRANSLATE)) {
			return true;

		} else if (propertyName.equals(COLOR_TRANSLATE)) {
			return true;
		} else if (propertyName.equals(SUB_PROJECT_PATH_TRANSLATE)) {
			return true;
		}
		else if (propertyName.equals(ATTACHED_FILE_TRANSLATE)) {
			return true;
		}
		else if (propertyName.equals(TAGS_TRANSLATE)) {
			return true;
		}
		else {

            // Subtype, import path and date, table used and the associated table and model lists
            // are read-only.
            return false;
		}
    }
    /**
     * Every instance compares as equal to any object.
     */
    @Override
    public int compareTo(Object o)
    {
        return 0;
    }

	public List<Node> getNodes() {
		return _nodes;
	}

	/**
	 * Switches on multi-node mode and reloads; a node set earlier is kept, so init fills its
	 * fields and then overrides the four shared ones.
	 */
	public void setNodes(List<Node> nodes) {
		_nodes = nodes;
		init(null);
	}

	/**
	 * A label with no mapping is returned unchanged, so a raw key such as "editor" passes through
	 * as is.
	 */
	public String getOriginalNameByTranslate(String translate){
		// Filled on the first call, since the translated constants are already set by then.
		if(mapOriginalNameByTranslate.isEmpty()) {
			mapOriginalNameByTranslate.put(COLOR_TRANSLATE, "color");
			mapOriginalNameByTranslate.put(PATH_TRANSLATE, "path");
			mapOriginalNameByTranslate.put(DEFERRED_TRANSLATE, "deferred");
			mapOriginalNameByTranslate.put(COMMENTS_TRANSLATE, "comments");
			mapOriginalNameByTranslate.put(NAME_TRANSLATE, "name");
			mapOriginalNameByTranslate.put(VALIDATION_TRANSLATE, "validation");
			mapOriginalNameByTranslate.put(COMMAND_TRANSLATE, "command");
			mapOriginalNameByTranslate.put(SUBTYPE_TRANSLATE, "subtype");
			mapOriginalNameByTranslate.put(IMPORT_PATH_TRANSLATE, "import path");
			mapOriginalNameByTranslate.put(IMPORT_DATE_TRANSLATE, "import date");
			mapOriginalNameByTranslate.put(TAPES_TABLE_TRANSLATE, "Tapes table");
			mapOriginalNameByTranslate.put(ATTACHED_FILE_TRANSLATE, "attached file");
			mapOriginalNameByTranslate.put(SUB_PROJECT_PATH_TRANSLATE, "sub-project path");
			mapOriginalNameByTranslate.put(TAGS_TRANSLATE, "tags");
		}


		if(mapOriginalNameByTranslate.containsKey(translate)) return mapOriginalNameByTranslate.get(translate);

		return translate;
	}
}
