/*
 * Gives commands access to a `DataBoard` by registering, for each requested type, a retriever in
 * the inherited `map_`. Every retriever reads `dataBoard_` only when it is asked, so
 * `setDataBoard` must run before any input is requested. The URI, URI array, selection, clipboard
 * text and file inputs are all derived from the board's currently selected URIs. Other inputs
 * expose the board itself, its model's data source, GUI container, trash and top-level window.
 * Both constructors register the same retrievers and differ only in the parent context handed to
 * `CascadedContext`.
 */
package ru.telbeza.core.component.databoard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.utils.Translator;

/**
 * Context allowing to interact with the DataBoard
 *
 */
public class DataBoardContext extends CascadedContext implements ContextI{

	/**
	 * Used only by `handleException` to log failed commands.
	 */
	private static final Logger LOGGER = Logger.getLogger(DataBoardContext.class);

	/**
	 * Shared by every registered retriever, and null until `setDataBoard` is called.
	 */
	private DataBoard dataBoard_ ;

	/**
	 * Constructor.
	 */
	public DataBoardContext(ContextI parent) {
		// The parent context given here is the one the `SelectionI` retriever consults before
		// using the board's own selection.
		super(parent);

		//Add URI parameter (if one URI is selected)
		map_.put(URI.class,new ParameterRetriever<URI>() {
			@Override
			public URI getParameter() {
				// Yields a URI only when exactly one is selected. With zero or two selected, the
				// result is null.
				List<URI> uris = dataBoard_.getSelectedData();
				return (uris.size()==1)?uris.get(0):null;
			}
		});
		//Add URI[] parameter
		map_.put(URI[].class,new ParameterRetriever<URI[]>() {
			@Override
			public URI[] getParameter() {
                List<URI> uris = dataBoard_.getSelectedData();
				// Returns an empty array rather than null when nothing is selected.
				return (uris.size()>0)?uris.toArray(new URI[uris.size()]):new URI[0];
			}
		});
		//Add SelectionI parameter
		map_.put(SelectionI.class,new ParameterRetriever<SelectionI<URI>>() {
			@Override
			public SelectionI<URI> getParameter() throws RetrievalException{
				//Retrieve from parent
				Object[] input =  parentContext_.getInput(new Class[]{SelectionI.class});
				if (input == null){
					final List<URI> uris = dataBoard_.getSelectedData();
					return (uris.size()>0)?new SelectionI<URI>(){
						@Override
						public List<URI> getMultipleSelection() {
							return uris;
						}
						@Override
						public URI getSingleSelection() {
							return uris.get(0);
						}
						@Override
						public int getSelectionCount() {
							return uris.size();
						}
					}:null;
				}
				//Return parent value
				return (SelectionI<URI>)input[0];
			}
		});
		//Add Transferable parameter (selected URIs, one per line)
		map_.put(Transferable.class,new ParameterRetriever<Transferable>() {
			@Override
			public Transferable getParameter() {
				// Joins the selected URIs with CRLF and leaves no trailing separator. For example,
				// URIs a and b give "a\r\nb", and an empty selection gives an empty string.
				List<URI> uris = dataBoard_.getSelectedData();
				StringBuffer uriString = new StringBuffer();
				for(int i=0; i<uris.size(); i++) {
					uriString.append(uris.get(i));
					if(i<uris.size()-1) {
						uriString.append("\r\n");
					}
				}
				return new StringSelection(uriString.toString());
			}
		});
		//Add File parameter (if one URI is selected and corresponds to Local file)
		map_.put(File.class,new ParameterRetriever<File>() {
			@Override
			public File getParameter() throws RetrievalException{
				List<URI> uris = dataBoard_.getSelectedData();
				// A `File` is produced only for exactly one selected URI whose scheme is "file",
				// ignoring case. The URI is decoded through the encoder `IOBuilder` provides for
				// it, and the decoded config is cast to `FileURIConfig` to read the path.
				if (uris.size()==1){
					URI uri = uris.get(0);
					if (uri.getScheme().equalsIgnoreCase("File")){
						URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(uri);
						FileURIConfig uriConfig = (FileURIConfig)uriEncoder.decode(uri);
						return new File(uriConfig.getFilePath());
					}
				}
				return null;
			}
		});
		//Add File[] parameter (the selected URIs that are local files, null if none is)
		map_.put(File[].class, selectedFilesRetriever());
		//Add DataSource parameter
		map_.put(DataSourceI.class,new ParameterRetriever<DataSourceI>() {
			@Override
			public DataSourceI getParameter() throws RetrievalException{
				// The board's model is cast to `DataBoardModel` to reach its data source.
				return ((DataBoardModel )dataBoard_.getModel()).getDataSource();
			}
		});
		map_.put(DataBoard.class,new ParameterRetriever<DataBoard>() {
			@Override
			public DataBoard getParameter() throws RetrievalException{
				return dataBoard_;
			}
		});
		map_.put(Container.class,new ParameterRetriever<Container>() {
			@Override
			public Container getParameter() throws RetrievalException {
				return (Container)dataBoard_.getGUI();
			}
		});
		map_.put(TrashOwnerI.class,new ParameterRetriever<TrashOwnerI>() {
			@Override
			public TrashOwnerI getParameter() throws RetrievalException{
				return dataBoard_.getTrash();
			}
		});
		map_.put(Window.class,new ParameterRetriever<Window>() {
			@Override
			public Window getParameter() throws RetrievalException{
				// Swing's `getTopLevelAncestor` returns null while the board's GUI is not inside a
				// window, and a null here makes the dictionary command builder report itself as
				// not applicable.
				return (Window) ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor();
			}
		});

	}

	/**
	 * Constructor.
	 */
	public DataBoardContext() {
		// Passes a null parent to `CascadedContext`, then registers retrievers identical to those
		// of the other constructor.
		super(null);

		//Add URI parameter (if one URI is selected)
		map_.put(URI.class,new ParameterRetriever<URI>() {
			@Override
			public URI getParameter() {
				List<URI> uris = dataBoard_.getSelectedData();
				return (uris.size()==1)?uris.get(0):null;
			}
		});
		//Add URI[] parameter
		map_.put(URI[].class,new ParameterRetriever<URI[]>() {
			@Override
			public URI[] getParameter() {
                List<URI> uris = dataBoard_.getSelectedData();
				return (uris.size()>0)?uris.toArray(new URI[uris.size()]):new URI[0];
			}
		});
		//Add SelectionI parameter
		map_.put(SelectionI.class,new ParameterRetriever<SelectionI<URI>>() {
			@Override
			public SelectionI<URI> getParameter() throws RetrievalException{
				//Retrieve from parent
				Object[] input =  parentContext_.getInput(new Class[]{SelectionI.class});
				if (input == null){
					final List<URI> uris = dataBoard_.getSelectedData();
					return (uris.size()>0)?new SelectionI<URI>(){
						@Override
						public List<URI> getMultipleSelection() {
							return uris;
						}
						@Override
						public URI getSingleSelection() {
							return uris.get(0);
						}
						@Override
						public int getSelectionCount() {
							return uris.size();
						}
					}:null;
				}
				//Return parent value
				return (SelectionI<URI>)input[0];
			}
		});
		//Add Transferable parameter (selected URIs, one per line)
		map_.put(Transferable.class,new ParameterRetriever<Transferable>() {
			@Override
			public Transferable getParameter() {
				List<URI> uris = dataBoard_.getSelectedData();
				StringBuffer uriString = new StringBuffer();
				for(int i=0; i<uris.size(); i++) {
					uriString.append(uris.get(i));
					if(i<uris.size()-1) {
						uriString.append("\r\n");
					}
				}
				return new StringSelection(uriString.toString());
			}
		});
		//Add File parameter (if one URI is selected and corresponds to Local file)
		map_.put(File.class,new ParameterRetriever<File>() {
			@Override
			public File getParameter() throws RetrievalException{
				List<URI> uris = dataBoard_.getSelectedData();
				if (uris.size()==1){
					URI uri = uris.get(0);
					if (uri.getScheme().equalsIgnoreCase("File")){
						URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(uri);
						FileURIConfig uriConfig = (FileURIConfig)uriEncoder.decode(uri);
						return new File(uriConfig.getFilePath());
					}
				}
				return null;
			}
		});
		//Add File[] parameter (the selected URIs that are local files, null if none is)
		map_.put(File[].class, selectedFilesRetriever());
		//Add DataSource parameter
		map_.put(DataSourceI.class,new ParameterRetriever<DataSourceI>() {
			@Override
			public DataSourceI getParameter() throws RetrievalException{
				return ((DataBoardModel )dataBoard_.getModel()).getDataSource();
			}
		});
		map_.put(DataBoard.class,new ParameterRetriever<DataBoard>() {
			@Override
			public DataBoard getParameter() throws RetrievalException{
				return dataBoard_;
			}
		});
		map_.put(Container.class,new ParameterRetriever<Container>() {
			@Override
			public Container getParameter() throws RetrievalException {
				return (Container)dataBoard_.getGUI();
			}
		});
		map_.put(TrashOwnerI.class,new ParameterRetriever<TrashOwnerI>() {
			@Override
			public TrashOwnerI getParameter() throws RetrievalException{
				return dataBoard_.getTrash();
			}
		});
		map_.put(Window.class,new ParameterRetriever<Window>() {
			@Override
			public Window getParameter() throws RetrievalException{
				return (Window) ((JComponent)dataBoard_.getGUI()).getTopLevelAncestor();
			}
		});

	}

	/***
	 * Set DataBoard to interact with
	 * @param dataBoard
	 */
	 public void setDataBoard(DataBoard dataBoard){
		// Every retriever reads this field at call time, so it must be set before commands request
		// inputs.
		dataBoard_= dataBoard;
	}


	 /***
	 * get DataBoard to interact with
	 * @return DataBoard
	 */
	 public DataBoard getDataBoard(){
		return dataBoard_;
	}



	 /***
	 * Handle error in command
	 */
	@Override
	public void handleException(CommandI command, Throwable e) {
		// Logs the command's simple class name along with the exception. It then shows the
		// exception message in an error dialog owned by the board's top-level window. Swing uses a
		// default frame if that window is null.
		LOGGER.error("Failed to execute command " + command.getClass().getSimpleName() ,e);
		JComponent gui = (JComponent)dataBoard_.getGUI();
		Component parent = gui.getTopLevelAncestor();
		JOptionPane.showMessageDialog(parent, e.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	/** The selected URIs that are local files, null if none is. */
	private ParameterRetriever<File[]> selectedFilesRetriever() {
		// Collects every selected URI whose scheme is "file" (ignoring case) and decodes each to a
		// local path. URIs with other schemes, or with no scheme, are skipped. For example, a
		// selection of a file URI and an http URI yields one `File`. Unlike the URI array
		// retriever, this one returns null rather than an empty array when no selected URI is a
		// file.
		return new ParameterRetriever<File[]>() {
			@Override
			public File[] getParameter() throws RetrievalException{
				List<File> files = new ArrayList<File>();
				for (URI uri : dataBoard_.getSelectedData()) {
					if ("file".equalsIgnoreCase(uri.getScheme())) {
						files.add(new File(((FileURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri)).getFilePath()));
					}
				}
				return files.isEmpty() ? null : files.toArray(new File[files.size()]);
			}
		};
	}
}
