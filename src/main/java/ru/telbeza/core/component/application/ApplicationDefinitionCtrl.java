/*
 * Runs the panel that lists generic application definitions and edits one at a time. Buttons and
 * list selection are wired to the do/checkEnable methods, and a search field highlights and
 * searches the list by regular expression. Selecting an entry puts a clone of it into the
 * generic-config editor through GenericAppConfigProxy, and its default version into the version
 * editor through AppConfigProxy. Edits reach the real list entry only through
 * updateGenericAppConfig, which validates them first and then copies the clone's properties back.
 * The view's "application modified" flag is shared by all handlers: it decides whether a selection
 * change must ask about unsaved edits.
 */
package ru.telbeza.core.component.application;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyValueFormatter;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyResolver;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.util.AbstractListItemProvider;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.utils.Translator;

/**
 * Controller of the application definition panel.
 */
public class ApplicationDefinitionCtrl extends GUIController {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(ApplicationDefinitionCtrl.class);

	/**
	 * Shared by initActions and its search listener: the listener swaps in a new predicate on this
	 * one highlighter each time the search text changes.
	 */
	private ColorHighlighter highlighter_;

	public ApplicationDefinitionCtrl() {
	}

	/**
	 * Initializes the user interactions.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initActions() {
		// Each action is bound by method name, pairing a do* handler with the checkEnable* method
		// that governs its button.
		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();

		final JXList applicationList = gui.getApplicationList();

		applicationList.setCellRenderer(new GenericAppConfigListCellRenderer());
		addTargetAction(this, "doNewApplication", "checkEnableNewApplication",
				gui.getNewApplicationButton(), false);
		addTargetAction(this, "doDeleteApplication",
				"checkEnableDeleteApplication", gui.getDeleteApplicationButton(),
				false);
		addTargetAction(this, "doApplyModifications",
				"checkEnableApplyModifcations",
				gui.getApplyModificationsButton(), false);
		addTargetAction(this, "doChangeSelection", applicationList,
				ListSelectionEvent.class);

		//
		// Perform filtering
		//
		highlighter_ = new ColorHighlighter(null, Color.RED);
		// Highlights nothing until the user types a search text.
		highlighter_.setHighlightPredicate(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component component,
					ComponentAdapter adapter) {
				return false;
			}
		});
		applicationList.setHighlighters(new Highlighter[] { highlighter_ });

		final JTextField searchText = gui.getSearchTextField();

		DefaultPopupInstaller.hook(searchText);

		searchText.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updatePattern();
			}

			public void removeUpdate(DocumentEvent e) {
				updatePattern();
			}

			public void changedUpdate(DocumentEvent e) {
				updatePattern();
			}

			// Empty text gives a null pattern for both highlighting and searching. Text that is
			// not a valid regular expression, such as "a(b", is quoted and matched literally. Both
			// forms ignore case.
			private void updatePattern() {
				String text = searchText.getText();

				Pattern p = null;

				if ((text != null) && (text.length() > 0)) {
					try {
						p = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
					} catch (PatternSyntaxException ex) {
						p = Pattern.compile(Pattern.quote(text),
								Pattern.CASE_INSENSITIVE);
					}
				}

				highlighter_.setHighlightPredicate(new PatternPredicate(p, 0));

				applicationList.getSearchable().search(p);
			}
		});
	}

	/**
	 * To check the validity of the add application button.
	 * 
	 * @return boolean
	 */
	public boolean checkEnableNewApplication() {
		// New applications may be created whenever the view is not read-only.
		return !((ApplicationDefinition) getView()).isReadOnlyMode();
	}

	/**
	 * To check the validity of the delete application button.
	 * 
	 * @return boolean
	 */
	public boolean checkEnableDeleteApplication() {
		// Deleting needs a writable view, a selected entry, and either shared mode or an entry
		// that is not shared. So local mode can delete only local entries.
		if (((ApplicationDefinition) getView()).isReadOnlyMode()) {
			return false;
		}
		GenericAppConfig genericAppConfig = null;
		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
		int sel = gui.getApplicationList().getSelectedIndex();
		if (sel < 0) {
			return false;
		}
		genericAppConfig = (GenericAppConfig) gui.getApplicationList()
				.getModel().getElementAt(sel);

		boolean sharedMode = ((AppConfigManager) getView().getModel())
				.isSharedMode();

		// delete allowed only in local mode or for local generic objects
		return sharedMode || (genericAppConfig.isShared() == false);
	}

	/**
	 * To check the validity of the apply modification button.
	 * 
	 * @return boolean
	 */
	public boolean checkEnableApplyModifcations() {
		// Apply is enabled only while the view reports unapplied edits.
		if (((ApplicationDefinition) getView()).isReadOnlyMode()) {
			return false;
		}
		ApplicationDefinition view = (ApplicationDefinition) getView();
		return view.isApplicationModifed();
	}

	/**
	 * To add the application configuration.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	@SuppressWarnings("unchecked")
	public void doNewApplication(ActionEvent e) {
		ApplicationDefinition view = (ApplicationDefinition) getView();

		// A locked configuration only triggers a warning. The new entry is still created, but it
		// will not be saved.
		if (((AppConfigManager) view.getModel()).isWriteEnabled() == false) {
			JOptionPane.showMessageDialog(getParentGUI(), ComponentBuilder
					.buildMessageBox(Translator
							.translate("THE_APPLICATIONS_SETTINGS_A_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
							Translator
									.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}

		GenericAppConfig gacConfig = new GenericAppConfig();

		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
		JXList jlist = gui.getApplicationList();
		//
		// Force the gac configuration list to be changed
		//
		GaiaListModel<GenericAppConfig> model = (GaiaListModel<GenericAppConfig>) jlist
				.getModel();

		// If an equal entry is already in the model, nothing is added, and the selection below
		// goes to that existing entry because setSelectedValue matches by equality.
		if (!(model.contains(gacConfig))) {
			model.add(gacConfig);
			Collections.sort(model.getAllElements());
		}

		jlist.setSelectedValue(gacConfig, true);
		// Marks the new entry as pending, so leaving it before applying triggers the confirmation
		// in doChangeSelection.
		view.resetApplicationModification(true);

		send("MODIFCATIONS_SIGNAL", null);
	}

	/**
	 * To delete the application configuration.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	@SuppressWarnings("unchecked")
	public void doDeleteApplication(ActionEvent e) {
		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
		ApplicationDefinition view = (ApplicationDefinition) getView();

		// The warning does not block the deletion, just as in doNewApplication.
		if (((AppConfigManager) view.getModel()).isWriteEnabled() == false) {
			JOptionPane.showMessageDialog(getParentGUI(), ComponentBuilder
					.buildMessageBox(Translator
							.translate("THE_APPLICATIONS_SETTINGS_A_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
							Translator
									.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}

		int pos = gui.getApplicationList().getSelectedIndex();
		// The modified flag is cleared before removal, so any selection change the removal causes
		// does not ask about edits to the deleted entry.
		view.resetApplicationModification(false);
		((GaiaListModel<GenericAppConfig>) gui.getApplicationList().getModel())
				.remove(pos);

		send("MODIFCATIONS_SIGNAL", null);
	}

	/**
	 * Apply modification for the selected application config.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void doApplyModifications(ActionEvent e) {
		// Only a successful validation and copy in updateGenericAppConfig broadcasts the
		// modification signal. A rejected apply leaves the entry and the flag unchanged.
		ApplicationDefinition view = (ApplicationDefinition) getView();

		if (((AppConfigManager) view.getModel()).isWriteEnabled() == false) {
			JOptionPane.showMessageDialog(getParentGUI(), ComponentBuilder
					.buildMessageBox(Translator
							.translate("THE_APPLICATIONS_SETTINGS_A_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
							Translator
									.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}

		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
		GenericAppConfig gacConfigSelected = (GenericAppConfig) gui
				.getApplicationList().getSelectedValue();

		if (updateGenericAppConfig(gacConfigSelected)) {
			send("MODIFCATIONS_SIGNAL", null);
		}
	}

	/**
	 * Apply modification and change the selection.
	 * 
	 * @param e
	 *            ListSelectionEvent
	 */
	public void doChangeSelection(ListSelectionEvent e) {
		ApplicationDefinition view = (ApplicationDefinition) getView();
		JList list = (JList) e.getSource();

		// A negative index means the selection was cleared. Then only the unsaved-edits check
		// below runs, and the editors keep what they held.
		int pos = list.getSelectedIndex();

		GenericAppConfig genericAppConfig = null;
		if (pos >= 0) {
			genericAppConfig = (GenericAppConfig) list.getModel().getElementAt(
					pos);
		}

		//
		// A change was made but not saved
		//
		if (view.isApplicationModifed()) {
			// The event only gives the changed range, so the previous index is whichever end
			// differs from the new one. Moving 2→5 reports first=2 and last=5, so oldPos is 2.
			// Moving 5→2 reports first=2, which equals pos, so oldPos becomes 5.
			int oldPos = e.getFirstIndex();

			if (pos == oldPos) {
				oldPos = e.getLastIndex();
			}

			//
			// If the modifications were not applied
			//
			if (!confirmApplyModifications(oldPos)) {
				//
				// On revient sur notre selection
				//
				view.resetApplicationModification(false);
				// The flag is cleared around the reselection so the selection handling it may
				// trigger does not prompt again. It is then restored, so the edits still count as
				// unapplied.
				list.setSelectedIndex(oldPos);
				view.resetApplicationModification(true);

				checkEnable();
				return;
			}
		}

		if (genericAppConfig != null) {
			// Reselecting by value keeps the intended entry even if confirming removed an unsaved
			// "New" entry and shifted the indices.
			list.setSelectedValue(genericAppConfig, true);

			//
			// Clone of the generic application configuration. Used to roolback
			// if
			// needed.
			//
			GenericAppConfig genericAppConfigCloned = genericAppConfig.clone();

			ConfigEditor gacConfigEditor = view.getGacConfigEditor();
			gacConfigEditor.setConfig(new GenericAppConfigProxy(
					genericAppConfigCloned));

			// The version editor is bound to the clone's default version, so version edits also
			// stay in the clone until applied.
			updateAppConfigConfigEditor(genericAppConfigCloned
					.getDefaultVersion());
			((ApplicationDefinitionPanel) getGUI()).revalidate();

			checkEnable();
		}
	}

	/**
	 * Display a dialog for confirmation
	 * 
	 * @param selectionIndex
	 *            The selected element index from which we want a confirmation.
	 */
	protected boolean confirmApplyModifications(int selectionIndex) {
		ApplicationDefinition view = (ApplicationDefinition) getView();
		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
		JList list = gui.getApplicationList();

		// An index outside the model means there is no entry to confirm. It returns false, and no
		// dialog is shown.
		if ((selectionIndex < 0)
				|| (selectionIndex >= list.getModel().getSize())) {
			return false;
		}

		int res = JOptionPane
				.showConfirmDialog(getGUI(),
						ApplicationDefinitionPanel.LABEL_NAMES
								.getString("MODIFCATIONS_APP_MESSAGE"),
						ApplicationDefinitionPanel.LABEL_NAMES
								.getString("MESSAGE_TITLE"),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);

		GenericAppConfig genericAppConfigSelected = (GenericAppConfig) list
				.getModel().getElementAt(selectionIndex);

		// Yes applies the edits and continues only if validation passes. No discards them and
		// drops an entry still named "New". Cancel, or closing the dialog, keeps the current
		// selection.
		if (res == JOptionPane.YES_OPTION) {
			//
			// We check the modifications
			//
			if ((selectionIndex >= 0)
					&& !updateGenericAppConfig(genericAppConfigSelected)) {
				return false;
			}
		} else if (res == JOptionPane.NO_OPTION) {
			//
			// We cancel all the modifications and the app (new) if it's needed
			//
			view.resetApplicationModification(false);
			if (genericAppConfigSelected.getApplicationName().equals("New")) {
				((GaiaListModel<GenericAppConfig>) list.getModel())
						.remove(genericAppConfigSelected);
			}
		}
		// Cancel
		else {
			return false;
		}

		return true;
	}

	/**
	 * Update the application editor.
	 * 
	 * @param appConfig
	 *            The application[version] configuration.
	 */
	void updateAppConfigConfigEditor(AppConfig appConfig) {
		// The config editor receives a new proxy on each call, so it always edits the AppConfig
		// passed in.
		ApplicationDefinition view = (ApplicationDefinition) getView();
		view.getAppConfigConfigEditor()
				.setConfig(new AppConfigProxy(appConfig));
		((ApplicationDefinitionPanel) getGUI()).revalidate();
	}

	/**
	 * This function updates the generic application in the list with values set
	 * in the UI.
	 * 
	 * @param genericAppConfigSelected
	 *            the application definition selected by the user
	 * @return true on success, false otherwise, e.g. if invalid data are found
	 */
	private boolean updateGenericAppConfig(
			GenericAppConfig genericAppConfigSelected) {
		ApplicationDefinition view = (ApplicationDefinition) getView();
		ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();

		ConfigEditor gacConfigEditor = view.getGacConfigEditor();
		// The editor holds the proxy around the clone made in doChangeSelection. Every check below
		// reads the clone, and the selected list entry is not touched until all checks pass.
		GenericAppConfigProxy gacConfigCloned = (GenericAppConfigProxy) gacConfigEditor
				.getConfig();

		//
		// If the name is "New", we prevent the user from validating. He must
		// change it
		//
		if (gacConfigCloned.getProperty("Name").equals("New")) {
			JOptionPane.showMessageDialog(gui, Translator
					.translate("U_MUST_CHANGE_THE_DEFAULT_NAME_OF_THE_NEW_APP"),
					Translator.translate("CHANGE_APPLICATION_NAME"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		String command = gacConfigCloned.genAppConfig_.getDefaultVersion()
				.getApplicationCommand();

		String launchArgs = gacConfigCloned.genAppConfig_.getDefaultVersion()
				.getApplicationLaunchArguments();

		//
		// Checks if there is a command to run. Can be empty if and only if
		// arguments have been set.
		//
		if ((launchArgs == null) || (launchArgs.trim().length() <= 0)) {
			// A blank command is rejected only when the launch arguments are blank too. With
			// arguments set, an empty command is accepted.
			if ((command == null) || (command.trim().length() <= 0)) {
				JOptionPane.showMessageDialog(gui, Translator
						.translate("U_MUST_ENTER_A_COMMAND_IN_THIS_APPLICATION"),
						Translator.translate("ENTER_A_COMMAND"),
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		//
		// Checks that no other application already uses this name.
		//
		String appName = (String) gacConfigCloned.getProperty("Name");

		AppConfigManager model = (AppConfigManager) getView().getModel();
		// A name that is already used is accepted only when it belongs to the same application ID.
		// This lets an entry keep its own name.
		if (model.isApplicationNameExists(appName)
				&& !model.getGenericAppConfigFromName(appName)
						.getApplicationID().equals(
								genericAppConfigSelected.getApplicationID())) {
			JOptionPane.showMessageDialog(gui, Translator
					.translate("THIS_APP_NAME_ALREADY_EXISTS_PLEASE_ENTER_A_NEW_NAME"),
					Translator.translate("ENTER_A_NEW_NAME"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		//
		// %{env:} properties are resolved before checking
		//

		// If there are some arguments to check
		if ((launchArgs != null) && (launchArgs.trim().length() > 0)) {
			// Environment references are resolved first. Any "%{" or "%each" still left after that
			// means a placeholder that cannot be filled when the application is launched alone.
			String resolved = PropertyResolver
					.resolveSysEnvProperties(launchArgs);
			if (resolved.contains("%{") || resolved.contains("%each")) {
				JOptionPane
						.showMessageDialog(
								gui,
								Translator
										.translate("THE_ARGUMENTS_WHEN_THE_APP_IS_LAUNCHED_ALONE_CANNOT_CONTAIN")
										+ " %{env:PropertyName}.",
								Translator.translate("CHECK_THE_ARGUMENTS"),
								JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		// If there are some arguments to check
		String openArgs = gacConfigCloned.genAppConfig_.getDefaultVersion()
				.getApplicationOpenArguments();
		if ((openArgs != null) && (openArgs.trim().length() > 0)) {
			Status st = checkValidityOpenArgs(openArgs,
					gacConfigCloned.genAppConfig_.getDefaultVersion()
							.getApplicationMultiInputBehavior());
			if (st.hasFailed()) {
				JOptionPane.showMessageDialog(gui, st.getShortMsg(),
						Translator.translate("CHECK_THE_ARGUMENTS"),
						JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		AppConfig.ExecutionDirectory execDir = gacConfigCloned.genAppConfig_
				.getDefaultVersion().getApplicationExecutionDir();

		// Answering Yes aborts the apply so the user can change the argument. Answering No keeps
		// %{Path} and goes on.
		if ((openArgs != null) && openArgs.contains("%{Path}")
				&& execDir.equals(AppConfig.ExecutionDirectory.CurrentDirectory)) {
			int answer = JOptionPane
					.showConfirmDialog(
							gui,
							Translator
									.translate("THE_APPLICATION_IS_LAUNCHED_FROM_THE_CURRENT_DIRECTORY_BUT_THE_PROPERTY")
									+ " \""
									+ Translator
											.translate("OPEN_RESOURCE")
									+ "\" "
									+ Translator.translate("IS")
									+ " %{Path}.\n"
									+ Translator
											.translate("WOULD_U_LIKE_TO_MODIFY_IT_WITH")
									+ " %{File name} ?",
							Translator.translate("CHECK_THE_CONSISTENCY"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				return false;
			}
		}

		// From here the apply cannot fail. The flag is cleared before the properties are copied
		// and the list is reselected.
		view.resetApplicationModification(false);

		//
		// On parcourt les application du generic app config
		//
		Iterator<String> itKeys = genericAppConfigSelected.getKeys();
		// Only keys that the selected entry already has are copied. APP_CONFIG_LIST is set
		// separately below.
		while (itKeys.hasNext()) {
			String key = itKeys.next();
			// The proxy exposes Family as an ApplicationFamily object, but the entry stores a
			// name. A null family or the synthetic "No Family" entry is stored as "".
			if (key.equals("Family")) {
				if (gacConfigCloned.getProperty(key) == null) {
					genericAppConfigSelected.setProperty(key, "");
				} else {
					String name = ((ApplicationFamily) gacConfigCloned
							.getProperty(key)).getApplicationFamilyName();
					if (name.equals("No Family")) {
						genericAppConfigSelected.setProperty(key, "");
					} else {
						genericAppConfigSelected.setProperty(key, name);
					}
				}
			} else {
				genericAppConfigSelected.setProperty(key, gacConfigCloned
						.getProperty(key));
			}
		}

		genericAppConfigSelected.setProperty("APP_CONFIG_LIST",
				gacConfigCloned.getProperty("APP_CONFIG_LIST"));

		// Only shared entries are flagged as modified. Local entries rely on the copied properties
		// alone.
		if (genericAppConfigSelected.isShared()) {
			genericAppConfigSelected.setModifed(true);
		}

		GaiaListModel<GenericAppConfig> listModel = (GaiaListModel<GenericAppConfig>) gui
				.getApplicationList().getModel();

		List<GenericAppConfig> allElements = listModel.getAllElements();
		// Sorting the backing list in place can move the entry after a rename. Reselecting by
		// value follows it to its new position.
		Collections.sort(allElements);

		gui.getApplicationList().revalidate();
		gui.getApplicationList().setSelectedValue(genericAppConfigSelected,
				true);

		checkEnable();

		return true;
	}

	/**
	 * Check the consistency of the open file argument for the application
	 * 
	 * @param openArgs
	 *            The argument
	 * @param multiSelBehavior
	 *            The multi selection behavior
	 * @return Status
	 */
	private Status checkValidityOpenArgs(final String openArgs,
			AppConfig.MultiSelectionBehavior multiSelBehavior) {
		// Checks the layout "%each", then optional spaces, then an optional "(...)" separator with
		// optional spaces, then "{". Only the first "%each" is examined.
		int pos = 0;
		String message = Translator
				.translate("THE_CORRECT_SYNTAX_FOR_THE_EACH_KEYWORD");

		if (openArgs.contains("%each")) {
			//
			// Check that there is a {} after the %each
			//
			pos = openArgs.indexOf("%each") + 5;

			// Trace for "%each (,) {%{Path}}": pos starts at 5 (a space) and skips to 6 '('. The
			// ')' is found at 8, pos moves to 9, the space is skipped, and pos 10 holds '{', so
			// the syntax is accepted.
			if ((pos < openArgs.length()) && (openArgs.charAt(pos) == ' ')) {
				for (; (pos < openArgs.length())
						&& (openArgs.charAt(pos) == ' '); pos++) {
				}
			}

			//
			// If we have a separator
			//
			if ((pos > 0) && (pos < openArgs.length())
					&& (openArgs.charAt(pos) == '(')) {
				pos = openArgs.indexOf(")", pos);

				if (pos < 0) {
					return Status.fromError(Translator
							.translate("THE_CHARACTER_)_IS_MISSING")
							+ "\n" + message);
				}

				pos++;

				for (; (pos < openArgs.length())
						&& (openArgs.charAt(pos) == ' '); pos++) {
				}
			}

			// This catches "%each" at the end of the text, or a character other than '{' after the
			// keyword or separator.
			if ((pos < 0) || (pos >= openArgs.length())
					|| (openArgs.charAt(pos) != '{')) {
				return Status.fromError(Translator
						.translate("THE_CHARACTER_{_IS_MISSING")
						+ "\n"
						+ message);
			}

			//
			// if its multiselection behaviour is not %each, the system throws an
			// error
			//
			if (multiSelBehavior.equals(AppConfig.MultiSelectionBehavior.FirstSelectedElement)
					|| multiSelBehavior.equals(AppConfig.MultiSelectionBehavior.RunCommandForEach)) {
				// %each is allowed only with the RunCommandOnce behaviour. The error message shows
				// that constant's user-friendly name, read through reflection from its
				// UserFriendlyName annotation and translated. If the lookup fails, the plain
				// toString value is shown instead.
				String value = AppConfig.MultiSelectionBehavior.RunCommandOnce
						.toString();
				try {
					Field field = AppConfig.MultiSelectionBehavior.RunCommandOnce
							.getClass().getField(
									AppConfig.MultiSelectionBehavior.RunCommandOnce
											.toString());
					value = Translator.translate(field.getAnnotation(
							UserFriendlyName.class).value());
				} catch (SecurityException securityException) {
					LOGGER.error(
							"Exception when getting the value of the multiselection behavior",
							securityException);
				} catch (NoSuchFieldException noSuchFieldException) {
					LOGGER.error(
							"Exception when getting the value of the multiselection behavior",
							noSuchFieldException);
				}
				return Status
						.fromError(Translator
								.translate("U_CAN_USE_THE_KEYWORD_EACH_ONLY_WITH_MULTI_SELECTION_BEHAVIOUR")
								+ ":\n\"" + value + "\"");
			}
		}
		return Status.fromSuccess();
	}

	/**
	 * Formats application configurations by their version name.
	 */
	private static class AppConfigFormatter implements ValueFormatter<AppConfig> {
		/**
		 * {@inheritDoc}
		 */
		public ImageIcon getDisplayableImage(AppConfig value) {
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getDisplayableText(AppConfig value) {
			// Version lists show the version string, with no icon.
			return value.getApplicationVersion();
		}
	}

	/**
	 * Supplies the items of the Version selection for one generic config, and decides which
	 * versions may be renamed.
	 */
	private class AppConfigProvider extends AbstractListItemProvider<AppConfig> {
		private GenericAppConfig gac_;

		public AppConfigProvider(List<AppConfig> list, GenericAppConfig gac) {
			super(list);
			gac_ = gac;
		}

		public AppConfig createNewItem() {
			// A new version starts as a copy of the current default version. It is marked shared
			// according to the manager's mode, gets " (copy)" appended to its name, and becomes
			// the default version at once.
			AppConfig defaultVersion = gac_.getDefaultVersion();
			AppConfig appConfigCloned = defaultVersion.clone();

			appConfigCloned
					.setShared(((AppConfigManager) getView().getModel())
							.isSharedMode());
			appConfigCloned
					.setApplicationVersion(appConfigCloned
							.getApplicationVersion() + " (copy)");
			gac_.setDefaultVersion(appConfigCloned);

			return appConfigCloned;
		}

		public String getItemName(AppConfig item) {
			return (item == null ? "" : item.getApplicationVersion());
		}

		public boolean isItemEditable(AppConfig item) {
			if (item == null)
				return false;

			// The last remaining version cannot be edited. A null item cannot be edited either.
			if (getItemCount() <= 1)
				return false;

			return !item.isShared()
					|| ((AppConfigManager) getView().getModel())
							.isSharedMode();
		}

		public void setItemName(AppConfig item, String name) {
			item.setApplicationVersion(name);
		}

	}

	/**
	 * To be binded with config editor.
	 */
	protected class AppConfigProxy implements ConfigI {

		/**
		 * Each proxy wraps exactly one AppConfig. All calls pass through to it except
		 * isPropertyModifiable.
		 */
		private AppConfig appConfig_;

		public AppConfigProxy(AppConfig appConfig) {
			appConfig_ = appConfig;
		}

		public String buildPersistentID() {
			return appConfig_.buildPersistentID();
		}

		public GBeanI getGBean() {
			return appConfig_.getGBean();
		}

		public Iterator<String> getKeys() {
			return appConfig_.getKeys();
		}

		public Object getProperty(String key) {
			return appConfig_.getProperty(key);
		}

		public PropertyType getPropertyType(String propertyName) {
			return appConfig_.getPropertyType(propertyName);
		}

		public void init(GBeanI source) {
			appConfig_.init(source);
		}

		public boolean isPropertyModifiable(String propertyName) {
			// Properties are read-only only for a shared version viewed in local mode.
			return ((AppConfigManager) getView().getModel()).isSharedMode()
					|| !appConfig_.isShared();
		}

		public void setProperty(String key, Object value) {
			appConfig_.setProperty(key, value);
		}

		public int compareTo(Object o) {
			return appConfig_.compareTo(o);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (obj.getClass() != getClass()) {
				return false;
			}

			AppConfigProxy other = (AppConfigProxy) obj;

			// Two proxies are equal when their wrapped configs are equal, and hashCode follows the
			// same rule.
			return appConfig_.equals(other.appConfig_);
		}

		@Override
		public int hashCode() {
			return appConfig_.hashCode();
		}
	}

	/**
	 * To be binded with config editor.
	 */
	protected class GenericAppConfigProxy implements ConfigI {

		/**
		 * Wraps the clone being edited. updateGenericAppConfig reads this field directly to reach
		 * the default version's command and arguments.
		 */
		private GenericAppConfig genAppConfig_;

		public GenericAppConfigProxy(GenericAppConfig gac) {
			genAppConfig_ = gac;
		}

		public String buildPersistentID() {
			return genAppConfig_.buildPersistentID();
		}

		public GBeanI getGBean() {
			return genAppConfig_.getGBean();
		}

		public Iterator getKeys() {
			return genAppConfig_.getKeys();
		}

		public Object getProperty(String key) {
			// Family is stored as a name but presented as an ApplicationFamily looked up from the
			// family manager. setProperty converts it back to a name.
			return key.equals("Family") ? ((ApplicationDefinition) getView())
					.getApplicationFamilyMgr().getApplicationFamily(
							genAppConfig_.getApplicationFamily())
					: genAppConfig_.getProperty(key);
		}

		public PropertyType getPropertyType(String propertyName) {
			if (propertyName.equals("Version")) {
				// Version becomes a single-choice list over the config's versions, backed by
				// AppConfigProvider.
				return PropertyTypes.createMonoselectionPropertyType(
						new AppConfigProvider(genAppConfig_
								.getApplicationConfigList(), genAppConfig_),
						new AppConfigFormatter(), true);
			} else if (propertyName.equals("Family")) {
				//
				// We must add manually the "No Family" application family
				//
				List<ApplicationFamily> allAppFamilyList = ((ApplicationDefinition) getView())
						.getApplicationFamilyMgr().getAllApplicationFamily();
				// A synthetic "No Family" entry is appended to the returned list on each call.
				// updateGenericAppConfig stores it as an empty family name.
				allAppFamilyList.add(new ApplicationFamily("No Family", "",
						null, null));

				return PropertyTypes.createMonoselectionPropertyType(
						allAppFamilyList,
						new ApplicationFamilyValueFormatter(), false);
			}

			return genAppConfig_.getPropertyType(propertyName);
		}

		public void init(GBeanI source) {
			genAppConfig_.init(source);
		}

		public boolean isPropertyModifiable(String propertyName) {
			// The version choice can always be changed, even when the other properties are locked
			// because the entry is shared and the view is in local mode.
			if (propertyName.equals("Version")) {
				return true;
			}

			return ((AppConfigManager) getView().getModel()).isSharedMode()
					|| !genAppConfig_.isShared();
		}

		public void setProperty(String key, Object value) {
			if (key.equals("Family")) {
				// Expects an ApplicationFamily value here, matching what getProperty and the
				// Family selection list provide.
				genAppConfig_.setApplicationFamily(((ApplicationFamily) value)
						.getApplicationFamilyName());
			} else {
				genAppConfig_.setProperty(key, value);
			}
		}

		public int compareTo(Object o) {
			return genAppConfig_.compareTo(o);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (obj.getClass() != getClass()) {
				return false;
			}

			GenericAppConfigProxy other = (GenericAppConfigProxy) obj;

			// Equality and hashing follow the wrapped generic config.
			return genAppConfig_.equals(other.genAppConfig_);
		}

		@Override
		public int hashCode() {
			return genAppConfig_.hashCode();
		}
	}
}
