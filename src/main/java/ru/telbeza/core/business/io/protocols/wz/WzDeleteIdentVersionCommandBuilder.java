/*
 * Builds a delete command for the items selected in either the "Ident" or the "Version" selection
 * of a filtering context, chosen by the constructor flag. isApplicableTo requires a
 * FilteringContext that has a TrashOwnerI input and a non-empty selection; otherwise buildCommand
 * returns null. The command gathers the "URI" property of every selected element, hands them all
 * to the trash in one call and then clears that selection. It cannot be undone.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/** Command Builder to delete an ident/version couple for the WZ protocol.
 *
 */
public class WzDeleteIdentVersionCommandBuilder extends CommandBuilder{

/**
 * True targets the "Ident" selection, false the "Version" selection; both the builder and the
 * inner command read it.
 */
private boolean ident_;

	public WzDeleteIdentVersionCommandBuilder(boolean ident){
		init();
		ident_ = ident;
	}

	@Override
	public CommandI buildCommand( ContextI context ) {
		// The cast holds only because isApplicableTo has already checked for a FilteringContext.
		return isApplicableTo( context ) ? new DeleteIdentVersionCommand((FilteringContext) context ) : null;
	}

	@Override
	public KeyStroke getKeyStroke(){

		return null;
	}

	@Override
	public boolean isApplicableTo( ContextI context ) {
		if ( context instanceof FilteringContext ) {
			FilteringContext filteringC = ( FilteringContext ) context;
			// A trash input is required because execute deletes through it.
			TrashOwnerI trash = filteringC.getInput(TrashOwnerI.class);
			if (trash != null){
				ElementViewerModel selectionModel;
				if (ident_)
					selectionModel = filteringC.getSelection("Ident");
				else
					selectionModel = filteringC.getSelection("Version");
				Map<String,ElementModelI> sel = selectionModel.getContentMap();
				// A null or empty content map makes the command inapplicable.
				if (sel != null && sel.size() > 0)
					return true;
				else
					return false;
			} else
				return false;
		} else
			return false;
	}

	private void init(){
		// Empty label, so only the delete icon and translated description identify the action.
		setLabel("");
		setImage( ImageIconService.getGaiaIcon("delete.png").getImage() );
		setDescription(Translator.translate("REMOVE_THE_SELECTED_ITEMS"));
	}

	private class DeleteIdentVersionCommand implements CommandI{

		/**
		 * Only the context is kept; the selection is read again at execution time.
		 */
		private FilteringContext filteringContext_;

		public DeleteIdentVersionCommand(FilteringContext context){
			super();
			filteringContext_ = context;
		}

		@Override
		public Status execute() {
			ElementViewerModel emv;
			if (WzDeleteIdentVersionCommandBuilder.this.ident_)
				emv = filteringContext_.getSelection("Ident");
			else
				emv = filteringContext_.getSelection("Version");
			TrashOwnerI trash = filteringContext_.getInput(TrashOwnerI.class);
			Map<String, ElementModelI> identContent = emv.getContentMap();
			Iterator<ElementModelI> iterator = identContent.values().iterator();
			List<URI> selection = new ArrayList<>();
			while(iterator.hasNext()){
				ElementModelI em = iterator.next();
				// Each element may supply several URIs, for instance one per description held by a
				// type wrapper.
				List<URI> propertyList = em.getProperty("URI",URI.class);
				selection.addAll(propertyList);
			}
			// All collected URIs go to the trash in a single call.
			trash.delete(selection.toArray());
			// Clears the selection once its items are deleted, so they are no longer shown as
			// selected.
			if (WzDeleteIdentVersionCommandBuilder.this.ident_)
				filteringContext_.removeSelection("Ident");
			else
				filteringContext_.removeSelection("Version");
			return Status.fromSuccess();
		}

		@Override
		public Object[] getInput() {
			return null;
		}

		@Override
		public Object getOutput() {
			return null;
		}

		@Override
		public boolean isUndoable() {
			return false;
		}

		@Override
		public Status undo() {
			// Returns null, consistent with isUndoable returning false.
			return null;
		}

	}

}
