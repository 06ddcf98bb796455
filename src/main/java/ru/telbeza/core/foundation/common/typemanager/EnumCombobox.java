/*
 * Swing combo box that lists every constant of an enum and acts as an EditorI, with the selected
 * item as the edited value. Its renderer shows each constant by the translated text of a
 * UserFriendlyName annotation on the constant's field, or else by the constant's text with
 * underscores turned into spaces.
 */
package ru.telbeza.core.foundation.common.typemanager;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.EnumSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.utils.Translator;

public class EnumCombobox< T extends Enum< T > > extends JComboBox implements
	EditorI
{
	private static final Logger LOGGER= Logger
		.getLogger(EnumCombobox.class);

	public EnumCombobox(Class< T > enumClass)
	{
		// allOf yields constants in declaration order, which becomes the list order.
		EnumSet< T > values= EnumSet.allOf(enumClass);
		DefaultComboBoxModel model= (DefaultComboBoxModel)this
			.getModel();
		for(Object val: values.toArray())
		{
			model.addElement(val);
		}
		this.setRenderer(new ListCellRenderer()
		{
			// One label is reused for every cell, so each call overwrites its text before
			// returning it.
			JLabel label_= new JLabel();

			@Override
			public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus)
			{
				// The lookup below takes this text as a public field name, so it depends on
				// toString giving the constant's name.
				String strRepresentation= value.toString();
				try
				{
					// When the lookup fails, the error is logged and the raw text is still shown.
					Field theField=
						value.getClass().getField(strRepresentation);
					UserFriendlyName name=
						theField.getAnnotation(UserFriendlyName.class);
					if(name != null)
					{
						strRepresentation=
							Translator.translate(name.value());
					}
					else
					{
						// in case name is set by default: NAME_LIKE_THIS
						strRepresentation=
							strRepresentation.replaceAll("_", " ");
					}
				}
				catch(Exception e)
				{
					LOGGER.error("Failed to get field '"
						+ strRepresentation + "' in class '" + value
						+ "'", e);
				}
				label_.setText(strRepresentation);
				return label_;
			}
		});
	}

	public Component getEditorComponent()
	{
		return this;
	}

	public Object getValue()
	{
		return this.getSelectedItem();
	}

	public void setValue(Object obj)
	{
		this.setSelectedItem(obj);
	}

	/**
	 * Returns 1 as the click count this editor reports.
	 */
	public int getClickCountEditing()
	{
		return 1;
	}
}
