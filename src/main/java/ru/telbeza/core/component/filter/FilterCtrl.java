/*
 * Builds and drives the Swing widgets of a filter view: one row per criterion, made of a dropdown
 * button and a value editor, plus an "Add a filter" button. Each row's menus and editor write
 * straight into the FilterModel taken from the view, then refresh the view and send signals.
 * Operator and value edits use the quiet setter and send SIGNAL_VALIDATE themselves. Property
 * changes, additions and removals go through the notifying setter, and additions and removals also
 * send CHANGE_PANEL_SIZE_SIGNAL with 30 or -30.
 */
package ru.telbeza.core.component.filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import org.apache.commons.lang.mutable.MutableBoolean;

import ru.telbeza.core.foundation.common.property.FlagsHelper;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

public class FilterCtrl extends GUIController {

	/**
	 * Signal name sent with the criterion key after an operator change or an explicitly validated
	 * value edit, and with the fixed argument "stp" on refresh.
	 */
	static final String SIGNAL_VALIDATE = "Validate";

	@Override
	protected void initActions() {
	}

	/**
	 * True as long as the model does not report itself full.
	 */
	public boolean checkAddCriterion() {
		FilterModel model = (FilterModel) getView().getModel();
		return (!model.isFull());
	}

	public void doRefresh(ActionEvent e) {
		send(SIGNAL_VALIDATE, "stp");
	}

	/**
	 * Builds one criterion row. The value must be an OperatorValue, and the first element of the
	 * key's property type init data must be the type of the compared value, which supplies both
	 * the operators and the editor.
	 */
	JPanel buildFilterLine(final String key, Object value) {

		// Recuperation des objets
		final Filter filter = (Filter) getView();
		final FilterModel model = (FilterModel) getView().getModel();
		PropertyType pType = model.getPropertyType(key);
		PropertyType subType = (PropertyType) pType.getInitData()[0];

		// Lecture de la valeur du critere
		OperatorValue ovValue = (OperatorValue) value;
		final PropertyOperatorI operator = ovValue.getOperator();
		final Object subValue = ovValue.getValue();

		// MENU CONTEXTUEL
		PropertyOperatorI[] ops = subType.getOperators();
		JMenu operatorsMenu = new JMenu(Translator.translate("OPERATOR"));
		ButtonGroup group = new ButtonGroup();
		// Adds one radio item per operator of the value type. The group keeps a single item
		// selected, starting on the operator the criterion holds now, matched by identity.
		for (int i = 0; i < ops.length; i++) {
			final PropertyOperatorI op = ops[i];
			JRadioButtonMenuItem radio = new JRadioButtonMenuItem(op.getSymbol());
			group.add(radio);
			operatorsMenu.add(radio);
			if (operator == op) {
				radio.setSelected(true);
			}
			radio.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads the value from the model rather than using subValue, so an edit made
					// in the editor after the row was built survives the operator switch.
					OperatorValue currentSubValue = (OperatorValue) model.getProperty(key);
					OperatorValue ovValue = new OperatorValue(op, currentSubValue.getValue());
					// The quiet set skips MODIFIED_PROPERTY, so the view refresh and the
					// validation signal are issued explicitly right after.
					model.setPropertyQuietly(key, ovValue);
					filter.updateView();
					send(SIGNAL_VALIDATE, key);
				}
			});
		}

		// Creation du panel de fond
		JPanel p = new JPanel(new BorderLayout());

		// Creation du bouton representatif
		String filterText = key + " " + operator.getSentence(subValue);
		// A locked criterion cannot switch property or be removed, and its editor is read-only.
		boolean locked = model.isPropertyLocked(key);
		final JPopupMenu menu = new JPopupMenu();
		JButton btKey = new JButton(key, new ImageIcon(FilterCtrl.class.getResource("images/search-dropdown.png")));
		btKey.setFont(btKey.getFont().deriveFont(Font.PLAIN).deriveFont(10f));
		btKey.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail("Filter: " + filterText,
				"Use this button to switch this filter's property, or remove it or add a new one"));
		btKey.setBorder(null);
		btKey.setBackground(Color.CYAN);
		btKey.setOpaque(false);
		// Replaces the null border set above with a 3 px gap on the right, between the button and
		// the editor.
		btKey.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		btKey.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The popup is rebuilt on every click so that enabled states follow which keys
				// hold a value at that moment.
				menu.removeAll();

				// Menu de modification de la propriete
				String keys[] = model.getFilterKeys();
				JMenu changeMenu = new JMenu(Translator.translate("PROPERTY"));
				menu.add(changeMenu);
				if (locked) { // Critere verrouille : on reste sur la propriete
					changeMenu.setEnabled(false);
				} else { // Ajout des items dans le sous menu de choix de la propriete
					ButtonGroup groupReset = new ButtonGroup();
					for (String pKey : keys) {
						JRadioButtonMenuItem resetItem = new JRadioButtonMenuItem(pKey);
						if (pKey.equals(key)) {
							resetItem.setSelected(true);
						}

						// Si le filtre n'est pas deja utilise, on lance le code permettant de le changer
						// Sinon on desactive le bouton
						if (model.getProperty(pKey) == null) {
							final String propertyKey = pKey;
							resetItem.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent e) {
									// Clears the old key first, then gives the chosen key its
									// type's default value; both calls notify listeners.
									model.setProperty(key, null);
									PropertyType type = model.getPropertyType(propertyKey);
									model.setProperty(propertyKey, type.getDefaultValue());
									filter.updateView();
								}
							});
						} else {
							resetItem.setEnabled(false);
						}

						groupReset.add(resetItem);
						changeMenu.add(resetItem);
					}
				}

				// Ajout du menu des operateurs
				menu.add(operatorsMenu);

				// Separateur entre les menus
				menu.add(new JSeparator());

				// The add submenu lists every filter key even on a locked row; any key that
				// already holds a value is shown disabled.
				JMenu addMenu = new JMenu(Translator.translate("ADD_FILTER"));
				addMenu.setIcon(ImageIconService.getGaiaIcon("add.png"));

				// Ajout des items dans le sous menu d'ajout de filtre
				for (String pKey : keys) {
					JMenuItem addItem = new JMenuItem(Translator.translate(pKey));

					// Si le filtre n'est pas deja utilise, on lance le code permettant de l'ajouter
					// Sinon on desactive le bouton
					if (model.getProperty(pKey) == null) {
						final String propertyKey = pKey;
						addItem.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								PropertyType type = model.getPropertyType(propertyKey);
								model.setProperty(propertyKey, type.getDefaultValue());
								filter.updateView();
								// Grows the panel by 30, matched by the -30 sent when a criterion
								// is removed.
								send(Filter.CHANGE_PANEL_SIZE_SIGNAL, 30);
							}
						});
					} else {
						addItem.setEnabled(false);
					}

					addMenu.add(addItem);
				}

				// Ajout du menu d'ajout des filtres
				menu.add(addMenu);

				// Ajout du bouton de suppression
				JMenuItem removeItem = new JMenuItem(Translator.translate("REMOVE_FILTER"),
						ImageIconService.getGaiaIcon("delete.png"));
				// On desactive le bouton si le filtre est verouille
				if (locked) {
					removeItem.setEnabled(false);
				} else {
					removeItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Setting the property to null is how a criterion is removed; the
							// filtering content for the key is updated before the view is redrawn.
							model.setProperty(key, null);
							((Filter) getView()).updateFilteringContent(key);
							filter.updateView();
							send(Filter.CHANGE_PANEL_SIZE_SIGNAL, -30); // Reduit l'hauteur de la fenetre
						}
					});
				}
				menu.add(removeItem);

				// On affiche le tout
				menu.show(btKey, 0, btKey.getHeight() + 3);
			}
		});

		// Creation du panel de contenu
		final MutableBoolean active = new MutableBoolean(false);
		// The observer ignores notifications until active is true, so the setValue call below,
		// which only fills the editor, neither writes back to the model nor sends a signal.
		PropertyEditorI valEditor = subType.buildEditor(new PropertyEditorObserverI() {

			@Override
			public void notifyUpdate(PropertyEditorI editor, int flags) {
				if (active.booleanValue()) {
					// Pairs the edited value with the operator that was read when this row was
					// built.
					OperatorValue ovValue = new OperatorValue(operator, editor.getValue());
					model.setPropertyQuietly(key, ovValue);
					// Every change is stored quietly, but only an explicitly validated one updates
					// the filtering content and sends SIGNAL_VALIDATE.
					if (FlagsHelper.isExplicitValidation(flags)) {
						((Filter) getView()).updateFilteringContent(key);
						send(SIGNAL_VALIDATE, key);
					}
				}
			}
		}, ((FilterPanel) getGUI()).getFilterPanel());

		valEditor.setValue(subValue);
		valEditor.allowEdition(!locked);
		// From here on, user edits in the editor reach the model.
		active.setValue(true);
		p.add(btKey, BorderLayout.WEST);

		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		borderPanel.add(valEditor.getEditorComponent());
		p.add(borderPanel, BorderLayout.CENTER);

		return p;

	}

	/**
	 * Returns a borderless button that shows the image at half opacity and switches to the full
	 * image on rollover.
	 */
	private JButton buildTinyButton(String path) {
		ImageIcon imgIcon = new ImageIcon(FilterCtrl.class.getResource(path));
		int w, h;
		w = imgIcon.getIconWidth();
		h = imgIcon.getIconHeight();
		// Both images are ARGB, so there is an alpha band for the rescale to act on.
		BufferedImage sourceImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		BufferedImage targetImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = sourceImg.createGraphics();
		g2D.drawImage(imgIcon.getImage(), 0, 0, null);

		// Scale factors per band in R, G, B, A order, with zero offsets: colours are kept and
		// alpha is halved, so a pixel with alpha 200 becomes 100.
		float scales[] = new float[] { 1f, 1f, 1f, 0.5f };
		float offsets[] = new float[4];
		RescaleOp rop = new RescaleOp(scales, offsets, null);

		g2D = targetImg.createGraphics();
		g2D.drawImage(sourceImg, rop, 0, 0);

		ImageIcon scaledIcon = new ImageIcon(targetImg);
		JButton button = new JButton(scaledIcon);
		button.setRolloverEnabled(true);
		// The rollover icon is the unmodified image, so the button appears at full opacity under
		// the mouse.
		button.setRolloverIcon(imgIcon);
		button.setBorder(null);
		button.setBackground(Color.CYAN);
		button.setOpaque(false);
		return button;

	}

	/**
	 * Builds the "Add a filter" row. Picking a key gives it its type's default value through the
	 * notifying setter and refreshes the view.
	 */
	public JComponent buildFilterCreator() {
		JPanel p = new JPanel(new BorderLayout());
		final Filter filter = (Filter) getView();
		final FilterModel model = (FilterModel) getView().getModel();

		JButton b = buildTinyButton("images/search-dropdown.png");
		b.setText("Add a filter");
		// Unlike the row popup, this menu is built once from the keys known at this point, and its
		// items are never disabled.
		final JPopupMenu menu = new JPopupMenu();
		String[] keys = model.getFilterKeys();
		for (String key : keys) {
			JMenuItem item = new JMenuItem(Translator.translate(key));
			final String propertyKey = key;
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					PropertyType type = model.getPropertyType(propertyKey);
					model.setProperty(propertyKey, type.getDefaultValue());
					filter.updateView();
				}
			});
			menu.add(item);
		}

		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menu.show(b, 0, b.getHeight() + 3);
			}
		});

		p.add(b, BorderLayout.WEST);
		// The empty centre panel takes the spare width, so the button keeps its preferred size at
		// the west edge.
		p.add(new JPanel(), BorderLayout.CENTER);

		return p;
	}

}
