/*
 * Implements a text field with a drop-down list whose rows narrow, without regard to case, to the
 * choices containing the typed text, like an editable combo box. Key presses in the field open the
 * popup and move its selection, and key releases refilter the rows. Enter, Tab or a left click
 * commit through selectionDone, while Escape reverts through cancelEditing; both then notify the
 * FilteredComboBoxInteraction. initialValue_ is what the field falls back to on cancel or empty
 * text, and stopEditingTriggered_ records whether a commit or cancel has run since the last
 * setValue. The popup becomes visible only through mySetVisible.
 */
package ru.telbeza.core.component.filteredcombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

import ru.telbeza.toolkit.gui.GuiUtils;
import ru.telbeza.toolkit.gui.swing.toolbar.ToolBarPanel;

public class FilteredComboBox<T> extends JPanel {

    /**
     * Fixed size of the arrow button; its height of 25 also feeds into the popup width in
     * setPopupSize.
     */
    private static final Dimension DOWN_BUTTON_DIMENSION = new Dimension(20, 25);
    private static final int POPUP_PREFERRED_HEIGHT = 150;
    /**
     * Rows moved per Page Up or Page Down press, against one row for the arrow keys.
     */
    private static final int PAGE_UP_DOWN_STEP = 5;
    /**
     * Subtracted from the computed popup width in setPopupSize.
     */
    private static final int POPUP_WIDTH_MARGIN_TO_BE_SUBSTRACTED = 4;

    // Settings

    private final FilteredComboBoxInteraction editingInteraction_;
    /**
     * Holds the choices given to the constructor; the list model copies them into its own list
     * once, when the popup is built.
     */
    private final KeysProvider<T> keysProvider_;
    private final ElementStringifier<T> elementStringifier_;

    // Components

    private JTextField textField_;
    private PopupList<T> popupList;
    private JButton downButton_;

    // Logic fields

    private T initialValue_;
    /**
     * Set by selectionDone and cancelEditing, cleared by setValue; while it is set, stopEditing
     * does nothing, so an outside stop request cannot overwrite a committed choice.
     */
    private boolean stopEditingTriggered_ = false;
    /**
     * When true, each committed non-null choice becomes the new initial value that cancel and
     * empty text fall back to.
     */
    private boolean keepPreviouslySelectedAsInitialValue_;
    private boolean disableRequestFocusOnTextField_;
    /**
     * When true, the popup shows a loading label until the first updateContents call.
     */
    private boolean waitUntilUpdateContentsIndicator_;

    /**
     * Exists only when waitUntilUpdateContentsIndicator_ is true; it is created by PopupList's
     * layout, not by the outer class.
     */
    private JLabel loadingLabel_;

    /**
     * The flags, keys provider and stringifier are assigned before createLayout because building
     * the inner PopupList reads waitUntilUpdateContentsIndicator_ and receives keysProvider_ and
     * elementStringifier_.
     */
    FilteredComboBox(Collection<T> choices, FilteredComboBoxInteraction editingInteraction, boolean keepPreviouslySelectedAsInitialValue, final boolean disableRequestFocusOnTextField, boolean waitUntilUpdateContentsIndicator) {
        keepPreviouslySelectedAsInitialValue_ = keepPreviouslySelectedAsInitialValue;
        disableRequestFocusOnTextField_ = disableRequestFocusOnTextField;
        waitUntilUpdateContentsIndicator_ = waitUntilUpdateContentsIndicator;
        keysProvider_ = new KeysProviderImpl<T>(choices);
        editingInteraction_ = editingInteraction;
        elementStringifier_ = new ElementStringifier<T>() {
            @Override
            public String stringify(T element) {
                // Null renders as an empty string, as in the private stringify.
                return (element == null) ? "" : element.toString();
            }
        };
        createLayout();
    }

    /**
     * Makes value both the displayed text and the fallback for cancel, re-arms stopEditing, and
     * shows all rows with value selected, or the first row when value is not among the choices.
     */
    public void setValue(final T value, final boolean selectText) {
        stopEditingTriggered_ = false;
        initialValue_ = value;
        textField_.setText(stringify(initialValue_));
        // Focus and text selection are deferred to the event queue so they run after the current
        // event finishes; the constructor flag can suppress the focus request.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!disableRequestFocusOnTextField_) {
                    textField_.requestFocusInWindow();
                }
                if (selectText) {
                    textField_.selectAll();
                }
            }
        });
        // Resetting the filter first makes row indices equal to positions in the full key list,
        // which select relies on.
        popupList.filter("");
        popupList.select(value);
    }

    /**
     * Valid means at least one row is shown and the text exactly equals, case included, the string
     * form of some choice, filtered or not; with choices Oslo and Rome, the text "rome" gives
     * false.
     */
    public boolean textIsValid() {
        if (popupList.isEmpty()) {
            return false;
        }
        String text = textField_.getText();
        return text != null && popupList.containsElement(text);
    }

    /**
     * Empty text reports the initial value's string, or an empty string when there is no initial
     * value.
     */
    public String getText() {
        String text = textField_.getText();

        if (StringUtils.isEmpty(text))
            return stringify(initialValue_);
        else
            return text;
    }

    /**
     * Outside request to end editing: it reverts to the initial value unless a commit or cancel
     * has already run since the last setValue.
     */
    public void stopEditing() {
        if (!stopEditingTriggered_)
            cancelEditing();
    }

    public boolean textFieldHasFocus() {
        return textField_.hasFocus();
    }

    /**
     * Copies the first visible row into the text field; with no rows, getSelected yields null and
     * the field is cleared.
     */
    public void selectFirst() {
        popupList.selectFirst();
        textField_.setText(stringify(popupList.getSelected()));
    }

    /**
     * Listeners go to the inner text field, so callers hear about the field's focus rather than
     * the panel's.
     */
    @Override
    public synchronized void addFocusListener(FocusListener textFieldFocusListener) {
        textField_.addFocusListener(textFieldFocusListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            GuiUtils.enableAllChildComponents(this);
        } else {
            GuiUtils.disableAllChildComponents(this);
        }
    }

    /**
     * Replaces the choices, dropping nulls, and refilters by the current text; a popup that is
     * open is then reset to show every row.
     */
    public void updateContents(Collection<T> choices) {
        // Any call, even one with no choices, ends the loading indicator.
        if (waitUntilUpdateContentsIndicator_) {
            loadingLabel_.setVisible(false);
        }
        List<T> filteredChoices = new ArrayList<T>();
        for (T choice : choices) {
            if (choice != null)
                filteredChoices.add(choice);
        }

        popupList.updateContents(filteredChoices, textField_.getText());
        if (popupList.isShowing()) // update only if showing
            popupList.filter("");

        // With no choices left, both the fallback value and the text are cleared.
        if (filteredChoices.isEmpty()) {
            initialValue_ = null;
            textField_.setText("");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////// Component creation methods ////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private void createLayout() {
        setLayout(new BorderLayout());
        createTextField();
        createDownButton();
        // The popup is not added to the panel; it is shown below the text field on demand.
        createPopupList();
    }

    private void createTextField() {
        textField_ = new JTextField();
        textField_.setName("filteredComboTextField");
        add(textField_, BorderLayout.CENTER);
        textField_.addKeyListener(new TextFieldKeyAdapter());
        // Hides the popup when the text field loses focus, except when focus moved to the popup's
        // list.
        textField_.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                // Deferred so that the list's focus state is checked after the pending focus
                // events have run.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean oppositeIsPopupJList = false;
                        Component oppositeComponent = e.getOppositeComponent();
                        if (oppositeComponent != null) {
                            oppositeIsPopupJList = oppositeComponent.equals(popupList.jList_);
                        }
                        if (!oppositeIsPopupJList && !popupList.jList_.hasFocus()) {
                            hidePopupMenu();
                        }
                    }
                });
            }
        });
    }

    private void createDownButton() {
        // The icon is looked up beside ToolBarPanel's class, not this one.
        ImageIcon downButtonImage = new ImageIcon(ToolBarPanel.class.getResource("down_arrow.png"));
        downButton_ = new JButton(downButtonImage);
        downButton_.setName("filteredComboDownButton");
        // Not focusable, so clicking it leaves keyboard focus in the text field.
        downButton_.setFocusable(false);
        add(downButton_, BorderLayout.EAST);
        setFixedSize(downButton_, DOWN_BUTTON_DIMENSION);
        downButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows all rows whatever the typed text is, then asks for focus back on the text
                // field.
                if (textField_.isShowing()) {
                    popupList.filter("");
                    showPopupMenu(true);
                    textField_.requestFocusInWindow();
                }
            }
        });
    }

    private void createPopupList() {
        // Sends list events to the outer selectionDone and cancelEditing, so the popup and the
        // text field share one commit path and one cancel path.
        final Interaction interaction = new Interaction() {
            @Override
            public void selectionDone() {
                FilteredComboBox.this.selectionDone();
            }

            @Override
            public void cancelEditing() {
                FilteredComboBox.this.cancelEditing();
            }
        };
        popupList = new PopupList<T>(keysProvider_, interaction, elementStringifier_);
    }

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////// Utility methods ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private void setPopupSize() {
        // Worked through: a text field 200 wide plus the button's preferred height of 25 gives
        // 225, and less the 4-pixel margin gives a popup 221 wide and 150 high.
        int totalWidth = (int) (textField_.getWidth() + downButton_.getPreferredSize().getHeight());
        popupList.setPreferredSize(new Dimension(totalWidth - POPUP_WIDTH_MARGIN_TO_BE_SUBSTRACTED, POPUP_PREFERRED_HEIGHT));
    }

    private static void setFixedSize(JComponent component, Dimension dimension) {
        component.setSize(dimension);
        component.setPreferredSize(dimension);
        component.setMinimumSize(dimension);
        component.setMaximumSize(dimension);
    }

    /**
     * Goes through mySetVisible because the popup's own setVisible ignores every call.
     */
    private void hidePopupMenu() {
        popupList.mySetVisible(false);
    }

    private void showPopupMenu(boolean grabFocus) {
        // A popup that is already open stays where it is, so repeated key presses do not move it.
        if (popupList.isShowing()) return;
        Point panelLocation = getLocationOnScreen();
        Point popupLocation = new Point(
                (int) panelLocation.getX(),
                (int) panelLocation.getY() + textField_.getHeight());
        popupList.setLocation(popupLocation);

        // Sized from the current text field width each time it opens, so it follows changes to the
        // panel's size.
        setPopupSize();
        // show places the popup below the text field; its own setVisible call is ignored, so
        // mySetVisible is what displays it.
        popupList.show(textField_, 0, textField_.getHeight());
        popupList.mySetVisible(true);
        // Only the arrow button passes true; keyboard navigation from the text field keeps focus
        // there so typing can go on.
        if (grabFocus) popupList.jList_.grabFocus();
    }

    /**
     * Commits the highlighted row, or the first row when none is highlighted, and falls back to
     * the initial value when the list is empty.
     */
    private void selectionDone() {
        // Set before the listener runs, so any stopEditing call made in response leaves the
        // committed text alone.
        stopEditingTriggered_ = true;
        T selected = popupList.getSelected();
        if (selected == null) selected = initialValue_;
        textField_.setText(stringify(selected));
        hidePopupMenu();
        editingInteraction_.stopEditing();
        // Example: with initial value Oslo and Rome committed, a later Escape shows Rome when the
        // flag is on and Oslo when it is off.
        if (keepPreviouslySelectedAsInitialValue_ && selected != null) {
            initialValue_ = selected;
        }
    }

    private String stringify(T element) {
        return element == null ? "" : elementStringifier_.stringify(element);
    }

    /**
     * Reverts the text to the initial value and notifies the listener; the popup's current filter
     * is left as it is.
     */
    private void cancelEditing() {
        stopEditingTriggered_ = true;
        textField_.setText(stringify(initialValue_));
        editingInteraction_.stopEditing();
        hidePopupMenu();
    }

    private interface KeysProvider<T> {
        Collection<T> getKeys();
    }

    /**
     * Supplies the starting choices, which are read only when the popup's list model is created.
     */
    private static class KeysProviderImpl<T> implements KeysProvider<T> {
        private final Collection<T> choices_;

        KeysProviderImpl(Collection<T> choices) {
            choices_ = choices;
        }

        @Override
        public Collection<T> getKeys() {
            return choices_;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Inner Classes //////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    interface Interaction {
        /**
         * Callbacks from the popup list to the combo box.
         */
        void selectionDone();

        void cancelEditing();
    }

    /**
     * Popup that holds the scrollable list and, when enabled, the loading label; as an inner class
     * it reaches the outer loading flag and label.
     */
    private final class PopupList<T> extends JPopupMenu {

        private final KeysProvider<T> keysProvider_;
        private final Interaction interaction_;
        private final ElementStringifier<T> elementStringifier_;

        private JList jList_;
        private StringAbstractListModel<T> listModel_;

        private PopupList(KeysProvider<T> keysProvider, Interaction interaction, ElementStringifier<T> elementStringifier) {
            keysProvider_ = keysProvider;
            interaction_ = interaction;
            elementStringifier_ = elementStringifier;
            // The popup itself takes no focus; only its list can be focused.
            setFocusable(false);
            createLayout();
        }

        void updateContents(Collection<T> choices, String text) {
            listModel_.updateContents(choices, text);
        }

        /**
         * The model fires no change events, so the list and the popup are refreshed through
         * updateUI, and a selection past the new end is cleared: with row 7 selected and 3 rows
         * left, nothing stays selected.
         */
        void filter(final String text) {
            listModel_.filter(text);
            jList_.updateUI();
            updateUI();
            int selectedIndex = jList_.getSelectedIndex();
            if (selectedIndex >= listModel_.getSize()) jList_.clearSelection();
        }

        void select(final T value) {
            // Searches the full key list, so the index matches a row only while the filter is
            // empty, which setValue ensures.
            int index = listModel_.allKeys_.indexOf(value);
            if (index == -1) selectFirst();
            else jList_.setSelectedIndex(index);
        }

        void selectFirst() {
            jList_.setSelectedIndex(0);
        }

        /**
         * Moves up by step and stops at row 0; with no selection it jumps to the last row. With 10
         * rows and a step of 5, row 3 goes to 0 and row 8 goes to 3.
         */
        void selectPrevious(int step) {
            int selectedIndex = jList_.getSelectedIndex();

            if (selectedIndex < 0) {
                int index = listModel_.getSize() - 1;
                jList_.setSelectedIndex(index);
                jList_.ensureIndexIsVisible(index);
            } else if ((selectedIndex - step) >= 0) {
                int index = selectedIndex - step;
                jList_.setSelectedIndex(index);
                jList_.ensureIndexIsVisible(index);
            } else {
                jList_.setSelectedIndex(0);
                jList_.ensureIndexIsVisible(0);
            }
        }

        /**
         * Moves down by step and stops at the last row; with no selection it starts at row 0. With
         * 10 rows and a step of 5, row 3 goes to 8 and row 6 goes to 9.
         */
        void selectNext(int step) {
            int selectedIndex = jList_.getSelectedIndex();

            if (selectedIndex < 0) {
                jList_.setSelectedIndex(0);
                jList_.ensureIndexIsVisible(0);
            } else if (selectedIndex < listModel_.getSize() - step) {
                int index = selectedIndex + step;
                jList_.setSelectedIndex(index);
                jList_.ensureIndexIsVisible(index);
            } else {
                int index = listModel_.getSize() - 1;
                jList_.setSelectedIndex(index);
                jList_.ensureIndexIsVisible(index);
            }
        }

        boolean isEmpty() {
            return listModel_.getSize() == 0;
        }

        /**
         * With nothing selected the first row stands in; on an empty list the model returns null.
         */
        T getSelected() {
            int selectedIndex = jList_.getSelectedIndex();
            return selectedIndex == -1
                    ? listModel_.getElementAt(0)
                    : listModel_.getElementAt(selectedIndex);
        }

        boolean containsElement(String element) {
            return listModel_.containsElement(element);
        }

        /**
         * The only way to change visibility, since setVisible below swallows every call, including
         * the one made inside show.
         */
        void mySetVisible(boolean isVisible) {
            super.setVisible(isVisible);
        }

        @Override
        public void setVisible(boolean isVisible) {
            // Override preventing direct set visible
        }

        private void createLayout() {
            setLayout(new BorderLayout());
            listModel_ = new StringAbstractListModel<T>(keysProvider_, elementStringifier_);
            jList_ = new JList(listModel_);
            jList_.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    // A single left click commits the row under the pointer, which mouseMoved has
                    // already selected.
                    if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event))
                        interaction_.selectionDone();
                }
            });

            jList_.addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Hovering selects the row under the pointer; -1 means the list has no rows
                    // there, and the selection is kept.
                    int location = jList_.locationToIndex(e.getPoint());
                    if (location >= 0)
                        jList_.setSelectedIndex(location);
                }
            });

            jList_.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // These keys arrive here only while the list has focus, as after the arrow
                    // button grabs it for the list.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        interaction_.selectionDone();
                    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        interaction_.cancelEditing();
                    }
                }
            });

            // The label sits above the list and is hidden by the first updateContents call on the
            // combo box.
            if (waitUntilUpdateContentsIndicator_) {
                URL loadingAnimatedIconURL = FilteredComboBox.class.getResource("load-anim.gif");
                loadingLabel_ = new JLabel("Loading ... please wait.", new ImageIcon(loadingAnimatedIconURL), SwingConstants.CENTER);
                add(loadingLabel_, BorderLayout.NORTH);
            }

            add(new JScrollPane(jList_), BorderLayout.CENTER);
        }

        /**
         * allKeys_ holds every choice and filteredKeys_ the rows now shown; filter always rebuilds
         * the rows from allKeys_.
         */
        private class StringAbstractListModel<T> extends AbstractListModel {
            private List<T> allKeys_;
            private final List<T> filteredKeys_;
            private final ElementStringifier<T> elementStringifier_;

            public StringAbstractListModel(KeysProvider<T> keysProvider, ElementStringifier<T> elementStringifier) {
                elementStringifier_ = elementStringifier;
                this.allKeys_ = new ArrayList<T>(keysProvider.getKeys());
                this.filteredKeys_ = new ArrayList<T>(allKeys_);
            }

            @Override
            public int getSize() {
                return filteredKeys_.size();
            }

            @Override
            public T getElementAt(int index) {
                // Indices past the end yield null instead of an exception, which getSelected
                // relies on when the list is empty.
                return index >= filteredKeys_.size()
                        ? null
                        : filteredKeys_.get(index);
            }

            /**
             * Matches substrings, ignoring case, against each key's string form and keeps the
             * original order; empty text restores every key. Keys Berlin, Bern and Rome with the
             * text "ER" keep Berlin and Bern.
             */
            void filter(String text) {
                filteredKeys_.clear();
                if (StringUtils.isEmpty(text)) {
                    filteredKeys_.addAll(allKeys_);
                } else {
                    for (T key : allKeys_) {
                        String stringifiedKey = elementStringifier_.stringify(key);
                        if (stringifiedKey.toLowerCase(Locale.getDefault()).contains(text.toLowerCase())) {
                            filteredKeys_.add(key);
                        }
                    }
                }
            }

            /**
             * Takes a fresh copy of the choices, and filter then leaves as visible rows the new
             * choices that match text.
             */
            void updateContents(Collection<T> choices, String text) {
                allKeys_ = new ArrayList<T>(choices);
                filteredKeys_.addAll(choices);
                filter(text);
            }

            /**
             * Compares exactly, case included, against all keys and ignores the current filter; a
             * null argument never matches.
             */
            boolean containsElement(String element) {
                for (T key : allKeys_) {
                    String stringifiedKey = elementStringifier_.stringify(key);
                    if (element != null && element.equals(stringifiedKey)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Keyboard control of the popup from the text field: key presses handle navigation, commit and
     * cancel, and key releases handle refiltering.
     */
    private final class TextFieldKeyAdapter extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
            int keyCode = keyEvent.getKeyCode();
            if (KeyEvent.VK_DOWN == keyCode) {
                // With an empty field, Down first brings back all rows in case an older filter is
                // still applied.
                if (StringUtils.isEmpty(textField_.getText())) {
                    popupList.filter("");
                }
                showPopupMenu(false);
                popupList.selectNext(1);
            } else if (KeyEvent.VK_UP == keyCode) {
                showPopupMenu(false);
                popupList.selectPrevious(1);
            } else if (KeyEvent.VK_PAGE_DOWN == keyCode) {
                showPopupMenu(false);
                popupList.selectNext(PAGE_UP_DOWN_STEP);
            } else if (KeyEvent.VK_PAGE_UP == keyCode) {
                showPopupMenu(false);
                popupList.selectPrevious(PAGE_UP_DOWN_STEP);
            } else if (KeyEvent.VK_ESCAPE == keyCode) {
                cancelEditing();
            } else if ((KeyEvent.VK_ENTER == keyCode) || KeyEvent.VK_TAB == keyCode) {
                selectionDone();
            } else if (!isActionKey(keyEvent)) {
                showPopupMenu(false);
                popupList.selectFirst();
            }
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
            int keyCode = keyEvent.getKeyCode();
            boolean isKeyUpOrDown = keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP;
            boolean isKeyPageUpOrPageDown = keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_PAGE_UP;
            // By key release the typed character is already in the field, so filtering here sees
            // the new text; navigation and action keys leave the filter alone.
            if (!isKeyUpOrDown && !isKeyPageUpOrPageDown && !isActionKey(keyEvent)) {
                popupList.filter(textField_.getText());
            }
        }

        /**
         * Treats the keys KeyEvent.isActionKey reports, such as arrows and function keys, plus a
         * lone Alt, Shift or Control, as keys that do not type text.
         */
        private boolean isActionKey(KeyEvent keyEvent) {
            int keyCode = keyEvent.getKeyCode();
            return keyEvent.isActionKey() || keyCode == KeyEvent.VK_ALT
                    || keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL;
        }
    }
}
