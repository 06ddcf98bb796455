/*
 * Edits a property whose value is a list of items picked from a fixed set of choices, shown as a
 * multi-selection list under a toolbar with select-all and select-none buttons. init must run
 * first: it stores the observer, builds the layout, then fills the list from the first element of
 * the property type's init data. Every selection change, button press or double click reports to
 * the observer, so master_ must be set before any of them fire. reset refills the choices and
 * reapplies a value with the button listeners detached.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Holds a single JList whose selection is the edited value; the panels only nest it so it shows at
 * its preferred height inside a scroll pane.
 */
public class MultiselectionlistEditor implements PropertyEditorI {
    private JPanel         panel_       = new JPanel();
    private JPanel         toolPane_    = new JPanel();
    private JPanel         interPane_   = new JPanel();
    private JPanel         contentPane_ = new JPanel();
    private JScrollPane    scrollPane_  = new JScrollPane();
    private JButton        selectAll_   = new JButton();
    private JButton        selectNone_  = new JButton();
    private JList          list_        = new JList();

    /**
     * Set by init and called from every listener below, so none of them may fire before init.
     */
    private PropertyEditorObserverI master_;

    private Object userObject_;

    // =========================================== SELECT ALL
    private ActionListener selectAllListener_ = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int size = list_.getModel().getSize();
            list_.setSelectionInterval(0, size - 1);
            master_.notifyUpdate(MultiselectionlistEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };
    // =========================================== UNSELECT ALL
    private ActionListener selectNoneListener_ = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            list_.clearSelection();
            master_.notifyUpdate(MultiselectionlistEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };
    // =========================================== LIST SELECTION
    private ListSelectionListener listListener_ = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            master_.notifyUpdate(MultiselectionlistEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    };

    // =========================================== MOUSE CLICK
    private MouseAdapter mouseListener_ = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                master_.notifyUpdate(MultiselectionlistEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.MOUSE_DOUBLE_CLICKED);
            }
        }
    };
    // =========================================== CONSTRUCTOR
    public MultiselectionlistEditor() {
        list_.setMinimumSize(new Dimension(20, 20));
    }
    // =========================================== GETTERS
    public Object getValue() {
        // JList returns the selected items in ascending index order, so with choices [A, B, C] and
        // setValue([C, A]) this yields [A, C].
        return Arrays.asList(list_.getSelectedValues());
    }
    // =========================================== SETTERS
    public void setValue(Object o) {
        // The value must be a List; a null item in it matches nothing and is passed over.
        List col = (List)o;

        // The selection is replaced by the given items, each scrolled to; items not in the list
        // are skipped.
        list_.clearSelection();
        // Each wanted item is compared with equals against each choice in turn, and the break
        // selects only its first match; with choices [A, B, C] and value [C, X, A], indices 2 and
        // 0 end up selected.
        for (int i = 0; i < col.size(); i++) {
            for (int j = 0; j < list_.getModel().getSize(); j++) {
                if (col.get(i) != null && col.get(i).equals(list_.getModel().getElementAt(j))) {
                    list_.addSelectionInterval(j, j);
                    list_.ensureIndexIsVisible(j);
                    break;
                }
            }
        }
    }
    // =========================================== VALIDITY
    public boolean isValid() {
        // Valid whenever the list holds at least one choice; having nothing selected does not make
        // it invalid.
        return (list_.getModel().getSize() != 0);
    }
    // =========================================== ALLOW EDIT
    public void allowEdition(boolean b) {
        // Hides the list rather than disabling it, so the toolbar buttons stay usable either way.
        list_.setVisible(b);
    }
    // =========================================== GET GUI
    public Component getEditorComponent() {
        return panel_;
    }
    // =========================================== INIT
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        master_ = observer;

        // Must precede fillList, which adds the list to contentPane_ and expects its box layout to
        // be set.
        initGUI(); // The layout

        fillList(pt); // Fill the list with choice

        // Tool bar
        selectAll_.addActionListener(selectAllListener_);
        selectNone_.addActionListener(selectNoneListener_);
    }
    // =========================================== BUILD GUI
    private void initGUI() {
        panel_.setLayout(new BorderLayout());
        // The icons are loaded as classpath resources through this class's loader.
        ClassLoader cl = this.getClass().getClassLoader();

        selectAll_.setIcon(new ImageIcon(cl.getResource(
            "ru/telbeza/core/foundation/common/property/editors/swing/images/" + "select_all.png")));

        selectNone_.setIcon(new ImageIcon(cl.getResource(
            "ru/telbeza/core/foundation/common/property/editors/swing/images/" + "deselect_all.png")));

        selectAll_.setBorder(new EmptyBorder(1, 1, 1, 1));
        selectNone_.setBorder(new EmptyBorder(1, 1, 1, 1));

        selectAll_.setToolTipText("Select all");
        selectNone_.setToolTipText("Select none");

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        toolPane_.setLayout(layout);
        toolPane_.add(selectAll_);
        toolPane_.add(selectNone_);
        panel_.add(toolPane_, BorderLayout.NORTH);

        // contentPane_ sits at NORTH of a BorderLayout, which gives it its preferred height
        // instead of stretching it to fill the viewport.
        interPane_.setLayout(new BorderLayout());
        contentPane_.setLayout(new BoxLayout(contentPane_, BoxLayout.Y_AXIS));
        interPane_.add(contentPane_, BorderLayout.NORTH);
        scrollPane_.setViewportView(interPane_);
        panel_.add(scrollPane_, BorderLayout.CENTER);
    }

    // =========================================== RESET WITH NEW VALUE
    @Override
    public void reset(PropertyType pt, Object value) {
        // Detaches every listener so fillList can add the selection and mouse listeners again
        // without registering them twice.
        selectAll_.removeActionListener(selectAllListener_);
        selectNone_.removeActionListener(selectNoneListener_);
        list_.removeListSelectionListener(listListener_);
        list_.removeMouseListener(mouseListener_);

        // Removes child components of the list, not its items; the items are replaced by
        // setListData inside fillList.
        list_.removeAll();
        fillList(pt);

        // The selection listener is already back in place by this point, so applying the value
        // still notifies the observer.
        setValue(value);

        selectAll_.addActionListener(selectAllListener_);
        selectNone_.addActionListener(selectNoneListener_);

    }

    /** Remplit la liste en fonction des proprietes du choix. */
    private void fillList(PropertyType pt) {
        // The first init-data element is taken as the List of choices and copied into a Vector for
        // setListData.
        List choice = (List)pt.getInitData()[0];

        ValueFormatter formatter = pt.getFormatter();

        // Without a formatter the JList's default renderer is kept and draws each choice with its
        // string form.
        if (formatter != null) {
            list_.setCellRenderer(new Renderer(formatter));
        }

        Vector v = new Vector(choice);
        list_.setListData(v);
        list_.addListSelectionListener(listListener_);
        list_.addMouseListener(mouseListener_);

        // Contraintes du layout
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(list_, BorderLayout.CENTER);
        // Uses the list's preferred viewport size as the scroll pane minimum so the layout does
        // not shrink it below what the choices need.
        scrollPane_.setMinimumSize(list_.getPreferredScrollableViewportSize());

        contentPane_.add(panel);
        contentPane_.validate();
        interPane_.validate();
        scrollPane_.validate();
    }

    @Override
    public boolean hasFixedHeight() {
        return false;
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }

    /**
     * Un renderer/editeur de liste
     */
    private static class Renderer extends JLabel implements ListCellRenderer {
        private ValueFormatter formatter_;

        final private static Color BG_COLOR_SELECTED = new Color(200, 200, 222);

        final private static Border BORDER_FOCUS     = BorderFactory.createLineBorder(
            new Color(28, 228, 88), 1);
        final private static Border BORDER_NO_FOCUS  = BorderFactory.createLineBorder(
            Color.WHITE, 1);

        Renderer(ValueFormatter formatter) {
            formatter_ = formatter;
            setBackground(BG_COLOR_SELECTED);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // Text and icon are replaced only when the formatter returns non-null; otherwise the
            // label keeps what the previously painted cell left on it.
            if (formatter_.getDisplayableText(value) != null) {
                setText(formatter_.getDisplayableText(value));
            }
            if (formatter_.getDisplayableImage(value) != null) {
                setIcon(formatter_.getDisplayableImage(value));
            }
            // The background set in the constructor is painted only while the label is opaque,
            // that is, only for selected rows.
            setOpaque(isSelected);
            setBorder(cellHasFocus ? BORDER_FOCUS : BORDER_NO_FOCUS);

            return this;
        }

    }

}
