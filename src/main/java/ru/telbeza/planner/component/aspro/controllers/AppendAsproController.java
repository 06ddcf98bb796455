package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.aspro.AsproImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.AppendAsproGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AppendAsproView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.util.FileChooserAppend;
import ru.telbeza.utils.Translator;

/**
 * Controller de l'IHM d'ajout de données aspro
 * 
 */
public class AppendAsproController extends SubController implements SubscriberI
{
	// /////////////
	// // ATTRIBUTS
	// /////////////
	/**
	 * type du message d'activation, affiché dans l'avertissement sur les
	 * champs vides
	 * 
	 */
	protected String stringChangeBlank_ = null;

	/**
	 * inport de donnees aspro
	 * 
	 * 
	 */
	protected AsproImporter importer_ = null;

	/**
	 * nombre d' elements dans le tableau
	 * 
	 */
	protected int lengthTable_ = 0;

	/**
	 * nombre de champs vides
	 * 
	 */
	private int nbBlankReg_ = 0;

	/**
	 * modèle de données aspro
	 * 
	 */
	protected AsproModel _model = null;

	/**
	 * Vue de l'IHM d'ajout de valeurs
	 * 
	 */
	protected AppendAsproView _view = null;
	/**
	 * logger
	 */
	private static final Logger LOGGER = Logger.getLogger(AppendAsproController.class);

	// //////////////////////
	// // CONSTRUCTEURS
	// //////////////////////
	/**
	 * Constructeur
	 * 
	 * @param ctx
	 *            contexte de l'application
	 * @param model
	 *            modèle de données aspro
	 * @param parentMaskName
	 *            nom du masque parent
	 */
	public AppendAsproController(GDContext ctx, AsproModel model, String parentMaskName)
	{
		super(ctx, parentMaskName,AppendAsproGUI.class);
		_model = model;
	}

	// //////////////
	// // METHODES
	// /////////////
	/**
	 * @see ru.telbeza.planner.component.common.SubController#start()
	 */
	public boolean start()
	{
		try
		{
			Message msg = getActivationMessage();
			// The message type is kept for the blank-field warning shown after appending.
			stringChangeBlank_ = msg.getType();
			FileChooserAppend choose = (FileChooserAppend) msg.getUserData();
			File file = choose.getSelectedFile();
			// initialiser les données avant l'appel de la fenêtre
			int res = initData(choose);
			if (res == -1) // le fichier contient des erreurs
			{
				JOptionPane
						.showMessageDialog(
								(Component)getMask().getRootComponent(),
								Translator.translate("ASPRO_CANNOT_APPEND_FILE") + " "
										+ choose.getSelectedFile().getName(),
										Translator.translate("ASPRO_ERROR_MESSAGE"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else
			// Le fichier est conforme
			{
				_view = new AppendAsproView( _model, importer_, file, getMaskName());
				_view.init();
				_view.showView();
			}
			return true;
		} catch (Exception e)
		{
			// Any failure during start is logged and reported as false, so the dialog is not
			// shown.
			LOGGER.error("start ", e);
			return false;
		}
	}
	/**
	 * @see ru.telbeza.planner.component.common.SubController#stop()
	 */
	public boolean stop(){
		_view.hideView();
		return true;
	}

	/**
	 * initialise les données en important le fichier choisi
	 * 
	 * @param choose
	 *            sélecteur contenant le fichier à ajouter
	 * @return -1 si l'import a échoué, 0 sinon
	 */
	public int initData(FileChooserAppend choose)
	{
		File file = choose.getSelectedFile();
		// The importer is kept in a field because the view, expandRadio and validAppend all read
		// its transfer data later.
		importer_ = new AsproImporter( file);
		Status status = importer_.doImport(null);
		if (status.hasFailed()){
			// The importer is finalized on both paths, with false on failure and true on success.
			importer_.finalize(false);
			return -1;
		}
		importer_.finalize(true);
		// These counts are read after a successful import. lengthTable_ is the model size before
		// anything from this file is appended.
		nbBlankReg_ = importer_.getNbBlankRegisters();
		lengthTable_ = _model.getNbRegisters();
		return 0;
	}

	/**
	 * ajouter et afficher les data lorsqu'on click sur radio boutton
	 */
	public void expandRadio(Message message)
	{

		int nbAppend = importer_.getDataToTransfert().getHeaderSize();
		String[] titles = importer_.getDataToTransfert().getTitlesArray();
		JRadioButton button = (JRadioButton)getMask().getComponent("RADIO_BUTTON");
		// When selected, column 1 is filled with the imported titles. When not selected, the same
		// cells are cleared.
		if (button.isSelected())
		{
			for (int i = lengthTable_ - 1; i < nbAppend; i++)
			{
				_view.setValueAt(titles[i], i, 1);
			}
		} else
		{
			for (int i = lengthTable_ - 1; i < nbAppend; i++)
			{
				_view.setValueAt("", i, 1);
			}
		}
	}

	/**
	 * annuler l'ajout
	 */
	public void cancel(Message message)
	{
		passivate();
	}

	/**
	 * valider l'ajout
	 */
	public void append(Message message)
	{
		// validAppend catches its own exceptions and may return early, so passivate always runs
		// and the dialog closes.
		validAppend();
		passivate();
	}

	public void receive(Message message)
	{

	}

	/**
	 * valider l'ajout sans ou avec les tronques
	 * 
	 */
	protected void validAppend()
	{
		try
		{
			boolean containsProfil = false;
			int datarowsSize = importer_.getDataToTransfert().getDataRowSize();
			String[] rows = importer_.getDataToTransfert().getDataRows();
			for (int i = 0; i < datarowsSize; i++)
			{
				// lire les champs (premiere colonne vers le nom du profil) 
				String dataRow = rows[i];
				// The first cell of each row is the profile name. This flag ends true only if
				// every row's profile is already in the model. The loop stops at the first new
				// profile, and an empty file leaves it false.
				String firstName = importer_.getDataToTransfert().getDataCells(dataRow)[0];
				// test si tous les profils du fichier sont déjà chargés
				if (!_model.containsProfil(firstName))
				{
					containsProfil = false;
					break;
				} else
				{
					containsProfil = true;
				}
			}
			if (containsProfil)
			{
				// The file brings nothing new, so nothing is appended and no blank-field warning
				// is shown.
				return; // on ne doit pas charger le fichier
			}
			// ne garder que les profils qui ne sont pas déjà chargés
			StringBuffer dataNew = new StringBuffer();
			int nbProfilestoAppend = 0;
			// This rebuilds the transfer text from new-profile rows only, each followed by the row
			// separator. For example, with 5 rows of which 2 are already loaded, 3 rows are kept
			// and the dialog reports 3 of 5.
			for (int i = 0; i < datarowsSize; i++)
			{
				// lire les champs (premiere colonne vers le nom du profil)
				String dataRow = rows[i];
				String firstName = importer_.getDataToTransfert().getDataCells(dataRow)[0];
				// test si le fichier contient un nom de profil déjà chargé
				if (!_model.containsProfil(firstName))
				{
					dataNew.append(dataRow);
					dataNew.append(importer_.getDataToTransfert().rowSeparator_);
					nbProfilestoAppend++;
				}
			}
			if (nbProfilestoAppend != 0)
			{
				int val = JOptionPane.showOptionDialog((Component)getMask().getRootComponent(),
						String.format(Translator.translate("ASPRO_IMPORT_PROFILES_WARNING"), nbProfilestoAppend,
								datarowsSize), Translator.translate("WARNING"), JOptionPane.YES_NO_OPTION,
								JOptionPane.ERROR_MESSAGE, null, new Object[] { Translator.translate("YES"),
								Translator.translate("NO") }, null);
				// Answering No leaves the model unchanged. The caller still closes the dialog.
				if (val != JOptionPane.YES_OPTION)
					return;
				// The filtered text replaces the imported data before the vectors below are built,
				// so they only hold the kept rows.
				importer_.getDataToTransfert().setData(dataNew);
			}
			JRadioButton button = (JRadioButton)getMask().getComponent("RADIO_BUTTON");
			// From here the count passed to the model is the header size, not the number of kept
			// rows.
			nbProfilestoAppend = importer_.getDataToTransfert().getHeaderSize();
			Vector<String> names = importer_.getDataToTransfert().buildInfoVector();
			Vector<String> descriptions = importer_.getDataToTransfert().buildTitlesVector();
			Vector<Vector<String>> datas = importer_.getDataToTransfert().buildDataVectors();
			// Names and descriptions reach the model only when the view state is 1 and the radio
			// button is selected. Otherwise null is passed and only the data rows are appended.
			int state = _view.getState();// on teste si la case est cochee ou pas en
			// passant par la vue
			if (state == 1) // si on coche la case on modifie le clip border
			{
				if (button.isSelected())
				{
					modifyRegisters(lengthTable_, names, descriptions);
					_model.appendFile(nbProfilestoAppend, names, descriptions, datas);

				} else
				{
					// Rows are cut to the register count the model had before this import.
					modifyData(datas, lengthTable_);
					_model.appendFile(nbProfilestoAppend, null, null, datas);
				}
			} else
			// si on coche pas la case on ajoute les valeurs sans modifier le clip
			// border
			{
				_model.appendFile(nbProfilestoAppend, null, null, datas);
			}
			// This information message is only shown after an append has reached the model.
			if (nbBlankReg_ > 0)
			{
				JOptionPane.showMessageDialog((Component)getMask().getRootComponent(),
						String.format(Translator.translate("ASPRO_BLANK_CHARS_WARNING"), stringChangeBlank_,
								nbBlankReg_), Translator.translate("INFORMATION"),
								JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		} catch (Exception e)
		{
			LOGGER.error("validAppend ", e);
		}
	}

	/**
	 * supprimmer les tronques
	 * 
	 * @param data
	 *            lignes de données
	 * @param index
	 *            taille maximale de chaque ligne
	 */
	private void modifyData(Vector<Vector<String>> data, int index)
	{
		for (int i = 0; i < data.size(); i++)
		{
			Vector<String> dataRow = data.elementAt(i); 
			int sizeRow = dataRow.size();
			// Only longer rows are shortened. For example, with index 4 a row of 6 cells keeps its
			// first 4, and a row of 3 is left as is.
			if (sizeRow > index)
				dataRow.setSize(index);
		}
	}

	/**
	 * copie les registres à partir de l'index donné
	 * 
	 * 
	 * @param index
	 *            : index depuis lequel on commence la copie
	 * @param names
	 *            : nom des registres
	 * @param desk
	 *            : description des registres
	 */
	public void modifyRegisters(int index, Vector<String> names, Vector<String> desk)
	{
		Vector<String> deskCopy = new Vector<String>();
		Vector<String> namesCopy = new Vector<String>();
		for (int i = index; i < desk.size(); i++)
		{
			deskCopy.add(desk.elementAt(i));
			namesCopy.add(names.elementAt(i));
		}
	}

	/**
	 * @see ru.telbeza.planner.component.common.SubController#addTargetActions()
	 */
	public void addTargetActions()
	{
		String maskName = getMaskName();
		// The last argument names the public method called on this controller, so it must match
		// append, cancel or expandRadio exactly.
		addTargetAction(maskName, "APPEND_BUTTON", ActionListener.class, "append");
		addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class, "cancel");
		addTargetAction(maskName, "RADIO_BUTTON", ActionListener.class, "expandRadio");
	}

	/**
	 * @see ru.telbeza.planner.component.common.SubController#getRootMaskName()
	 */
	public String getRootMaskName()
	{
		// The mask name must match the name under which the dialog is registered in the GUI.
		return "APPEND_ASPRO_DIALOG";
	}

}
