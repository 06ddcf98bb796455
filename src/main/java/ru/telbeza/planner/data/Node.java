/*
 * Represents a named, typed element of a planner project on top of FlowElement, from which it
 * inherits its id and parent id. Type strings come from the *_TYPE_PROP constants, and
 * getNameFromType turns some of them into display names. Identity rests on the id alone: equals
 * and hashCode use only the id, while compareTo orders by name first and falls back to the id.
 * checkName validates a proposed name against a single pattern and reports the offending
 * characters through a Status.
 */
package ru.telbeza.planner.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Planner project model object.
 */
public class Node extends FlowElement implements Comparable<Node> {
	/**
	 * Column name indicating field, which describe type of dao object {@link #getType()}.
	 */
	public static final String TYPE_FIELD = "type";
	
	/**
	 * Column name indicating field, which describe name of dao object {@link #getName()}.
	 */
	public static final String NAME_FIELD = "name";

	public static final String PROJECT_TYPE_PROP = "project";
	public static final String FOLDER_TYPE_PROP = "folder";
	public static final String TASK_TYPE_PROP = "task";
	public static final String PROCESS_TYPE_PROP = "process";
	public static final String PROCESS_NAME_PROP = "Folder";
	public static final String FILE_TYPE_PROP="file";
	public static final String FILE_NAME_PROP="File";
	public static final String TABLE_TYPE_PROP = "table";
	public static final String SHARE_TYPE_PROP = "share";
	public static final String PARAMETER_TYPE_PROP = "parameter";
	public static final String PARAMETER_NAME_PROP = "Parameter";
	public static final String BOX_TYPE_PROP = "box";
	public static final String BOX_NAME_PROP = "Box";
	public static final String BALLOON_TYPE_PROP = "balloon";
	public static final String BALLOON_NAME_PROP = "Balloon";
	
	/**
	 * The pattern must match the whole name. The first character must be a letter, digit or
	 * underscore, and later ones may also be @ # ~ = + , % - or a dot. An empty name never
	 * matches. NODE_NAME_LOGIC states this rule in user-facing words, so the two must be edited
	 * together.
	 */
	private static final Pattern NODE_NAME_PATTERN = Pattern.compile("\\w[\\w@#~=+,%\\-\\.]*");
	public static final String NODE_NAME_LOGIC = "Name must start with a word character (letter, digit, or underscore); other available characters are: . - @ # ~ = + % ,";
	
	private String type;
	private String name;

	/**
	 * Both constructors set id to -1 rather than the int default 0. Because equals compares ids
	 * only, nodes fresh from a constructor are equal to one another until setId runs.
	 */
	public Node() {
		name = "";
		id = -1;
	}
	
	public Node(String name) {
		this.name = name;
		id = -1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int compareTo(Node o) {
		// Orders by name, then by id. For example, "b" with id 1 sorts after "a" with id 9, and
		// two nodes both named "a" sort by id. A null name on this node throws
		// NullPointerException.
		int com = getName().compareTo(o.name);
		if (com == 0) {
			com = (Integer.valueOf(getId())).compareTo(o.getId());
		}
		return com;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Node) {
			Node node = (Node)obj;
			return Integer.valueOf(getId()).equals(node.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(getId()).hashCode();
	}

	public static String getNameFromType(String type) {
		// Unmapped types pass through unchanged, e.g. "task" stays "task" while "process" becomes
		// "Folder". A null type throws at the first equals.
		String name = type;
		if (type.equals(Node.PROCESS_TYPE_PROP)) {
			name = Node.PROCESS_NAME_PROP;
		} else if (type.equals(Node.PARAMETER_TYPE_PROP)) {
			name = Node.PARAMETER_NAME_PROP;
		} else if (type.equals(Node.BALLOON_TYPE_PROP)) {
			name = Node.BALLOON_NAME_PROP;
		} else if (type.equals(Node.FILE_TYPE_PROP)) {
			name = Node.FILE_NAME_PROP;
		} else if (type.equals(Node.BOX_TYPE_PROP)) {
			name = Node.BOX_NAME_PROP;
		}
		return name;
	}

	public static Status checkName(final String type, final String name) {
		// Balloon names skip the pattern check entirely.
		if (BALLOON_TYPE_PROP.equals(type)) return Status.fromSuccess();

		final Matcher m = NODE_NAME_PATTERN.matcher(name);
		// On failure, the message receives the name with every matching run removed, leaving only
		// the rejected characters. For example, "my file" yields " " and "a/b$" yields "/$".
		return m.matches() ? Status.fromSuccess()
		                   : Status.fromError(String.format(Translator.translate("ILLEGAL_CHARACTERS_IN_NAME"),
		                                                    name.replaceAll(NODE_NAME_PATTERN.pattern(), ""))
		                   );

	}
}
