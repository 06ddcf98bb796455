package ru.telbeza.core.component.application;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.utils.Translator;

/**
 * <b>ApplicationEditorDialog</b> est une <code>GenericDialog</code>
 * qui héberge un <code>JTabbedPane</code>.
 */
public class ApplicationEditorDialog extends GenericDialog {
	/** Ressources localisées. */
	static ResourceBundle LABEL_NAMES;
	
	/** Action Ok (Sauver et Quitter l'éditeur).	 */
	public static final String SAVE_CLOSE_KEY = "SAVE_CLOSE";
	
	/** Action Appliquer (sauver). */
	public static final String SAVE_KEY = "SAVE";
	
	/** Nom du premier onglet de l'éditeur. */
	public static final String APPLICATIONS_DEFINITION_KEY = "APPLICATIONS_DEFINITION";
	
	/** Nom de l'onglet d'édition des familles d'applications. */
	public static final String APPLICATIONS_FAMILY_KEY = "APPLICATIONS_FAMILY";

	/** Nom de l'onglet contenant les feuilles de propriétés de l'éditeur de configurations applicatives. */
	public static final String LOCK_INFORMATION_KEY = "LOCK_INFORMATION";
	
	/** Message de vérrouillage. */
	public static final String LOCK_MESSAGE_KEY = "LOCK_MESSAGE";	
	
	/** Mode lecture seule : les modifications ne seront pas sauvées	. */
	public static final String READ_ONLY_KEY = "READ_ONLY";

	/** Mode édition forcé: les modifications seront sauvées. */
	public static final String FORCE_EDITION_KEY = "FORCE_EDITION";

	/** Acquisition du lock. */
	public static final String APP_CONFIG_MGR_LOCK_KEY = "APP_CONFIG_MGR_LOCK";

	/** Action Annuler (méthode ${GenericDialog#cancel} ou Sortir de l'éditeur. */
	public static final String CANCEL_KEY = "CANCEL";

	/** Onglets. */
	private JTabbedPane tabbedPane_;

	/**
	 * Constructeur.
	 * @param owner fenêtre hôte.
	 * @param modal boolean.
	 * @exception HeadlessException
	 */
	public ApplicationEditorDialog(Dialog owner, boolean modal)
		throws HeadlessException {
		super(owner, modal);
		// The bundle lookups and button labels come after the superclass constructor has built the
		// Ok, Apply and Help buttons; the tabbed pane is created here, so getTabbedPane() returns
		// null until this call ends.
		initComponents();
	}

	/**
	 * Constructeur.
	 * @param owner fenêtre hôte.
	 * @param modal boolean.
	 * @exception HeadlessException
	 */
	public ApplicationEditorDialog(Frame owner, boolean modal)
		throws HeadlessException {
		// Same initialization as the Dialog-owner constructor; both must keep calling
		// initComponents() so that getTabbedPane() is non-null after construction.
		super(owner, modal);
		initComponents();
	}

	/**
	 * <b>Getter</b> du <code>JTabbedPane</code> hébergé par 
	 * l'<code>ApplicationEditorDialog</code>.
	 * @return Une instance de <code>JTabbedPane</code>.
	 */
	public JTabbedPane getTabbedPane() {
		return tabbedPane_;
	}
	
	/**
	 * Initialisation des composants.
	 */
	private void initComponents() {
		//Récumération des labels localisés
		LABEL_NAMES = Translator.getBundle();
		   
		//Masquer le bouton d'aide
		getHelpButton().setVisible(false);
		   
		//Nommer les boutons
		getOkButton().setText(LABEL_NAMES.getString(SAVE_CLOSE_KEY));
		// A missing SAVE_CLOSE or SAVE key in the bundle throws MissingResourceException and
		// aborts construction.
		getApplyButton().setText(LABEL_NAMES.getString(SAVE_KEY));
		
		//Créer le panel à onglets
		tabbedPane_ = new JTabbedPane();
		
		//Initialiser le composant central
		this.setCenterComponent(tabbedPane_);
	}
}
