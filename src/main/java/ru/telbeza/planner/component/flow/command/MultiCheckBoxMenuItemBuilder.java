/*
 * Builds a submenu of checkbox items, one for each TableCommandBuilder the subclass supplies, and
 * copies each item's checked state back into its builder through setSelected whenever it changes.
 * Items whose builder is not applicable to the context are disabled, and a null or empty builder
 * array disables the whole submenu.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.LateCommandActionListener;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public abstract class MultiCheckBoxMenuItemBuilder implements MenuEntryBuilderI
{
	private String label_;

	/**
	 * The label is a translation key; it is translated when buildMenuEntry runs.
	 */
	public void setLabel(String label)
	{
		label_ = label;
	}

	public abstract TableCommandBuilder[] getCommandBuilders(ContextI context);

	@Override
	public Component buildMenuEntry(ContextI context)
	{
		JMenu submenu = new JMenu(Translator.translate(label_));
		final TableCommandBuilder[] cmdBuilders = getCommandBuilders(context);
		if (cmdBuilders != null && cmdBuilders.length > 0)
		{
			for (int i = 0; i < cmdBuilders.length; i++)
			{
				final TableCommandBuilder builder = cmdBuilders[i];
				final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Translator.translate(builder.getLabel()));
				item.setAccelerator(builder.getKeyStroke());
				item.setSelected(builder.isSelected());
				// At build time the item starts from builder.isSelected, and each later toggle
				// updates the builder.
				item.addItemListener(new ItemListener()
				{
					@Override
					public void itemStateChanged(ItemEvent e)
					{
						if (e.getStateChange() == ItemEvent.SELECTED)
						{
							builder.setSelected(true);
						}
						else
							builder.setSelected(false);
					}
				});

				Image image = builder.getImage();
				if (image != null)
					item.setIcon(ImageIconService.getScaled(image, 22, 22));

				String desc = builder.getDescription();
				if (desc != null)
					desc = desc.trim();
				// A description that is blank after trimming gives no tooltip.
				if (desc != null && desc.length() > 0)
					item.setToolTipText(desc);

				if (builder.isApplicableTo(context))
					item.addActionListener(new LateCommandActionListener(builder, context));
				else
					item.setEnabled(false);

				submenu.add(item);
			}
		}
		else
			submenu.setEnabled(false);
		// Gives the submenu a blank 22x22 icon, the same size as the scaled item icons.
		submenu.setIcon(ImageIconService.getEmptyIcon(22, 22));
		return submenu;
	}
}
