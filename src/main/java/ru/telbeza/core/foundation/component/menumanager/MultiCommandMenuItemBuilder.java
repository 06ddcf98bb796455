package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Builds a submenu with one item per command builder returned for the context. It can also return
 * the single item in place of the submenu.
 */
public abstract class MultiCommandMenuItemBuilder implements MenuEntryBuilderI {

	private String label_;
	private Image icon_;

	/**
	 * If set and there is a single {@link CommandBuilder}, the item built for it
	 * is returned instead of the parent menu. Its label becomes the parent menu
	 * label, followed by the item label if that one is not empty:
	 * 
	 * <pre>
	 * "parentMenuItemLabel (attachedItemLabel)"
	 * </pre>
	 */
	private boolean inlineSingleItem_;

	/**
	 * Specifies whether to inline the single item associated to this menu entry, or
	 * not.
	 * 
	 * @param inline {@code true}: the single item is inlined
	 */
	public void setInlineSingleItem(boolean inline) {
		inlineSingleItem_ = inline;
	}

	/**
	 * Specifies the label of this menu entry.
	 * 
	 * @param label the label
	 */
	public void setLabel(String label) {
		label_ = label;
	}

	/**
	 * Specifies the image of this menu entry. If the single item is inlined, the
	 * image is set on that item. Else, the image is used for the parent menu item.
	 * 
	 * @param icon the icon 
	 */
	public void setIcon(Image icon) {
		icon_ = icon;
	}

	/**
	 * Returns the builders of the menu items that will appear in this parent menu (if the menu item is visible).
	 * 
	 * @param context the context used when populating the menu.
	 * @return the builders of the menu items
	 * @see #isMenuVisible(ContextI)
	 */
	public abstract CommandBuilder[] getCommandBuilders(ContextI context);

	/**
	 * Decides whether the menu item itself should appear in the menu or not.
	 * 
	 * @param context the context
	 * @return {@code true}: the parent menu item should appear in the menu
	 */
	public boolean isMenuVisible(ContextI context) {
		return true;
	}

	/**
	 * Builds the parent menu item (based on a list of menu items provided by
	 * {@link #getCommandBuilders(ContextI)}) if it is visible (see
	 * {@link #isMenuVisible(ContextI)}).
	 * 
	 * {@inheritDoc}
	 * 
	 * @param context {@inheritDoc}
	 */
	@Override
	public Component buildMenuEntry(ContextI context) {
		// A hidden menu yields null, so the entry is left out.
		return !isMenuVisible(context) ? null : populateMenu(context, new JMenu(label_));
	}

	/**
	 * Populates the {@link JMenu} with its sub {@link JMenuItem}.
	 * <p>
	 * If the {@link #setInlineSingleItem(boolean) inline single item} property is
	 * {@code true} and there is a single builder, the item built for it is
	 * returned instead of the menu, labelled:
	 * </p>
	 * 
	 * <pre>
	 * "parentMenuItemLabel (attachedItemLabel)"
	 * </pre>
	 * <p>
	 * The icon set with {@link #setIcon(Image)}, if any, is set on the returned
	 * component; otherwise an empty icon is set if the menu has no icon.
	 * </p>
	 * 
	 * @param context the context used to build the items
	 * @param submenu the menu to populate
	 * @return the populated menu, or the inlined single item
	 */
	public AbstractButton populateMenu(ContextI context, JMenu submenu) {
		AbstractButton result = submenu;
		CommandBuilder[] builders = getCommandBuilders(context);
		if (builders != null && builders.length > 0) {
			for (int i = 0; i < builders.length; i++) {
				CommandBuilder builder = builders[i];
				JMenuItem item = new JMenuItem(builder.getLabel());
				item.setAccelerator(builder.getKeyStroke());
				Image image = builder.getImage();
				if (image != null) {
					item.setIcon(ImageIconService.getScaled(image, MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
				}
				String desc = builder.getDescription();
				// Descriptions made only of whitespace are dropped after trimming.
				if (desc != null) {
					desc = desc.trim();
				}
				if (desc != null && desc.length() > 0) {
					item.setToolTipText(desc);
				}
				// Applicability is checked synchronously for every item while the menu is built.
				if (builder.isApplicableTo(context)) {
					item.addActionListener(new LateCommandActionListener(builder, context));
				} else {
					item.setEnabled(false);
				}
				submenu.add(item);
			}
		} else {
			submenu.setEnabled(false);
		}
		// Inlining is done after the items are added; with one builder, getItem(0) is the item
		// just added. For label "Export" and item "PDF" the result is "Export (PDF)".
		if (builders != null && inlineSingleItem_ && builders.length == 1) {
			JMenuItem item = submenu.getItem(0);
			String label = Translator.translate(submenu.getText());
			// Fails on a null item label; an empty item label leaves just the parent label.
			if (!item.getText().isEmpty()) {
				label += " (" + Translator.translate(item.getText()) + ")";
			}
			item.setText(label);
			result = item;
		}
		if (icon_ != null) {
			result.setIcon(ImageIconService.getScaled(icon_, MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
		} else if (submenu.getIcon() == null) {
			result.setIcon(ImageIconService.getEmptyIcon(MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
		}
		return result;
	}
}
