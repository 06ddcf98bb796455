/*
 * Named string value attached to a FlowElement, with a unit and a CLASS string alongside the
 * value. The constants are the property names the program uses, such as the geometry keys width,
 * height, x and y, plus color, comments, paths, commands and tags. A Property is built empty, from
 * four strings, or as a copy of another Property. The two filled constructors share init, so all
 * four fields are always set together.
 */
package ru.telbeza.planner.data;

public class Property extends FlowElement {
	
	public static final String WIDTH_PROPERTY = "width";
	public static final String HEIGHT_PROPERTY = "height";
	public static final String COLOR_PROPERTY = "color";
	public static final String COMMENTS_PROPERTY = "comments";
	public static final String X_PROPERTY = "x";
	public static final String Y_PROPERTY = "y";
	public static final String TEMPLATE_PROPERTY = "template";
	public static final String PATH_PROPERTY = "path";
	public static final String EDITOR_PROPERTY = "editor";
	public static final String COMMAND_PROPERTY = "command";
	public static final String DEFERRED_PROPERTY = "deferred";
	public static final String TAPES_TABLE_PROPERTY = "Tapes table";
	public static final String VALIDATION_PROPERTY = "validation";
	public static final String ID_ORACLE_PROPERTY = "id_oracle";
	public static final String SUB_PROJECT_PATH_PROPERTY = "sub-project path";
	/** sous-type */
	public static final String SUB_TYPE_PROPERTY = "subtype";
	public static final String IMPORT_PATH_PROPERTY = "import path";
	public static final String IMPORT_DATE_PROPERTY = "import date";
	/** name of file attached to node (if any) */
	public static final String ATTACH_PROPERTY = "attached file";

	/** tags describing the node */
	public static final String TAGS = "tags";

	private String name;
	private String value;
	private String unit;
	/**
	 * The upper-case name CLASS is legal because Java reserves only the lower-case word class.
	 */
	private String CLASS;

	public Property() {
		super();
	}

	/**
	 * FlowElement's no-argument constructor runs implicitly before init.
	 */
	public Property(String name, String value, String unit, String CLASS) {
		init(name, value, unit, CLASS);
	}

	public Property(Property source) {
		// Copies the FlowElement part first through its own copy constructor, then the four
		// strings. Sharing the strings with the source is harmless because they are immutable.
		super(source);
		init(source.getName(), source.getValue(), source.getUnit(), source.getCLASS());
	}

	private void init(String name, String value, String unit, String CLASS) {
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.CLASS = CLASS;
	}

	public String getCLASS() {
		return CLASS;
	}

	public void setCLASS(String CLASS) {
		this.CLASS = CLASS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
