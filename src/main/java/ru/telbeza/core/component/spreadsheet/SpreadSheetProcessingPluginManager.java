/*
 * Keeps processing plugins keyed by integer priority in a TreeMap, so both run and the
 * header-button query visit them in ascending priority order. run calls processing on each
 * registered plugin in turn. The button query asks only plugins that also implement
 * ColumnHeaderProcessingPluginI for a button and puts null in the slot of any other plugin.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;

import ru.telbeza.core.foundation.controller.ProcessingPluginI;

/**
 * SpreadSheet plugin manager
 * runs the registered processing plugins in priority order.
 * 
 */
public class SpreadSheetProcessingPluginManager
{
	/**
	 * Keys are the Integer priorities; registering a second plugin at an existing priority
	 * replaces the first one.
	 */
	private TreeMap processingPlugins_;

	public SpreadSheetProcessingPluginManager()
	{
		processingPlugins_ = new TreeMap();
	}

	public final void registerProcessing ( int priority, ProcessingPluginI process )
	{
		processingPlugins_.put ( priority, process );
	}

	public JButton[] getJButtonPluginsColumnHeaderAt ( int columnIndex )
	{
		// One slot per registered plugin. Entries with a null plugin are skipped without advancing
		// i, so any unused slots stay null at the end of the array.
		JButton[] buttons = new JButton[processingPlugins_.size()];
		ProcessingPluginI process;
		JButton button;
		int i = 0;

		for ( Iterator it = processingPlugins_.keySet().iterator() ; it.hasNext() ; )
		{
			process = (ProcessingPluginI) processingPlugins_.get ( it.next() );

			if ( process == null )
			{
				continue;
			}

			button = null;

			if ( process instanceof ColumnHeaderProcessingPluginI )
			{
				button = ((ColumnHeaderProcessingPluginI) process).getJButtonColumnHeaderAt ( columnIndex );
			}

			buttons[i] = button;

			i++;
		}

		return buttons;
	}

	public void run()
	{
		ProcessingPluginI process;

		for ( Iterator it = processingPlugins_.keySet().iterator() ; it.hasNext() ; )
		{
			process = (ProcessingPluginI) processingPlugins_.get ( it.next() );

			if ( process == null )
			{
				continue;
			}

			process.processing();
		}
	}
}
