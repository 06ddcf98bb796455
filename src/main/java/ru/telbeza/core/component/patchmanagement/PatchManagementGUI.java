/*
 * Builds the Swing panel for choosing patches: a level chooser with its patch path, a filterable
 * table of available patches beside a log tab, add and remove buttons, and site and node tables of
 * selected versions, all above a details and summary area in a vertical split. Both constructors
 * set the site name, node name and level before `initComponents` builds the widgets, because it
 * reads all three. The getters expose the widgets so other code can attach table models, listeners
 * and content. If a node name is given, the node tab is shown and selected, the site tab is
 * disabled and `selected` points at the node table; otherwise `selected` points at the site table.
 */
package ru.telbeza.core.component.patchmanagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

import org.jdesktop.swingx.table.ColumnHeaderRenderer;

import ru.telbeza.core.component.patchmanagement.log.DocumentAppender;
import ru.telbeza.core.component.patchmanagement.log.Log;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.utils.Translator;

public class PatchManagementGUI extends JPanel {

    private JComboBox level;
    private JLabel levelPath;
    private JTextField filter;
    private ModuleVersionTable available;
    private ModuleVersionTable site;
    private JButton useList;
    private JButton add;
    private JButton remove;
    private JTabbedPane tabbed;
    private ModuleVersionTable Node;
    private AbstractModuleVersionTable selected;
    private JTextPane details;
    private JTextArea log;
    private JButton restore;
    /**
     * Matches a whole name made of "lv" and exactly four digits, and group 1 captures the digits:
     * "lv5000" gives "5000", while "lv50" and "lv50000" do not match. It is used both for the
     * LEVEL variable and for directory names under alt_root.
     */
    private Pattern myLevelPattern = Pattern.compile("lv([0-9]{4})");
    /**
     * Passed to `listFiles` in `initComponents`, so only entries whose names fully match the level
     * pattern become choices.
     */
    private LevelFilter myLevelFilter = new LevelFilter();
    private JPanel summary;
    private String myNodeName;
    private String mySiteName;
    /**
     * Holds only the digits (for example "5000") and is placed directly into the path label.
     */
    private String myLevel;

    public PatchManagementGUI (String site_name, String node_name) {
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout());
        myNodeName = node_name;
        mySiteName = site_name;

        // `matches()` needs the whole value to fit the pattern: "lv1234" sets the level to "1234",
        // and any other value falls back to "5000".
        Matcher m = myLevelPattern.matcher(System.getenv("LEVEL"));
        if(m.matches()) {
            myLevel = m.group(1);
        } else {
            myLevel = "5000";
        }

        // Runs last because it reads the node name, the site name and the level that were just
        // set.
        initComponents();

    }

    /**
     * Takes the level exactly as given, without checking it against the pattern, and puts it
     * straight into the path label.
     */
    public PatchManagementGUI (String site_name, String node_name, String level) {
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout());
        myNodeName = node_name;
        mySiteName = site_name;
        myLevel = level;

        initComponents();

    }

    private void initComponents() {

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JPanel globalLevelPanel = new JPanel();
        globalLevelPanel.setLayout(new BoxLayout(globalLevelPanel, BoxLayout.Y_AXIS));
        JPanel levelPanel = new JPanel();
        levelPanel.setLayout(new BoxLayout(levelPanel, BoxLayout.X_AXIS));
        JLabel levellabel = new JLabel(Translator.translate("LEVEL") + " ");
        levelPanel.add(levellabel);
        level = new JComboBox();
        // Keeps only the lvNNNN entries of the alt_root directory.
        File[] levels = new File(System.getenv("alt_root")).listFiles(myLevelFilter);
        List<String> levelstr = new ArrayList<String>();
        Matcher m;
        // Each name already passed the filter, so this second match is only there to pull out the
        // four-digit group for the combo box.
        for(File lv : levels) {
            m = myLevelPattern.matcher(lv.getName());
            if(m.matches()) {
                levelstr.add(m.group(1));
            }
        }
        // All entries are four-digit strings of equal length, so sorting them as text also sorts
        // them as numbers, for example "0100" before "5000".
        Collections.sort(levelstr);
        // The combo box starts on the first sorted level. `myLevel` affects only the path label
        // below, not this selection.
        level.setModel(new DefaultComboBoxModel(levelstr.toArray()));
        levelPanel.add(level);
        // Produces alt_root/level/patch: with alt_root "/opt/x" and level "5000" on a Unix
        // separator, the label reads "/opt/x/5000/patch".
        levelPath = new JLabel(
                System.getenv("alt_root") +
                        System.getProperty("file.separator") +
                        myLevel +
                        System.getProperty("file.separator") +
                        "patch");

        levelPanel.add(Box.createHorizontalStrut(5));
        levelPanel.add(levelPath);
        globalLevelPanel.add(levelPanel);
        globalLevelPanel.add(Box.createVerticalStrut(5));

        JTabbedPane global_Pane = new JTabbedPane();

        JPanel globalFilterPanel = new JPanel();
        globalFilterPanel.setLayout(new BoxLayout(globalFilterPanel, BoxLayout.Y_AXIS));
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
        JLabel filterlabel = new JLabel(Translator.translate("FILTER") + " ");
        filterPanel.add(filterlabel);
        filter = new JTextField();
        filterPanel.add(filter);

        available = new ModuleVersionTable();
        available.setShowHorizontalLines(false);
        available.setShowVerticalLines(false);
        available.setSortable(true);
        // The header's default renderer is cast to the SwingX ColumnHeaderRenderer so the column
        // titles can be left-aligned; any other renderer type would throw ClassCastException here.
        ColumnHeaderRenderer h = (ColumnHeaderRenderer) available.getTableHeader().getDefaultRenderer();
        h.setHorizontalAlignment(SwingConstants.LEFT);
        JScrollPane scroller = new JScrollPane(available);
        // Gives the empty area below the last row the table's colour.
        scroller.getViewport().setBackground(available.getBackground());
        scroller.setPreferredSize(new Dimension(200, 1000));
        globalFilterPanel.add(filterPanel);
        globalFilterPanel.add(Box.createVerticalStrut(5));
        globalFilterPanel.add(scroller);

        // The appender named "userAppender" on the user log must be a DocumentAppender; attaching
        // it to this area makes user log messages appear in the Log tab.
        log = new JTextArea();
        ((DocumentAppender)Log.user.getAppender("userAppender")).setComponent(log);
        log.setEditable(false);
        scroller = new JScrollPane(log);

        global_Pane.addTab(Translator.translate("AVAILABLE_PATCHES"), globalFilterPanel);
        global_Pane.addTab(Translator.translate("LOG"), scroller);

        globalLevelPanel.add(global_Pane);

        panel.add(globalLevelPanel);
        panel.add(Box.createHorizontalStrut(5));

        JPanel buttons = new JPanel();

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));

        useList = new JButton(Translator.translate("USE_LIST") + " >");
        useList.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Setting the minimum to the preferred size stops the vertical BoxLayout from shrinking
        // the button and cutting off its text.
        useList.setMinimumSize(useList.getPreferredSize());
        add = new JButton(">");
        add.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Add and remove start disabled; whoever obtains them through the getters has to enable
        // them.
        add.setEnabled(false);
        remove = new JButton("<");
        remove.setAlignmentX(Component.CENTER_ALIGNMENT);
        remove.setEnabled(false);

        buttons.add(Box.createVerticalGlue());
        buttons.add(useList);
        buttons.add(Box.createVerticalStrut(50));
        buttons.add(add);
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(remove);
        buttons.add(Box.createVerticalGlue());

        panel.add(buttons);

        panel.add(Box.createHorizontalStrut(5));

        tabbed = new JTabbedPane();
        site = new ModuleVersionTable();
        site.setShowHorizontalLines(false);
        site.setShowVerticalLines(false);
        h = (ColumnHeaderRenderer) site.getTableHeader().getDefaultRenderer();
        h.setHorizontalAlignment(SwingConstants.LEFT);
        scroller = new JScrollPane(site);
        scroller.getViewport().setBackground(site.getBackground());
        tabbed.addTab(mySiteName, scroller);
        JPanel NodePanel = new JPanel();
        NodePanel.setLayout(new BoxLayout(NodePanel, BoxLayout.Y_AXIS));
        Node = new ModuleVersionTable();
        Node.setAlignmentX(LEFT_ALIGNMENT);
        Node.setShowHorizontalLines(false);
        Node.setShowVerticalLines(false);
        h = (ColumnHeaderRenderer) Node.getTableHeader().getDefaultRenderer();
        h.setHorizontalAlignment(SwingConstants.LEFT);
        scroller = new JScrollPane(Node);
        scroller.getViewport().setBackground(Node.getBackground());

        NodePanel.add(scroller);

        // Defaults to the site table and switches to the node table only when a node name exists.
        selected = site;

        // The site table is tab 0 and the node panel tab 1, so selecting index 1 and disabling
        // index 0 leaves only the node tab usable.
        if(myNodeName != null) {
            tabbed.addTab(myNodeName, NodePanel);
            tabbed.setSelectedIndex(1);
            tabbed.setEnabledAt(0, false);
            selected = Node;
        }

        panel.add(tabbed);

        splitPane.add(panel);

        JTabbedPane patch_Pane = new JTabbedPane();
        details = new JTextPane();
        details.setEditable(false);
        scroller = new JScrollPane(details);
        patch_Pane.addTab(Translator.translate("DETAILS"), scroller);
        summary = new JPanel();
        summary.setLayout(new BorderLayout());
        scroller = new JScrollPane(summary);
        patch_Pane.addTab(Translator.translate("SUMMARY"), scroller);

        splitPane.add(patch_Pane);

        // Gives the upper part with the tables three quarters of any extra height when the split
        // is resized.
        splitPane.setResizeWeight(0.75);

        main.add(splitPane, BorderLayout.CENTER);

        buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

        buttons.add(Box.createHorizontalGlue());
        restore = new JButton(Translator.translate("RESTORE_DEFAULTS"));

        main.add(buttons, BorderLayout.SOUTH);

        this.add(main, BorderLayout.CENTER);

    }

    /**
     * Adds the editor's GUI without a constraint, which BorderLayout treats as CENTER, so the last
     * GUI added is the one laid out.
     */
    public void setSummaryContent (ConfigEditor config) {

        summary.add(config.getGUI());


    }

    /**
     * Swaps the whole document of the read-only details pane; the pane then shows whatever that
     * document holds.
     */
    public void setDetailsContent (Document doc) {

        details.setDocument(doc);

    }

    public JComboBox getLevel() {
        return level;
    }

    public JLabel getLevelPath() {
        return levelPath;
    }

    public JTextField getFilter() {
        return filter;
    }

    public ModuleVersionTable getAvailable() {
        return available;
    }

    public ModuleVersionTable getSite() {
        return site;
    }

    public JButton getUseList() {
        return useList;
    }

    public JButton getAdd() {
        return add;
    }

    public JButton getRemove() {
        return remove;
    }

    public JTabbedPane getTabbed() {
        return tabbed;
    }

    public ModuleVersionTable getNode() {
        return Node;
    }

    public JTextPane getDetails() {
        return details;
    }

    public JTextArea getLog() {
        return log;
    }

    public JPanel getSummary() {
        return summary;
    }

    public JButton getRestore() {
        return restore;
    }

    /**
     * Returns the table chosen while building the panel, unless `setSelected` has replaced it.
     */
    public AbstractModuleVersionTable getSelected() {
        return selected;
    }

    public void setSelected(AbstractModuleVersionTable sel) {
        selected = sel;
    }

    /**
     * Ignores `dir` and decides on the name alone, using the outer class's level pattern.
     */
    private class LevelFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            Matcher m = myLevelPattern.matcher(name);
            return m.matches();
        }
    }

}
