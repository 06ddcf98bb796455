/*
 * Builds the application window: a File menu, two initially empty menus for loaded and loading
 * data, a help menu, and a center panel whose content can be swapped. The constructor creates
 * every menu item at once, with labels read from a shared resource bundle, so each getter returns
 * a ready item after construction. Callers use the getters to attach listeners and to fill the
 * data menus. They pass each new view to setCenterPanel.
 */
package ru.telbeza.core.component.dataspreadsheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * The graphical interface with the menus and the center panel where the
 * sample set data is displayed.
 */
public class SpreadSheetAppliFrame extends JFrame
{
   /**
    * Loaded once when the class is initialised and shared by every frame. ResourceBundle.getString
    * throws MissingResourceException for an absent key, so one missing label makes construction
    * fail.
    */
   public static final ResourceBundle LABEL_NAMES = Translator.getBundle();

   /**
    * The File menu keys are bundle keys whose values equal their names, so each label is looked up
    * with the key written as shown.
    */
   public static final String FILE_KEY = "FILE";
   public static final String LOADED_DATA_KEY = "LOADED_DATA";
   public static final String LOADING_DATA_KEY = "LOADING_DATA";
   public static final String OPEN_KEY = "OPEN";
   public static final String OPEN_TOOLTIP_KEY = "OPEN_TOOLTIP";
   public static final String CLOSE_KEY = "CLOSE";
   public static final String CLOSE_TOOLTIP_KEY = "CLOSE_TOOLTIP";
   public static final String CLOSE_OTHERS_KEY = "CLOSE_OTHERS";
   public static final String CLOSE_OTHERS_TOOLTIP_KEY = "CLOSE_OTHERS_TOOLTIP";
   public static final String SAVE_KEY = "SAVE";
   public static final String SAVE_AS_KEY = "SAVE_AS";
   public static final String EXPORT_KEY = "EXPORT";
   public static final String IMPORT_KEY = "IMPORT";
   public static final String SAVE_TOOLTIP_KEY = "SAVE_TOOLTIP";
   public static final String SAVE_AS_TOOLTIP_KEY = "SAVE_AS_TOOLTIP";
   public static final String EXPORT_TOOLTIP_KEY = "EXPORT_TOOLTIP";
   public static final String IMPORT_TOOLTIP_KEY = "IMPORT_TOOLTIP";
   public static final String EXIT_KEY = "EXIT";
   public static final String DATA_NEVER_SEEN_KEY = "DATA_NEVER_SEEN";
   public static final String MODIFIED_DATA_KEY = "MODIFIED_DATA";

   /**
    * Unlike the keys above, these values end in "_KEY", and the bundle must contain them in that
    * form.
    */
   public static final String HELP_KEY = "HELP_KEY";
   public static final String HELP_JAVA_KEY = "HELP_JAVA_KEY";
   public static final String HELP_HTML_KEY = "HELP_HTML_KEY";
   public static final String HELP_PDF_KEY = "HELP_PDF_KEY";


   /* Frame components */
   private JMenu loadedDataMenu_;
   /**
    * Both data menus are created empty and added to the menu bar. Only other code, reached through
    * the getters, can put items in them.
    */
   private JMenu loadingDataMenu_;
   private JMenu helpMenu_;
   private JMenuItem openItem_;
   private JMenuItem newItem_;
   private JMenuItem closeItem_;
   private JMenuItem saveAndExitItem;
   private JMenuItem closeOthersItem_;
   private JMenuItem saveItem_;
   private JMenuItem saveAsItem_;
   private JMenuItem exportItem_;
   private JMenuItem importItem_;
   private JMenuItem exitItem_;
   private JMenuItem javaHelpItem_;
   private JMenuItem htmlHelpItem_;
   private JMenuItem pdfHelpItem_;
   /**
    * Uses a BorderLayout, and setCenterPanel keeps at most one child in its CENTER slot.
    */
   private JPanel centerPanel_;

   /**
    * Class constructor
    */
   public SpreadSheetAppliFrame()
   {
      // Initialize frame
      initComponents();
   }


   /**
    * Returns the item made in initComponents, so listeners can be attached to it. The other
    * getters below work the same way.
    */
   public JMenuItem getCloseMenuItem()
   {
      return (closeItem_);
   }

   public JMenuItem getCloseOthersMenuItem()
   {
      return (closeOthersItem_);
   }

   public JMenuItem getExitMenuItem()
   {
      return (exitItem_);
   }

   public JMenuItem getSaveAndExitItem()
   {
      return (saveAndExitItem);
   }

   public JMenuItem getNewMenuItem()
   {
      return (newItem_);
   }

   public JMenuItem getOpenMenuItem()
   {
      return (openItem_);
   }


   public JMenuItem getSaveAsMenuItem()
   {
      return (saveAsItem_);
   }

   public JMenuItem getSaveMenuItem()
   {
      return (saveItem_);
   }

   public JMenuItem getExportMenuItem()
   {
      return (exportItem_);
   }

   public JMenuItem getImportMenuItem()
   {
      return (importItem_);
   }

   public JMenuItem getJavaHelpMenuItem()
   {
      return (javaHelpItem_);
   }

   public JMenuItem getHtmlHelpMenuItem()
   {
      return (htmlHelpItem_);
   }

   public JMenuItem getPdfHelpMenuItem()
   {
      return (pdfHelpItem_);
   }


   public JMenu getLoadedDataMenu()
   {
      return (loadedDataMenu_);
   }

   public JMenu getLoadingDataMenu()
   {
      return (loadingDataMenu_);
   }

   // TODO: A remplacer plus tard par un vrai objet SpreadSheetAppliPanel
   public void setCenterPanel(Component compo)
   {
      // Each call removes the previous component from the panel and adds the new one to the
      // CENTER of its BorderLayout.
      this.centerPanel_.removeAll();
      // removeAll runs first, so the panel holds only the new component. BorderLayout keeps one
      // component per region, so adding without removing would still leave the old one among the
      // panel's children.
      this.centerPanel_.add(compo, BorderLayout.CENTER);
      // The component tree changed after the frame may already be visible, so layout is rerun.
      // repaint then clears the area the old component drew.
      this.centerPanel_.revalidate();
      this.centerPanel_.repaint();
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      JMenuBar menuBar = new JMenuBar();

      // The icon path has no leading slash, so getResource resolves it relative to this class's
      // package directory.
      openItem_ =
         new JMenuItem(
            LABEL_NAMES.getString(OPEN_KEY),
            new ImageIcon(SpreadSheetAppliFrame.class.getResource("resources/images/open.png")));
      openItem_.setToolTipText(LABEL_NAMES.getString(OPEN_TOOLTIP_KEY));
       
      
      closeItem_ =
         new JMenuItem(
            LABEL_NAMES.getString(CLOSE_KEY),
            new ImageIcon(
               SpreadSheetAppliFrame.class.getResource("resources/images/fileclose.png")));
      closeItem_.setToolTipText(LABEL_NAMES.getString(CLOSE_TOOLTIP_KEY));
       
      // One bundle entry, "SAVE_CLOSE", serves as both the label and the tooltip, and the icon is
      // the one used by the close item.
      saveAndExitItem =
              new JMenuItem(
                 LABEL_NAMES.getString("SAVE_CLOSE"),
                 new ImageIcon(
                    SpreadSheetAppliFrame.class.getResource("resources/images/fileclose.png")));
      saveAndExitItem.setToolTipText(LABEL_NAMES.getString("SAVE_CLOSE"));

      closeOthersItem_ =
         new JMenuItem(LABEL_NAMES.getString(CLOSE_OTHERS_KEY));
      closeOthersItem_.setToolTipText(
         LABEL_NAMES.getString(CLOSE_OTHERS_TOOLTIP_KEY));
       
      saveItem_ =
         new JMenuItem(
            LABEL_NAMES.getString(SAVE_KEY),
            new ImageIcon(SpreadSheetAppliFrame.class.getResource("resources/images/save.png")));
      saveItem_.setToolTipText(LABEL_NAMES.getString(SAVE_TOOLTIP_KEY));
       
      saveAsItem_ =
         new JMenuItem(
            LABEL_NAMES.getString(SAVE_AS_KEY),
            new ImageIcon(
               SpreadSheetAppliFrame.class.getResource("resources/images/saveas.png")));
      saveAsItem_.setToolTipText(LABEL_NAMES.getString(SAVE_AS_TOOLTIP_KEY));
      
      // Export shares the save-as icon, and import below shares the open icon.
      exportItem_ =
              new JMenuItem(
                 LABEL_NAMES.getString(EXPORT_KEY),
                 new ImageIcon(
                    SpreadSheetAppliFrame.class.getResource("resources/images/saveas.png")));
      exportItem_.setToolTipText(LABEL_NAMES.getString(EXPORT_TOOLTIP_KEY));
      
      importItem_ =
              new JMenuItem(
                 LABEL_NAMES.getString(IMPORT_KEY),
                 new ImageIcon(SpreadSheetAppliFrame.class.getResource("resources/images/open.png")));
      importItem_.setToolTipText(LABEL_NAMES.getString(IMPORT_TOOLTIP_KEY));

      exitItem_ =
         new JMenuItem(
            LABEL_NAMES.getString(EXIT_KEY),
            new ImageIcon(SpreadSheetAppliFrame.class.getResource("resources/images/exit.png")));

      // The label comes from Translator.translate rather than LABEL_NAMES, and unlike most items
      // here no tooltip is set.
      newItem_ = new JMenuItem(Translator.translate("NEW"),
              new ImageIcon(SpreadSheetAppliFrame.class.getResource("resources/images/new.png")));

      // The order of these add calls is the on-screen order. The separators split the items into
      // create/open/import, close, save/export and exit groups.
      JMenu menu = new JMenu(LABEL_NAMES.getString(FILE_KEY));
      
      menu.add(newItem_);
      menu.add(openItem_);
      menu.add(importItem_);
      menu.addSeparator();
      menu.add(closeItem_);
      menu.add(closeOthersItem_);
      menu.addSeparator();
      menu.add(saveItem_);
      menu.add(saveAsItem_);
      menu.add(exportItem_);
      menu.addSeparator();
      menu.add(saveAndExitItem);
      menu.add(exitItem_);

      loadedDataMenu_ = new JMenu(LABEL_NAMES.getString(LOADED_DATA_KEY));
      loadingDataMenu_ = new JMenu(LABEL_NAMES.getString(LOADING_DATA_KEY));

      /* Help menu */
      helpMenu_ = new JMenu(LABEL_NAMES.getString(HELP_KEY));

      // TODO: A mettre en place une fois que l'on pourra stocker l'aide
      javaHelpItem_ = new JMenuItem(LABEL_NAMES.getString(HELP_JAVA_KEY));
      // The action command carries the DocViewerService constant, so one listener can choose a
      // viewer from getActionCommand() without comparing item references.
      javaHelpItem_.setActionCommand(DocViewerService.JAVA_HELP);
      // This item and the next two take their icons from ImageIconService instead of class
      // resources.
      javaHelpItem_.setIcon(ImageIconService.getGaiaIcon("help.png"));

      htmlHelpItem_ = new JMenuItem(LABEL_NAMES.getString(HELP_HTML_KEY));
      htmlHelpItem_.setActionCommand(DocViewerService.HTML);
      htmlHelpItem_.setIcon(ImageIconService.getGaiaIcon("html.png"));

      pdfHelpItem_ = new JMenuItem(LABEL_NAMES.getString(HELP_PDF_KEY));
      pdfHelpItem_.setActionCommand(DocViewerService.PDF);
      pdfHelpItem_.setIcon(ImageIconService.getGaiaIcon("pdf.png"));

      // Of the three help items, only the PDF one goes into the help menu. The Java and HTML items
      // exist and can be reached through their getters.
      helpMenu_.add(pdfHelpItem_);

      /* Menu */
      menuBar.add(menu);
      // The menu bar shows menus left to right in the order they are added.
      menuBar.add(loadedDataMenu_);
      menuBar.add(loadingDataMenu_);
      menuBar.add(helpMenu_);

      /* Content Pane */
      Container contentPane = this.getContentPane();
      // Once the content pane is set to BorderLayout, putting centerPanel_ in CENTER lets it fill
      // whatever the menu bar leaves.
      contentPane.setLayout(new BorderLayout());
      centerPanel_ = new JPanel(new BorderLayout());
      contentPane.add(centerPanel_, BorderLayout.CENTER);
      this.setJMenuBar(menuBar);

      // The size is fixed at 1000 by 1000 pixels rather than computed with pack, so the frame does
      // not size itself from its content.
      setSize(new Dimension(1000, 1000));
   }

}
