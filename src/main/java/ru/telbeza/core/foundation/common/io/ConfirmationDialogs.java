/*
 * Builds Swing option-pane dialogs that show a label above a bordered list of items drawn by a
 * caller-supplied renderer. showConfirmationDialog returns whether OK was pressed and can write
 * false into a preference binding through an optional checkbox. showWaringDialog only displays its
 * list with a warning icon and ignores the answer. Each call builds a new model, list and panel,
 * and blocks until the option pane closes.
 */
package ru.telbeza.core.foundation.common.io;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.telbeza.core.foundation.common.property.BindingI;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;

public final class ConfirmationDialogs {

  /**
   * Returns true only for OK; Cancel or closing the window gives false. When the checkbox is shown
   * and ticked, the preference is set to false even if the user then cancels, because that check
   * runs whatever the answer was.
   */
  public static boolean showConfirmationDialog(Component parent, String label, String title, 
      List<?> information, boolean showQuestion, ListCellRenderer renderer,
      BindingI<Boolean> confirmationPreference)
  {
    // Le panneau pour le JOptionPane (ce panneau comporte le label
    // de question, la liste d'informations et la checkbox concerant la persistance du choix
    // (selon la variable 'showQuestion'

    // Le modèle de la liste
    final DefaultListModel model = new DefaultListModel();
    for (Object anInformation : information) {
      model.addElement(anInformation);
    }
    // La liste :
    final JList list = new JList(model);
    // Any selection is cleared as soon as it is made, so the list only displays items and never
    // keeps a highlighted row.
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        list.setSelectedIndices(new int[]{});
      }
    });
    list.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
    list.setCellRenderer(renderer);

    // le background de la liste récupéré dans le composant par défaut sous-jacent
    Color defaultBackground = new DefaultListCellRenderer().getBackground();
    // The list takes the background colour of a default cell renderer, so the area around the
    // cells matches the cells themselves.
    list.setBackground(defaultBackground);

    // le panneau pour le JOptionPane
    final JPanel p = new JPanel(new BorderLayout());

    // le label de question
    JLabel questionLabel = new JLabel(HTMLToolTipBuilder.fromMultiLinesDetail(label));
    questionLabel.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
    p.add(questionLabel, BorderLayout.NORTH);

    // le jScrollPane
    JScrollPane message = new JScrollPane(list);
    // A fixed preferred size of 600 by 300 pixels is used whatever the number of items; longer
    // lists scroll inside it.
    message.setPreferredSize(new Dimension(600, 300));
    p.add(message, BorderLayout.CENTER);

    JCheckBox dontAskAgainCheckbox = null;
    if (showQuestion) {
      // La checkbox
      JPanel sub = new JPanel(new BorderLayout());
      sub.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
      dontAskAgainCheckbox = new JCheckBox("Don't ask me again");
      Font f = dontAskAgainCheckbox.getFont().deriveFont(Font.PLAIN);
      dontAskAgainCheckbox.setFont(f);
      // The hint text uses the checkbox font two points smaller, so a 12-point font gives 10
      // points.
      f = f.deriveFont(f.getSize2D() - 2);
      JLabel tinyLabel = new JLabel("(this option is also accessible in the preferences)");
      tinyLabel.setFont(f);
      tinyLabel.setForeground(Color.GRAY);
      sub.add(dontAskAgainCheckbox, BorderLayout.NORTH);
      sub.add(tinyLabel, BorderLayout.CENTER);
      dontAskAgainCheckbox.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      p.add(sub, BorderLayout.SOUTH);
    }

    // Pour s'assurer de pouvoir redimensionner la fenetre
   p.addHierarchyListener(new HierarchyListener() {

      // Runs when the panel is placed inside the option pane's window. If that window is a dialog
      // that cannot be resized, it is made resizable so the user can enlarge the list.
      public void hierarchyChanged(HierarchyEvent hEvent) {
        Window window = SwingUtilities.getWindowAncestor(p);
        if (window instanceof Dialog) {
          Dialog dialog = (Dialog) window;
          if (!dialog.isResizable()) {
            dialog.setResizable(true);
          }
        }
      }
    });

    // la confirmation en utilisant un JOptionPane
    int answer = JOptionPane.showConfirmDialog(parent, p, title, JOptionPane.OK_CANCEL_OPTION);
    // The checkbox is null when showQuestion is false. The && is evaluated left to right, so the
    // checkbox is only read when it exists.
    if (showQuestion && dontAskAgainCheckbox.isSelected()) {
      confirmationPreference.setValue(Boolean.FALSE);
    }
    return (answer == JOptionPane.OK_OPTION);
    
  }
  
  /**
   * Shows Yes/No buttons with a warning icon, but the result is discarded, so both buttons simply
   * close the dialog.
   */
  public final static void showWaringDialog(Component parent, String label, String title, 
      List<?> information, ListCellRenderer renderer)
  {
    // Le modèle de la liste
    final DefaultListModel model = new DefaultListModel();
    int n = information.size();
    for (int i = 0; i < n; i++) {
      model.addElement(information.get(i));
    }
    // La liste :
    final JList list = new JList(model);
    list.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
    list.setCellRenderer(renderer);

    // le panneau pour le JOptionPane
    final JPanel p = new JPanel(new BorderLayout());

    // le label de question
    JLabel questionLabel = new JLabel(HTMLToolTipBuilder.fromMultiLinesDetail(label));
    questionLabel.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
    p.add(questionLabel, BorderLayout.NORTH);

    // the main component
    Component message = list;
    // Up to 10 items are added directly at their natural height. With 11 or more items the list is
    // wrapped in a scroll pane, which has no preferred size set here.
    if (n > 10) {
      message = new JScrollPane(list);
    }
    p.add(message, BorderLayout.CENTER);

    JOptionPane.showConfirmDialog(parent, p, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
  }
}
