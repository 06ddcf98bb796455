/*
 * Offers the spreadsheet paste action as a command, reusing the label, icon and tooltip text of
 * the StandardToolbarPanel paste button and binding it to Ctrl+V. isApplicableTo and buildCommand
 * each look up the StandardToolbar in the given context, so a context without one yields false and
 * null. When a toolbar is found, the built command keeps it and, on execute, asks the toolbar's
 * controller to paste.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;

public class StdToolbarPasteCommandBuilder extends CommandBuilder
{

		public StdToolbarPasteCommandBuilder ()
		{
				init();	
		}
		
		private void init()
		{
				setLabel( StandardToolbarPanel.LABEL_NAMES.getString(StandardToolbarPanel.PASTE_KEY) );
				
				setImage( new ImageIcon(StdToolbarPasteCommandBuilder.class.getResource("resources/images/paste.png")).getImage() );
				
				setDescription( StandardToolbarPanel.LABEL_NAMES.getString(StandardToolbarPanel.PASTE_TOOLTIP_KEY) );
		}
		
		
		
		@Override
		public boolean isApplicableTo(ContextI pContext)
		{
				StandardToolbar stdToolbar = pContext.getInput(StandardToolbar.class);
				
				// Paste uses the same cut/paste check as the cut builder, so both are offered or
				// withheld together; the controller must be a StandardToolbarCtrl or the cast
				// fails.
				return stdToolbar == null ? false : ((StandardToolbarCtrl)stdToolbar.getController()).checkEnableCutPasteButton();
		}

		
		
		@Override
		public CommandI buildCommand(ContextI pContext) 
		{
			StandardToolbar stdToolbar = pContext.getInput(StandardToolbar.class);
			
			return stdToolbar == null ? null : new StdToolbarPasteCommand(stdToolbar);
		}

		
		
		@Override
		public KeyStroke getKeyStroke()
		{
			return KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
		}
		
		
		
		
		private static class StdToolbarPasteCommand implements CommandI
		{
				
				private StandardToolbar stdToolbar_;
				
				
				
				public StdToolbarPasteCommand(StandardToolbar stdToolbar) 
				{
						stdToolbar_ = stdToolbar;
				}

				
				
				public Status execute()
				{
						((StandardToolbarCtrl)stdToolbar_.getController()).doPaste(null);
						
						return Status.DEFAULT_SUCCESS;
				}
				
				
				
				/**
				 * Paste is marked not undoable, so undo just returns null instead of a Status.
				 */
				public boolean isUndoable()
				{
						return false;
				}
				

				
				public Status undo()
				{
						return null;
				}
				


				public Object[] getInput()
				{
						 // The input is the one toolbar the command acts on; there is no output
						 // object, even though paste changes the table.
						 return new Object[]{stdToolbar_};
				}


				
				public Object getOutput() 
				{
						return null;
				}
				
		}
}
