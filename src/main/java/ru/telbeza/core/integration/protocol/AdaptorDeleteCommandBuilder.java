/*
 * Builds a delete command for the selection under one element ID in a filtering view.
 * isApplicableTo enables it only when the filtering context has a trash owner input and a
 * non-empty selection under that ID. The command then gathers the URIs of every selected element,
 * hands them to the trash owner for deletion and clears the selection.
 */
package ru.telbeza.core.integration.protocol;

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

public class AdaptorDeleteCommandBuilder extends CommandBuilder {

	private String key_;

	public AdaptorDeleteCommandBuilder(String key) {
		setImage(ImageIconService.getGaiaIcon("delete.png").getImage());
		setDescription(Translator.translate("REMOVE_THE_SELECTED_ITEMS"));
		// Element ID whose selection this builder reads and clears.
		key_ = key;
	}

	public CommandI buildCommand(ContextI context) {
		// The cast only succeeds for a FilteringContext, which is the check isApplicableTo makes.
		return new DeleteCommand((FilteringContext) context);
	}

	@Override
	public KeyStroke getKeyStroke() {
		return null;
	}

	public boolean isApplicableTo(ContextI context) {
		if (context instanceof FilteringContext) {
			FilteringContext filteringC = (FilteringContext) context;
			TrashOwnerI trash = filteringC.getInput(TrashOwnerI.class);
			if (trash != null) {
				ElementViewerModel selectionModel = filteringC
						.getSelection(key_);
				@SuppressWarnings("unchecked")
				Map<String, ElementModelI> sel = selectionModel
						.getContentMap();
				if (sel != null && sel.size() > 0)
					return true;
			}
		}
		return false;
	}

	private class DeleteCommand implements CommandI {
		private FilteringContext filteringContext_;

		public DeleteCommand(FilteringContext context) {
			filteringContext_ = context;
		}

		public Status execute() {
			ElementViewerModel emv = filteringContext_.getSelection(key_);
			TrashOwnerI trash = filteringContext_
					.getInput(TrashOwnerI.class);
			@SuppressWarnings("unchecked")
			Map<String, ElementModelI> identContent = 
				emv.getContentMap();
			Iterator<ElementModelI> iterator = identContent.values().iterator();

			List<URI> selection = new ArrayList<URI>();

			while (iterator.hasNext()) {
				ElementModelI em = iterator.next();
				// For a wrapper of several data descriptions, this yields one URI per description,
				// so a single selected entry can delete several datasets.
				List<URI> propertyList = em.getProperty(
						"URI", URI.class);
				selection.addAll(propertyList);
			}
			trash.delete(selection.toArray());
			// The selection is cleared after deletion, so isApplicableTo reports false until
			// something is selected again.
			filteringContext_.removeSelection(key_);
			return Status.fromSuccess();
		}

		public Object[] getInput() {
			return null;
		}

		public Object getOutput() {
			return null;
		}

		/**
		 * Deletion cannot be undone through this command, and undo returns null.
		 */
		public boolean isUndoable() {
			return false;
		}

		public Status undo() {
			return null;
		}
	}
}
