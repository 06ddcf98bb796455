/*
 * Lets a property editor framework show and change an icon value through one button. init stores
 * the observer that actionPerformed later notifies, so it must run before the first click;
 * setValue is the only way a value enters besides the file chooser, and it updates the button's
 * icon and tooltip to match. A chosen file always ends up stored as an ImageIcon, while a value
 * set from outside may stay a path string.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.application.FilePreviewer;
import ru.telbeza.core.foundation.application.ImageFilter;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * Editor of an icon: a button showing the icon; a click chooses an image file, whose icon becomes
 * the value. A value may also be the path of an image file (see AppIconEditor).
 */
public class IconEditor
	implements PropertyEditorI,
			   ActionListener
{
	private JPanel panel_ = new JPanel();
	private JButton button_ = new JButton();
	private Object value_;
	private PropertyEditorObserverI master_;
	private Object userObject_;

	private static final Dimension BUTTON_DIMENSION = new Dimension(70, 30);

public IconEditor()
{
	panel_.add(button_);
	button_.addActionListener(this);
	// Zero insets give the icon the whole 70 by 30 area of the button.
	button_.setMargin(new Insets(0, 0, 0, 0));
	button_.setFocusable(false);
	button_.setPreferredSize(BUTTON_DIMENSION);
	button_.setMinimumSize(BUTTON_DIMENSION);
}

public JButton getButton()
{
	return button_;
}

public PropertyEditorObserverI getMaster()
{
	return master_;
}

public void init(PropertyEditorObserverI observer,
				 PropertyType pt,
				 Object parentGUI)
{
	master_ = observer;
}

/**
 * Does nothing: the shown value changes only through setValue or a file choice.
 */
public void reset(PropertyType pt,
				  Object value)
{
}

public Component getEditorComponent()
{
	return panel_;
}

public Object getValue()
{
	return value_;
}

/**
 * An icon is shown as it is, a path as the icon of its file (with the path as tooltip).
 */
public void setValue(Object o)
{
	// The raw object is kept, so a path string stays a string in getValue even though the button
	// shows its image.
	value_ = o;
	if (o instanceof Icon)
	{
		button_.setIcon((Icon) o);
		button_.setToolTipText(null);
	}
	else if (o instanceof String)
	{
		button_.setIcon(new ImageIcon((String) o));
		button_.setToolTipText((String) o);
	}
	else
	{
		// Null or any other type clears icon and tooltip; after null, isValid reports false.
		button_.setIcon(null);
		button_.setToolTipText(null);
	}
}

public void allowEdition(boolean b)
{
	button_.setEnabled(b);
}

public void actionPerformed(ActionEvent e)
{
	JFileChooser chooser = new JFileChooser();
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setDialogTitle(Translator.translate("CHOOSE_AN_ICON"));
	chooser.setAccessory(new FilePreviewer(chooser));
	chooser.setFileFilter(new ImageFilter());
	if (chooser.showOpenDialog(panel_) == JFileChooser.APPROVE_OPTION)
	{
		// Stores an Icon, not the path, then tells the observer with explicit validation;
		// cancelling the dialog changes nothing.
		setValue(new ImageIcon(chooser.getSelectedFile().getAbsolutePath()));
		master_.notifyUpdate(this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
	}
}

public boolean hasFixedHeight()
{
	return true;
}

public Object getUserObject()
{
	return userObject_;
}

public void setUserObject(Object userObj)
{
	userObject_ = userObj;
}

@Override
public boolean isValid()
{
	return value_ != null;
}

@Override
public Component[] getCustomComponents()
{
	return new Component[0];
}
}
