/*
 * Builds the file panel: a filter field at the top, a scrolling file list in the centre, and a
 * count label at the bottom. Each edit in the filter field builds a new list model from the full
 * model given through setModel, and the list is switched to that new model. The full model itself
 * is never changed by filtering, so clearing the field shows every node again.
 */
package ru.telbeza.planner.component.flow.filesmanagement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * Панель списка файлов проекта с фильтром
 */
public class FilesManagementPanel extends JPanel {

  private JList fileList_;

  private JLabel fileCountLabel_;
  private JTextField filterText_;
  /**
   * The full, unfiltered model. setModel sets it and filterModel reads it as the source of the
   * nodes.
   */
  GaiaListModel<Node> model;
  public FilesManagementPanel() {
    initComponents();
  }

  public JList getFileList() {
    return fileList_;
  }
  /**
   * This must be set before the filter field is first edited, since filterModel reads every node
   * from this field.
   */
  public void setModel(GaiaListModel newModel){
    model=newModel;
  }

  public JLabel getFileCountLabel() {
    return fileCountLabel_;
  }

  /**
   * Тектовое поле фильтра
   *
   * @return JTextField
   */
  public JTextField getFilterText() {
    return filterText_;
  }

  /**
   * Инициализация компонентов панели.
   */
  private void initComponents() {
    setLayout(new BorderLayout());

    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.LINE_AXIS));
    filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 4, 0));
    JLabel label = new JLabel(Translator.translate("FILTER"));
    filterText_ = new JTextField();
    filterPanel.add(label);
    filterPanel.add(javax.swing.Box.createRigidArea(new Dimension(5, 0)));
    filterPanel.add(filterText_);
    add(filterPanel, BorderLayout.NORTH);
    // All three document callbacks run the same filtering, so typing, deleting and pasting each
    // re-filter the list straight away.
    filterText_.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        updatePattern();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        updatePattern();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        updatePattern();
      }

      private void updatePattern() {
        String text = filterText_.getText();
        filterModel(text);
      }
    });
    // Created with its default model. The list model is put in from outside, and filterModel
    // replaces it on each edit.
    fileList_ = new JList();
    JScrollPane sp = new JScrollPane(fileList_);
    
    add(sp, BorderLayout.CENTER);

    fileCountLabel_ = new JLabel();
    fileCountLabel_.setFont(fileCountLabel_.getFont().deriveFont(Font.PLAIN));
    fileCountLabel_.setBorder(BorderFactory.createEmptyBorder(2, 8, 1, 1));
    add(fileCountLabel_, BorderLayout.SOUTH);
  }

  /**
   * A node is kept when the filter, upper-cased, is a substring of its upper-cased name. For
   * example, "doc" keeps "Report.DOCX" and "mydoc.txt" but drops "plan.pdf". A null or empty
   * filter copies every node, and the order of the full model is kept.
   */
  public void filterModel(String filter) {
    try {
      GaiaListModel<Node> _model= new GaiaListModel<Node>(new ArrayList(0));

      for (int i = 0; i < model.getSize(); i++) {
        Node s = model.getElementAt(i);
        
        if (filter != null && !filter.isEmpty()) {
          if (s.getName().toUpperCase().contains(filter.toUpperCase())) {
            _model.add(s);
          }          
        } else {
          _model.add(s);
        }
      }
      // After this, selection indices refer to the filtered list rather than the full model.
      fileList_.setModel(_model);
      fileList_.repaint();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private ListModel<String> createDefaultListModel() {
    DefaultListModel<String> model = new DefaultListModel();
    for (int i = 0; i < model.getSize(); i++) {      
      String s = model.getElementAt(i).toString();
      model.addElement(s);
    }
    return model;
  }
}
