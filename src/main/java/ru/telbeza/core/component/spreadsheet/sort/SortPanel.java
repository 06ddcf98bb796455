package ru.telbeza.core.component.spreadsheet.sort;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Le GUI du sort.
 *
 */
public class SortPanel extends JPanel {
    /** Source de traduction. */
    final static ResourceBundle LABEL_NAMES = Translator.getBundle();

    public static final String SORT_BY_KEY = "SORT_BY";
    public static final String APPLY_KEY = "APPLY";
    public static final String APPLY_TOOLTIP_KEY = "APPLY_SORT_TOOLTIP";
    public static final String HELP_TOOLTIP_KEY = "HELP_SORT_TOOLTIP";
    public static final String ASCENDING_KEY = "ASCENDING";
    public static final String ASCENDING_TOOLTIP_KEY = "ASCENDING_TOOLTIP";
    public static final String DESCENDING_KEY = "DESCENDING";
    public static final String DESCENDING_TOOLTIP_KEY = "DESCENDING_TOOLTIP";
    public static final String NO_SORT_KEY = "NO_SORT";
    public static final String NO_SORT_TOOLTIP_KEY = "NO_SORT_TOOLTIP";

    /** Le bouton d'application du tri. */
    private JButton applyButton_;
    /** Le bouton d'aide. */
    private JButton helpButton_;
    /** Le popup. */
    private JidePopup popupMenu_;
    /** Le label contenant les informations. */
    private JLabel infoSortLabel_;
    /** Le composant du menu pour trie ASC. */
    private JRadioButtonMenuItem ascendingItem_;
    /** Le composant du menu pour trie DESC. */
    private JRadioButtonMenuItem descendingItem_;
    /** Le composant du menu pour aucun tri. */
    private JRadioButtonMenuItem noSortItem_;

    /**
     * Constructeur.
     */
    public SortPanel() {
        initComponents();
    }

    /**
     * Retourne le bouton d'application.
     *
     * @return le JButton
     */
    public JButton getApplyButton() {
        return applyButton_;
    }

    /**
     * Retourne le bouton d'aide.
     *
     * @return le JButton
     */
    public JButton getHelpButton() {
        return helpButton_;
    }

    /**
     * Retourne le popup menu.
     *
     * @return le le JidePopup
     */
    public JidePopup getPopupMenu() {
        return popupMenu_;
    }

    /**
     * Retourne le composant du menu pour trie ASC.
     *
     * @return le JRadioButtonMenuItem
     */
    public JRadioButtonMenuItem getAscendingItem() {
        return ascendingItem_;
    }

    /**
     * Retourne le composant du menu pour trie DESC.
     *
     * @return le le JRadioButtonMenuItem
     */
    public JRadioButtonMenuItem getDescendingItem() {
        return descendingItem_;
    }

    /**
     * Retourne le composant du menu pour aucun tri.
     *
     * @return le JRadioButtonMenuItem
     */
    public JRadioButtonMenuItem getNoSortItem() {
        return noSortItem_;
    }

    /**
     * Set les informations du label.
     *
     * @param text le texte
     * @param icon l'icone
     */
    public void setInfoMessage(String text, Icon icon) {
        // mise en forme du texte
        // decoupage en ligne
        String[] split = text.split("\\n");
        // Each line of the text ends with a paragraph tag inside HTML, so the JLabel shows a line
        // break for each newline in the message.
        StringBuffer message = new StringBuffer("<html><body>");
        for (int i = 0; i < split.length; i++) {
            // A trailing paragraph tag is added after the last line as well, leaving some extra
            // space below the text.
            message.append(split[i] + "<p>");
        }
        message.append("</body></html>");
        infoSortLabel_.setText(message.toString());
        infoSortLabel_.setIcon(icon);
    }

    /**
     * Ajoute un e composant graphique en central.
     *
     * @param compo le Component
     */
    public void setCenterComponent(Component compo) {
        // The panel uses a BorderLayout, and initComponents already takes the EAST region, so this
        // component fills the rest.
        add(compo, BorderLayout.CENTER);
    }


    /**
     * Construis le layout du panel.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        // The title comes from the resource bundle; getString throws MissingResourceException if
        // the key is absent.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LABEL_NAMES.getString(SORT_BY_KEY)),
                BorderFactory.createEmptyBorder(
                        0, 1, 1, 0)));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c
                .anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 5, 0, 0);

        // appliquer le tri
        applyButton_ = new JButton(LABEL_NAMES.getString(APPLY_KEY));
        applyButton_.setToolTipText(LABEL_NAMES.getString(APPLY_TOOLTIP_KEY));
        c.gridx = 0;
        c.gridy = 0;
        panel.add(applyButton_, c);


        // afficher l'aide
        helpButton_ = new JButton(ImageIconService.getGaiaIcon("help.png"));
        helpButton_.setToolTipText(LABEL_NAMES.getString(HELP_TOOLTIP_KEY));
        c.insets = new Insets(5, 5, 0, 0);
        c.gridx = 0;
        c.gridy = 1;
        panel.add(helpButton_, c);

        add(panel, BorderLayout.EAST);
        // A fixed preferred size of 800 by 160 pixels, which the enclosing layout may override.
        setPreferredSize(new Dimension(800, 160));


        // construction du popup menu
        popupMenu_ = JidePopupFactory.getSharedInstance().createPopup();
        popupMenu_.setMovable(false);
        // PAGE_AXIS stacks the label, separator and three items vertically in the order they are
        // added below.
        popupMenu_.getContentPane().setLayout(new BoxLayout(popupMenu_.getContentPane(), BoxLayout.PAGE_AXIS));

        // label
        infoSortLabel_ = new JLabel();

        // choix de l'ordre du tri
        ascendingItem_ = new JRadioButtonMenuItem(LABEL_NAMES.getString(ASCENDING_KEY));
        ascendingItem_.setToolTipText(LABEL_NAMES.getString(ASCENDING_TOOLTIP_KEY));
        // The action command is the order value that SortCtrl.doSort parses; it must stay 0 for
        // ascending, 1 for descending and 2 for no sort.
        ascendingItem_.setActionCommand(Integer.toString(0));


        descendingItem_ = new JRadioButtonMenuItem(LABEL_NAMES.getString(DESCENDING_KEY));
        descendingItem_.setToolTipText(LABEL_NAMES.getString(DESCENDING_TOOLTIP_KEY));
        descendingItem_.setActionCommand(Integer.toString(1));

        noSortItem_ = new JRadioButtonMenuItem(LABEL_NAMES.getString(NO_SORT_KEY));
        noSortItem_.setToolTipText(LABEL_NAMES.getString(NO_SORT_TOOLTIP_KEY));
        // No sort is selected by default; getPopupMenuColumnHeaderAt sets the right item before
        // each display.
        noSortItem_.setSelected(true);
        noSortItem_.setActionCommand(Integer.toString(2));


        // group
        ButtonGroup group = new ButtonGroup();
        group.add(ascendingItem_);
        group.add(descendingItem_);
        group.add(noSortItem_);

        // on contruit le popup menu
        popupMenu_.add(infoSortLabel_);
        popupMenu_.add(new JPopupMenu.Separator());
        popupMenu_.add(ascendingItem_);
        popupMenu_.add(descendingItem_);
        popupMenu_.add(noSortItem_);
    }
}
