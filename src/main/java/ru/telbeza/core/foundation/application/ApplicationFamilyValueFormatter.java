package ru.telbeza.core.foundation.application;

import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.common.ValueFormatter;

/**
 * The ValueFormatter<ApplicationFamily>.<br>
 * This ApplicationFamilyValueFormatter is an implementation of ValueFormatter
 * class builds for APpliSite frame. It's a Value formatter for application
 * family.<br>
 * <p>
 * For example, there is one list for formatting the value in combobox.
 * <ul>
 * Family1
 * <ul>
 * --Family2
 * <ul>
 * --Family3
 * <ul>
 * --Generic Text
 * </ul>
 * --Family4
 * </ul>
 * --Family5
 * </ul>
 * </p>
 *
 * @see ValueFormatter
 * @see ValueFormatter#getDisplayableText(Object)
 * @see ValueFormatter#getDisplayableImage(Object)
 */
public class ApplicationFamilyValueFormatter implements
		ValueFormatter<ApplicationFamily> {

	public ImageIcon getDisplayableImage(ApplicationFamily value) {
		return null;
	}

	/**
	 * This method gets the item that we want to get by the application family.
	 *
	 * @param value the application that we want to get.
	 * @return String the string to be got.
	 */
	public String getDisplayableText(ApplicationFamily value) {
		if (value == null) return "";
		String appFamilyName = value.getApplicationFamilyName();
		int offset = 0;
		// The depth counts ancestors: a top-level family has 0, its child 1, and so on.
		for (ApplicationFamily ancestor = value.getApplicationFamilyParent(); ancestor != null; ancestor = ancestor
				.getApplicationFamilyParent())
			offset++;
		StringBuffer buffer = new StringBuffer();
		// Each level adds one "--" prefix; a family at depth 2 named X shows as "----X".
		for (int i = 0; i < offset; ++i)
			buffer.append("--");
		buffer.append(appFamilyName);
		return buffer.toString();
	}
}
