/*
 * Builds the tree model's list of levels from URIEncoderI.listAvailablefields, with one
 * StringIconData item per field that carries an icon when one is bundled, then makes three of them
 * visible as the starting levels.
 */
package ru.telbeza.core.foundation.component.datatree;

import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.common.io.URIEncoderI;

public class URIDataTreeModel extends DataTreeModel {

	public URIDataTreeModel() {
		ArrayList listItems = new ArrayList();
		for ( int i=0; i<URIEncoderI.listAvailablefields.length; i++ )
		{
			String label = URIEncoderI.listAvailablefields[i];
			// The icon name is the label lowercased with every character outside a-z and 0-9
			// removed, so a label "Host Name" looks for images/hostname.png next to this class.
			String imageName = label.toLowerCase().replaceAll("[^a-z0-9]", "");
			
			URL url = getClass().getResource("images/"+imageName+".png");
			
			if ( url != null )
			{
				ImageIcon ii = new ImageIcon( url );
				StringIconData node = new StringIconData( label, ii, false );
				listItems.add( node );
			}
			else
			{
				StringIconData node = new StringIconData();
				node.setName(label);
				listItems.add(node);
			}
		}

		((StringIconData)listItems.get(2)).setVisible(true);
		((StringIconData)listItems.get(2)).setIndex(0);
		((StringIconData)listItems.get(1)).setVisible(true);
		((StringIconData)listItems.get(1)).setIndex(1);
		((StringIconData)listItems.get(3)).setVisible(true);
		((StringIconData)listItems.get(3)).setIndex(2);

		// By this point items 2, 1 and 3 are visible as levels 0, 1 and 2, so the field list needs
		// at least four entries.
		this.setListItem( listItems );
	}

}
