/*
 * Swing panel that lays out the preview editors with a BorderLayout. DataPreview.createSource adds
 * the file editor at the north and the preview at the centre. Below them sits a panel holding the
 * header-index editor and the data-index editor, each in a titled border. The header panel's
 * tooltip says that these lines are not imported.
 */
package ru.telbeza.core.component.datapreview;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import ru.telbeza.utils.Translator;

public class DataPreviewPanel extends JPanel {
	
	private static final long serialVersionUID = -409746928933728426L;

	protected static final Icon CLOSE_ICON = new ImageIcon(DataPreviewPanel.class
			.getResource("/ru/telbeza/core/component/datapreview/resources/images/close_config.gif"));

	protected static final Icon OPEN_ICON = new ImageIcon(DataPreviewPanel.class
			.getResource("/ru/telbeza/core/component/datapreview/resources/images/open_config.gif"));

	public DataPreviewPanel() {
		initComponents();
	}
	
	protected void setConfigEditorComponent(Component compo) {
		this.add(compo, BorderLayout.NORTH);
	}

	protected void setPreviewConfigEditorComponent(Component compo) {
		this.add(compo, BorderLayout.CENTER);
	}

	protected void setIndexesDescComponent(Component headerCompo, Component dataCompo) {
		JPanel headerpanel = new JPanel(new BorderLayout());		
		headerpanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("HEADER_DESCRIPTION")));
		headerpanel.setToolTipText(Translator.translate("THIS_LINES_WILL_NOT_BE_TAKEN_INTO_ACCOUNT_FOR_THE_IMPORT"));
		headerpanel.add(headerCompo);	
		
		JPanel datapanel = new JPanel(new BorderLayout());
		datapanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_DESCRIPTION")));
		datapanel.add(dataCompo);
		
		// A JPanel's default FlowLayout ignores the WEST/EAST constraints, so the two panels sit
		// side by side in the order added, header first.
		JPanel panel = new JPanel();
		panel.add(headerpanel, BorderLayout.WEST);
		panel.add(datapanel, BorderLayout.EAST);
		this.add(panel, BorderLayout.SOUTH);

	}	

  private void initComponents() {
  	// The layout is set in the constructor, before any set method adds components with
  	// BorderLayout constraints; 2-pixel gaps separate the regions.
  	setLayout(new BorderLayout(2, 2));
  }
}
