/*
 * Offers the spreadsheet copy action as a command, reusing the label, icon and tooltip text of the
 * StandardToolbarPanel copy button and binding it to Ctrl+C. isApplicableTo and buildCommand each
 * look up the StandardToolbar in the given context, so a context without one yields false and
 * null. When a toolbar is found, the built command keeps it and, on execute, asks the toolbar's
 * controller to copy.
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

public class StdToolbarCopyCommandBuilder extends CommandBuilder
{

		public StdToolbarCopyCommandBuilder ()
		{
				init();	
		}
		
		private void init()
		{
				setLabel( StandardToolbarPanel.LABEL_NAMES.getString(StandardToolbarPanel.COPY_KEY) );
				
				setImage( new ImageIcon(StdToolbarCopyCommandBuilder.class.getResource("resources/images/copy.png")).getImage() );
				
				setDescription( StandardToolbarPanel.LABEL_NAMES.getString(StandardToolbarPanel.COPY_TOOLTIP_KEY) );
		}
		
		
		@Override
		public boolean isApplicableTo(ContextI pContext)
		{
				StandardToolbar stdToolbar = pContext.getInput(StandardToolbar.class);
				
				// Applicability follows the controller's copy-button check, so the command is
				// offered exactly when the toolbar's copy button would be enabled; the controller
				// must be a StandardToolbarCtrl or the cast fails.
				return stdToolbar == null ? false : ((StandardToolbarCtrl)stdToolbar.getController()).checkEnableCopyButton();
		}

		
		@Override
		public CommandI buildCommand(ContextI pContext) 
		{
			StandardToolbar stdToolbar = pContext.getInput(StandardToolbar.class);
			
			return stdToolbar == null ? null : new StdToolbarCopyCommand(stdToolbar);
		}

		
		@Override
		public KeyStroke getKeyStroke()
		{
			return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
		}
		

		
		
		
		private static class StdToolbarCopyCommand implements CommandI
		{
				
				private StandardToolbar stdToolbar_;
				
				
				
				public StdToolbarCopyCommand(StandardToolbar stdToolbar) 
				{
						stdToolbar_ = stdToolbar;
				}


				
				public Status execute()
				{
						((StandardToolbarCtrl)stdToolbar_.getController()).doCopy(null);
						
						return Status.DEFAULT_SUCCESS;
				}
				
				
				/**
				 * Copy is marked not undoable, so undo just returns null instead of a Status.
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
						// object.
						return new Object[]{stdToolbar_};
				}


				
				public Object getOutput()  
				{
						return null;
				}
				
		}
		
}
