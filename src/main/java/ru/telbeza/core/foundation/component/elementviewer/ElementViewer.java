package ru.telbeza.core.foundation.component.elementviewer;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.implementations.ElementListHolder;
import ru.telbeza.core.foundation.component.elementviewer.implementations.ElementTreeHolder;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class ElementViewer extends GUIComponent {

	/** The current style. */
	private String currentStyle_;

	/** The element holder. */
	private ElementHolderViewI elementHolder_;

	/** The connection. */
	private Connection connection_;

	/** flag for change the content. */
	private boolean changeContent_ = false;

	/** The child provider. */
	private ChildProviderI childProvider_;

	/** The context. */
	private ContextI context_;

	/** The listener. */
	private SignalListener listener_ = new SignalListener() {

		public void signalPerformed(final SignalEvent ev) {

			// Set while setContent swaps the content, so the deselect and reselect done there are
			// not forwarded as user selection signals.
			if (!changeContent_) {

				final String signalName = ev.getName();

				// Click signals carry the holder's event content; selection signals instead carry
				// this viewer, so listeners can query the combined selection.
				if (signalName.equals(ElementHolderViewI.DOUBLE_CLICK_SIGNAL) || signalName.equals(ElementHolderViewI.MIDDLE_CLICK_SIGNAL)
						|| signalName.equals(ElementHolderViewI.CTRL_DOUBLE_CLICK_SIGNAL)
						|| signalName.equals(ElementHolderViewI.RIGHT_CLICK_SIGNAL)) {

					((ElementViewerCtrl) getController()).send(signalName, ev.getContent());
				} else {

					((ElementViewerCtrl) getController()).send(signalName, ElementViewer.this);
				}
			}

		}
	};

	/**
	 * Constructeur.
	 * 
	 * @param parent
	 *            the parent
	 * @param init
	 *            the init
	 */
	public ElementViewer(final Container parent, final boolean init) {
		this(parent, init, new HashMap<String, ElementModelI>(), "Example", null);
	}

	/**
	 * Constructeur.
	 * 
	 * @param parent
	 *            the parent
	 * @param init
	 *            the init
	 * @param content
	 *            the content
	 * @param elementID
	 *            the element id
	 * @param childProvider
	 *            the child provider
	 */
	public ElementViewer(final Container parent, final boolean init, final Map<String, ElementModelI> content, final String elementID,
			final ChildProviderI childProvider) {

		// The false flag defers initialisation until the model and style below are set; init runs
		// only when the caller asks for it.
		super(parent, false);

		// A child provider means nested children, so a tree is used; otherwise a flat list.
		final String style = childProvider != null ? ElementViewerModel.ELEMENT_TREE_STYLE : ElementViewerModel.ELEMENT_LIST_STYLE;

		childProvider_ = childProvider;

		// With null content no model or style is set here, so elementHolder_ stays null until
		// setStyle is called, and selection and context calls fail until then.
		if (content != null) {
			final ElementViewerModel model = new ElementViewerModel(content, true, elementID);
			setModel(model);
			setStyle(style);

		}

		if (init) {
			init();
		}

		final ElementViewerPanel gui = (ElementViewerPanel) getGUI();
		gui.getTitleLabel().setText(Translator.translate(elementID));

	}

	/**
	 * Affiche le panel avec une bordure.
	 * 
	 * @param visible
	 *            the visible
	 */
	public void showPanelWithBorder(final boolean visible) {

		final ElementViewerPanel gui = (ElementViewerPanel) getGUI();

		if (visible) {

			gui.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		} else {
			
			gui.setBorder(null);
		}
	}

	/**
	 * Sets the content. Et set la selection avec la selection préalable.
	 * 
	 * @param content
	 *            the content
	 */
	public void setContent(final Map<String, ElementModelI> content, final String elementID) {

		// The old selection is read before the content is replaced and reapplied afterwards. Only
		// elements the holder still accepts are expected to stay selected.
		changeContent_ = true;
		final List<ElementModelI> selection = getSelection();
		((ElementViewerCtrl) getController()).doDeselectAll(null);
		((ElementViewerModel) getModel()).setContent(content, true);
		((ElementViewerModel) getModel()).setElementID(elementID);
		setSelection(selection);
		changeContent_ = false;

	}

	/**
	 * Sets the content. Et set la selection avec la selection préalable.
	 * 
	 * @param content
	 *            the content
	 */
	public void setContent(final List<ElementModelI> content, final String elementID) {

		// Same steps as the map variant; false is passed to the model instead of true.
		changeContent_ = true;
		final List<ElementModelI> selection = getSelection();
		((ElementViewerCtrl) getController()).doDeselectAll(null);
		((ElementViewerModel) getModel()).setContent(content, false);
		((ElementViewerModel) getModel()).setElementID(elementID);
		setSelection(selection);
		changeContent_ = false;

	}

	/**
	 * Connect a listener on <code>signalName</code>.
	 * 
	 * @param signalName
	 *            the signal name
	 * @param listener
	 *            the listener
	 * @return the connection
	 */
	public Connection connectSelectionChanged(final String signalName, final SignalListener listener) {
		return ((ElementViewerCtrl) getController()).addConnection(listener, "signalPerformed", signalName, SignalEvent.class);
	}

	/**
	 * Connect double click.
	 * 
	 * @param listener
	 *            the listener
	 * @return the connection
	 */
	public Connection connectDoubleClick(final SignalListener listener) {
		return ((ElementViewerCtrl) getController()).addConnection(listener, "signalPerformed", ElementHolderViewI.DOUBLE_CLICK_SIGNAL,
				SignalEvent.class);
	}

	/**
	 * Connect right click.
	 * 
	 * @param listener
	 *            the listener
	 * @return the connection
	 */
	public Connection connectRightClick(final SignalListener listener) {
		return ((ElementViewerCtrl) getController()).addConnection(listener, "signalPerformed", ElementHolderViewI.RIGHT_CLICK_SIGNAL,
				SignalEvent.class);
	}

	/**
	 * Connect middle click.
	 * 
	 * @param listener
	 *            the listener
	 * @return the connection
	 */
	public Connection connectMiddleClick(final SignalListener listener) {
		return ((ElementViewerCtrl) getController()).addConnection(listener, "signalPerformed", ElementHolderViewI.MIDDLE_CLICK_SIGNAL,
				SignalEvent.class);
	}

	/**
	 * Connect ctrl double click.
	 * 
	 * @param listener
	 *            the listener
	 * @return the connection
	 */
	public Connection connectCtrlDoubleClick(final SignalListener listener) {
		return ((ElementViewerCtrl) getController()).addConnection(listener, "signalPerformed", ElementHolderViewI.CTRL_DOUBLE_CLICK_SIGNAL,
				SignalEvent.class);
	}

	/**
	 * Get combined selection.
	 * 
	 * @return combined selection
	 */
	public List<ElementModelI> getSelection() {
		return elementHolder_.getSelection();
	}

	/**
	 * Sets the selection.
	 * 
	 * @param selection
	 *            the selection
	 */
	public void setSelection(final List<ElementModelI> selection) {
		elementHolder_.setSelection(selection);
	}

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            the context to set
	 */
	public void setContext(final ContextI context) {
		this.context_ = context;
		elementHolder_.setContext(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(final Observable o, final Object arg) {

		final SignalEvent s = (SignalEvent) arg;

		// Until setStyle has created a holder, content changes are ignored here; setStyle loads
		// the current content itself.
		if (s.getName().equals(ElementViewerModel.MODEL_CONTENT_HAS_CHANGED_SIGNAL) && elementHolder_ != null) {
			elementHolder_.setContent(((ElementViewerModel) getModel()).getContent());
		}
	}

	/**
	 * Mettre a jour la status bar.
	 */
	public void updateStatusBar() {

		if (elementHolder_ != null) {

			final ElementViewerPanel gui = (ElementViewerPanel) getGUI();

			final JLabel totalCountLabel = gui.getTotalCountLabel();
			totalCountLabel.setToolTipText(Translator.translate("NUMBER_OF_ELEMENTS") + " : " + elementHolder_.getElementCount());
			totalCountLabel.setText("" + elementHolder_.getElementCount());

			final JLabel selectCount = gui.getSelectCountLabel();

			final int sel = getSelection().size();

			selectCount.setToolTipText(Translator.translate("NUMBER_OF_SELECTED_ELEMENTS") + " : " + sel);
			selectCount.setText("" + sel);

			gui.getStatusPanel().revalidate();
		}
	}

	/**
	 * ajoute un <code>component</code> a la position <code>pos</code> dans la status bar.
	 * 
	 * @param c
	 *            the component
	 * @param pos
	 *            the position
	 */
	public void addInfoStatusBarAt(final JComponent c, final int pos) {

		final ElementViewerPanel gui = (ElementViewerPanel) getGUI();

		gui.addInfoStatusBarAt(c, pos);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#updateView()
	 */
	@Override
	protected void updateView() {

		updateStatusBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
	 */
	@Override
	protected ControllerI createDefaultController() {
		return new ElementViewerCtrl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createModel()
	 */
	@Override
	protected ModelI createModel() {
		return new ElementViewerModel(new HashMap<String, ElementModelI>(), true, "Example");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
	 */
	@Override
	protected Component createSource(final Object parent) {
		return new ElementViewerPanel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
	 */
	@Override
	protected void createSubComponent() {
	}

	/**
	 * Sets the style.
	 * 
	 * @param style2
	 *            the new style
	 */
	public void setStyle(final String style2) {

		currentStyle_ = style2;

		// Only the last connection returned below is kept in connection_, so only that one is
		// removed here. The old holder is disposed either way.
		if (elementHolder_ != null) {
			((ElementViewerCtrl) getController()).removeConnection(connection_);
			elementHolder_.dispose();
		}

		// An unknown style leaves the previous, already disposed holder in place, and the connect
		// calls below then run against it.
		if (currentStyle_.equals(ElementViewerModel.ELEMENT_LIST_STYLE)) {

			elementHolder_ = new ElementListHolder((Container) getGUI(), true);
			((ElementViewerPanel) getGUI()).setElementHolder(elementHolder_.getComponent());

		} else if (currentStyle_.equals(ElementViewerModel.ELEMENT_TREE_STYLE)) {

			elementHolder_ = new ElementTreeHolder((Container) getGUI(), true, childProvider_);
			((ElementViewerPanel) getGUI()).setElementHolder(elementHolder_.getComponent());
		}

		connection_ = elementHolder_.connectSelectionChanged(ElementHolderViewI.SELECT_ALL_SIGNAL, listener_);
		connection_ = elementHolder_.connectSelectionChanged(ElementHolderViewI.DESELECT_ALL_SIGNAL, listener_);
		connection_ = elementHolder_.connectSelectionChanged(ElementHolderViewI.CHANGE_SELECTION_SIGNAL, listener_);

		connection_ = elementHolder_.connectDoubleClick(listener_);
		connection_ = elementHolder_.connectRightClick(listener_);
		connection_ = elementHolder_.connectMiddleClick(listener_);
		connection_ = elementHolder_.connectCtrlDoubleClick(listener_);

		// The context and the model content are reapplied because the new holder starts empty and
		// has no context.
		elementHolder_.setContext(context_);

		final ElementViewerModel model = (ElementViewerModel) getModel();

		elementHolder_.setContent(model.getContent());
	}

	/**
	 * return the element holder view.
	 * 
	 * @return the elementHolder
	 */
	protected ElementHolderViewI getElementHolder() {
		return elementHolder_;
	}

	/**
	 * getCurrentStyle.
	 * 
	 * @return the currentStyle
	 */
	protected String getCurrentStyle() {
		return currentStyle_;
	}
}
