/*
 * Wraps another URI selection and replaces each selected URI with the result of
 * IOBuilder.instance().getPublicURI. The selection count is passed through unchanged. The
 * conversion is redone on every call and nothing is cached.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;

/**
 * Cette classe délègue à une sélection existante mais transforme les
 * URI sélectionnés en leur version publique.
 *
 */
public class PublicURISelection implements SelectionI<URI> {

	private SelectionI<URI> delegate_;

	public PublicURISelection(SelectionI<URI> delegate) {
		delegate_ = delegate;
	}

	@Override
	public List<URI> getMultipleSelection() {
		List<URI> list = delegate_.getMultipleSelection();
		// Builds a new list on each call, with the same order and size as the delegate's list.
		List<URI> plist = new ArrayList<URI>(list.size());
		for (URI uri : list) {
			plist.add(mogrify(uri));
		}
		return plist;
	}

	@Override
	public int getSelectionCount() {
		return delegate_.getSelectionCount();
	}

	@Override
	public URI getSingleSelection() {
		return mogrify(delegate_.getSingleSelection());
	}

	private URI mogrify(URI uri) {
	    return IOBuilder.instance().getPublicURI(uri);
    }

}
