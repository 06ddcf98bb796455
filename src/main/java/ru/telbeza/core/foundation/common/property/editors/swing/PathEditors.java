/*
 * Swing property editors for filesystem paths, each keeping its value as the text of a text field
 * and reporting changes to the PropertyEditorObserverI handed to init. PathEditor pairs the field
 * with a chooser button, and its subclasses change only the chooser mode, the title and the side
 * component. DirectoryPathEditor adds browser-like back, forward and up history.
 * DirectoryPathEditor2 keeps a text field and an embedded PathPanel in sync and offers create and
 * rename buttons that act on disk and then call refresh. LAST_DIR is static, so every PathEditor
 * instance shares it, and SCRATCH_DIR is fixed once at class load.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.SelectAllUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.editors.swing.util.PathPanel;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

public class PathEditors
{
	/**
	 * Shared chooser start directory for every PathEditor instance. It starts at the working
	 * directory, and actionPerformed treats that exact value as "never moved" and opens the
	 * project directory instead. initWidgets and each closed dialog overwrite it.
	 */
	private static File LAST_DIR = new File(System.getProperty("user.dir"));
	private static final Logger LOGGER = Logger.getLogger(PathEditors.class);
	private static final Dimension DIM_ICON = new Dimension(20, 20);

	/**
	 * Set once by the static block below to /scr when that exists as a directory, otherwise null.
	 * Null makes the quick-browse popup leave out its Scratch shortcut.
	 */
	private static File SCRATCH_DIR;
	
	static
	{
		File scr = new File("/scr");
		
		if (scr.exists() && scr.isDirectory())
		{
			SCRATCH_DIR = scr;
		}
		else
		{
			SCRATCH_DIR = null;
		}
	}

	/**
	 * Builds two buttons for the given editor: index 0 creates a folder inside the current value
	 * and index 1 renames the folder the value names. Both read the value as a String and use the
	 * editor component's top-level ancestor as the dialog parent. Both call editor.refresh()
	 * afterwards so the editor's view reloads after the disk change.
	 */
	public static Component[] getCustomComponentsPathEditors(PathPropertyEditorI editor)
	{
		Component[] compo = new Component[2];
		JButton createButton = new JButton(new ImageIcon(
				PathEditors.class.getResource("images/create_folder.gif")));
		createButton.setPreferredSize(DIM_ICON);
		createButton.setMaximumSize(DIM_ICON);
		createButton.setBorderPainted(false);
		createButton.setOpaque(false);
		createButton.setBackground(new Color(3));
		createButton.setToolTipText(Translator.translate("CREATE_A_DIRECTORY"));

		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String path = (String) editor.getValue();
				JComponent p = (JComponent) editor.getEditorComponent();
				String fName = ConfigDialogs.askString(p.getTopLevelAncestor(),
						Translator
								.translate("ENTER_A_NAME_FOR_THE_NEW_FOLDER"), "Name", "");

				if (fName != null)
				{
					// The path is built by string joining, e.g. value /data and name tmp give
					// /data/tmp.
					File newDir = new File(path + File.separator + fName);
					newDir.mkdir();
					LOGGER.info("Create folder : " + newDir);
					editor.refresh();
				}
			}
		});
		compo[0] = createButton;

		JButton renameButton = new JButton(new ImageIcon(
				PathEditors.class.getResource("images/rename.png")));
		renameButton.setPreferredSize(DIM_ICON);
		renameButton.setMaximumSize(DIM_ICON);
		renameButton.setBorderPainted(false);
		renameButton.setOpaque(false);
		renameButton.setBackground(new Color(3));
		renameButton.setToolTipText(Translator
				.translate("RENAME_THE_LAST_SELECTED_FOLDER"));

		renameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String path = (String) editor.getValue();
				File dir = new File(path);
				JComponent p = (JComponent) editor.getEditorComponent();
				// The dialog is pre-filled with the last name component, e.g. /data/old offers
				// "old".
				String fName = ConfigDialogs.askString(p.getTopLevelAncestor(),
						Translator.translate("ENTER_A_NEW_NAME_FOR_THE_FOLDER"),
						"Name", dir.getName());

				if (fName != null)
				{
					// The renamed folder stays in the same parent directory.
					File newDir = new File(dir.getParentFile(), fName);
					LOGGER.info("Rename folder old name = " + dir
							+ "     New name = " + fName);

					// renameTo reports failure only through its return value, so a failure is
					// logged and refresh still runs.
					if (!dir.renameTo(newDir))
					{
						LOGGER.error("Cannot change directory name : " + dir);
					}

					editor.refresh();
				}
			}
		});
		compo[1] = renameButton;
		return compo;
	}

	/**
	 * Adds the refresh hook that the create and rename buttons call after changing the disk.
	 */
	private static interface PathPropertyEditorI extends PropertyEditorI
	{
		public void refresh();
	}

	/**
	 * The value is the text field's text. The component returned by buildEastComponent sits on the
	 * west side of mainPanel_, and subclasses override it together with getFileSelectionMode and
	 * getTitle.
	 */
	public static class PathEditor implements PropertyEditorI, ActionListener, PathPropertyEditorI
	{
		private final JPanel mainPanel_;
		protected JTextField text_ = new JTextField();		
		protected JLabel sizeLabel = new JLabel();
		/**
		 * Built in a field initializer, so it already exists when the constructor calls
		 * buildEastComponent, whose directory override configures it.
		 */
		protected FileIntelliHints hints_ = new FileIntelliHints(text_);
		private Object userObject_;
		protected JButton browseButton_ = new JButton(ImageIconService
				.getGaiaIcon("quickbrowse.png"));
		/**
		 * Null until init runs, and every listener that notifies goes through it.
		 */
		protected PropertyEditorObserverI master_;

		public PathEditor()
		{
			// Fixes the field width at 475 and keeps the field's own height. The size label below
			// gets width 75 at the same height.
			text_.setMinimumSize(new Dimension(475, text_
					.getMinimumSize().height));
			text_.setPreferredSize(new Dimension(475, text_
					.getPreferredSize().height));

			sizeLabel.setMinimumSize(new Dimension(75, text_
					.getMinimumSize().height));
			sizeLabel.setPreferredSize(new Dimension(75, text_
					.getPreferredSize().height));
			
			
			DefaultPopupInstaller.hook(text_);

			mainPanel_ = new JPanel(new BorderLayout());
			mainPanel_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			JComponent eastComponent = buildEastComponent();
			// buildEastComponent is overridable and runs from this constructor. A subclass
			// override therefore runs before the subclass's own field initializers.
			mainPanel_.add(eastComponent, BorderLayout.WEST);

			mainPanel_.add(text_, BorderLayout.CENTER);
			browseButton_.addActionListener(this);
			browseButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("BROWSE"), Translator.translate("OPENS_A_DIRECTORY_CHOOSER_IN_A_SEPARATE_WINDOW")));
			browseButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			browseButton_.setMargin(new Insets(0, 0, 0, 0));

			// Make the whole text select on first focus.
			SelectAllUtils.install(text_);

			// Hints follow the caret and show only the file names.
			hints_.setFollowCaret(true);
			hints_.setShowFullPath(false);
		}

		public JTextField getTextField()
		{
			return text_;
		}

		public Object getValue()
		{
			return text_.getText();
		}

		public void setValue(Object o)
		{
			updateControls(o);
		}

		/**
		 * String.valueOf turns null into the text "null". Putting the caret at the end keeps the
		 * tail of a long path in view.
		 */
		protected void updateControls(Object newValue)
		{
			String str = String.valueOf(newValue);
			
			text_.setText(str);
			text_.setCaretPosition(str.length());
		}

		protected JComponent buildEastComponent()
		{
			return browseButton_;
		}

		/**
		 * Returns what kind of files will be selectable through the JFileChooser.
		 * By default it allows directories AND files.
		 */
		protected int getFileSelectionMode()
		{
			return JFileChooser.FILES_AND_DIRECTORIES;
		}

		protected String getTitle()
		{
			return Translator.translate("PLEASE_CHOOSE_A_FILE_OR_DIRECTORY");
		}

		/**
		 * Opens a PVRFileChooser rooted at the project directory and picks its start directory. It
		 * then applies extension filters, shows the dialog and records LAST_DIR. On approval it
		 * sets the value, may show the file size and sends EXPLICIT_VALIDATION. Any exception is
		 * printed and swallowed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// An empty project name makes the chooser label its root with the translated
				// PROJECTS text.
				String pName = System
						.getProperty("projectName", "");
				File fHome = JobManager.getProjDir(pName);
				String pHome = fHome.getAbsolutePath();
				
				PVRFileChooser chooser = new PVRFileChooser(pHome, pName
						.isEmpty() ? Translator.translate("PROJECTS") : pName);

				// Start directory priority: a non-empty text field beats LAST_DIR, which beats the
				// project home. The project home is used only while LAST_DIR still equals
				// user.dir.
				if (LAST_DIR.getAbsolutePath().equals(
						System.getProperty("user.dir")))
				{
					chooser.setCurrentDirectory(fHome);
				}
				else
				{
					chooser.setCurrentDirectory(LAST_DIR);
				}

				chooser.setFileSelectionMode(getFileSelectionMode());
				chooser.setDialogTitle(getTitle());

				String currentPath = text_.getText();

				// An existing directory opens as is. Anything else, including a path that does not
				// exist, opens its parent, e.g. /data/a.txt opens /data.
				if ((currentPath != null) && !currentPath.equals(""))
				{
					File currentDir = new File(currentPath);

					if (currentDir.isDirectory())
					{
						chooser.setCurrentDirectory(currentDir);
					}
					else
					{
						chooser.setCurrentDirectory(currentDir.getParentFile());
					}
				}
				
				// EXTENSION_FOR_DIALOG is a colon separated list, as its setters write it. The first
				// entry becomes the active filter and the rest become extra choices, e.g. "a:b"
				// gives filter "a" plus choosable "b".
				String[] ext = null;
				String extS = System.getProperty("EXTENSION_FOR_DIALOG");
				
				if( extS!=null && !extS.isEmpty() )
				{
					ext = extS.split(":");
					if( ext!=null && ext.length>0 )
					{
						chooser.setFileFilter(new PVRFileChooser.SimpleFileFilter(ext[0], ext[0]));
						
						for( int k=1; k<ext.length; k++ )
						{
							chooser.addChoosableFileFilter(new PVRFileChooser.SimpleFileFilter(ext[k], ext[k]));
						}
					}
				}					

				int returnVal = chooser
						.showDialog(mainPanel_, "Ok");

				// Recorded whatever button closed the dialog, so a cancelled browse still moves
				// the next start directory.
				LAST_DIR = chooser.getCurrentDirectory();
				
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File f = chooser.getSelectedFile();

					setValue(f.getAbsolutePath());	
					
					// The size is shown only when an extension filter is configured. Integer
					// division truncates: 3,500,000 bytes give 3417 K, which is over 1024 and
					// becomes 3MB, while 500,000 bytes give 488KB. If Files.size throws, the value
					// is already set but the notification below is skipped.
					if( extS!=null && !extS.isEmpty() )
					{
						long sizeK = Files.size(f.toPath())/1024;
						if( sizeK>1024 )
						{
							sizeK /= 1024;
							sizeLabel.setText(sizeK+"MB");
						}
						else
						{
							sizeLabel.setText(sizeK+"KB");
						}
						// BorderLayout keeps one component per region, so re-adding the same label
						// on later approvals only replaces the east slot.
						mainPanel_.add(sizeLabel, BorderLayout.EAST);
					}
					master_.notifyUpdate(this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
				}				
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}

		/**
		 * Valid when the text is non-empty. Unlike DirectoryPathEditor2, it does not check that
		 * the path exists.
		 */
		public boolean isValid()
		{
			return (text_.getText() != null) && (text_.getText().length() != 0);
		}

		public void allowEdition(boolean b)
		{
			text_.setEditable(b);
			browseButton_.setVisible(b);
		}

		public Component getEditorComponent()
		{
			return mainPanel_;
		}

		/**
		 * Stores the observer and applies the default path to LAST_DIR. It then wires Enter to
		 * EXPLICIT_VALIDATION and every document edit to VALUE_CHANGED. Each call adds another set
		 * of listeners.
		 */
		public void init(PropertyEditorObserverI observer, PropertyType pt,
				Object parentGUI)
		{
			master_ = observer;
			initWidgets(pt);

			text_.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					master_.notifyUpdate(PathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
				}
			});

			// setText replaces the document text, so setValue also produces VALUE_CHANGED
			// notifications in addition to any explicit validation sent by the caller.
			text_.getDocument().addDocumentListener(new DocumentListener()
			{
				public void changedUpdate(DocumentEvent e)
				{
					master_.notifyUpdate(PathEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
				}

				public void insertUpdate(DocumentEvent e)
				{
					master_.notifyUpdate(PathEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
				}

				public void removeUpdate(DocumentEvent e)
				{
					master_.notifyUpdate(PathEditor.this, PropertyEditorObserverI.VALUE_CHANGED);
				}
			});
		}

		private void initWidgets(PropertyType pt)
		{
			String defaultPath = (String) pt.getDefaultValue();
			// An empty default or "/" leaves LAST_DIR as it was.
			if ((defaultPath != null) && !defaultPath.isEmpty() && !defaultPath.equals("/"))
				LAST_DIR = new File(defaultPath);
		}

		public void reset(PropertyType pt, Object value)
		{
		}

		public boolean hasFixedHeight()
		{
			return true;
		}

		public Object getUserObject()
		{
			return userObject_;
		}

		public void setUserObject(Object userObj)
		{
			userObject_ = userObj;
		}

		public Component[] getCustomComponents()
		{
			return new Component[0];
		}

		/**
		 * Nothing is cached here, so there is nothing to reload.
		 */
		public void refresh()
		{
			// Do nothing!!
		}
	}

	/**
	 * Adds browser-style history: backPathList_ and forwardPathList_ are stacks whose top is the
	 * last element. currentPath_ mirrors the value most recently shown.
	 */
	public static class DirectoryPathEditor extends PathEditor
	{
		/**
		 * These fields have no initializers, which is what lets the values assigned by
		 * buildEastComponent during the super constructor survive. Adding "= null" would wipe them
		 * after the super constructor returns.
		 */
		private JButton quickBrowseButton_, upButton_, backButton_, forwardButton_;
		private final List<String> backPathList_ = new ArrayList<String>();
		private final List<String> forwardPathList_ = new ArrayList<String>();
		private String currentPath_ = "";

		public int getFileSelectionMode()
		{
			return JFileChooser.DIRECTORIES_ONLY;
		}

		@Override
		protected String getTitle()
		{
			return Translator.translate("PLEASE_CHOOSE_A_DIRECTORY");
		}

		@Override
		public void setValue(Object o)
		{
			// We save the current path to the back path list, if needed.
			if ( (currentPath_.length() > 0) && (backPathList_.size() == 0 ||
				        !backPathList_.get(backPathList_.size()-1).equals(currentPath_)) )
			{
				// The old path is pushed only when it differs from the current top, e.g. back [/a]
				// with current /a stays [/a]. setValue leaves forwardPathList_ untouched.
				backPathList_.add(currentPath_);
			}

			super.setValue(o);
			// Read back from the field, so it matches what updateControls wrote, including "null"
			// for a null argument.
			currentPath_ = (String) getValue();
			checkNavigationButton();
		}
		
		/**
		 * Up is disabled only when the path exists and its parent does not. A missing path or a
		 * root keeps Up enabled, and clicking then beeps. Back and Forward are enabled exactly
		 * when their stacks are non-empty, which guards the remove calls in their listeners.
		 */
		private void checkNavigationButton()
		{
			String currentPath = (String) getValue();
			File file = new File(currentPath);

			boolean upEnable = true, backEnable = true, forwardEnable = true;

			if (file.exists())
			{
				if (file.getParentFile() != null)
				{
					if (!file.getParentFile().exists())
					{
						upEnable = false;
					}
				}
			}

			if (backPathList_.size() == 0) backEnable = false;
			if (forwardPathList_.size() == 0) forwardEnable = false;

			upButton_.setEnabled(upEnable);
			backButton_.setEnabled(backEnable);
			forwardButton_.setEnabled(forwardEnable);
		}

		@Override
		protected JComponent buildEastComponent()
		{
			// hints_ already exists here because PathEditor's field initializers ran before its
			// constructor body called this method.
			hints_.setFolderOnly(true);

			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			JToolBar buttonsPanel = new JToolBar();
			buttonsPanel.setFloatable(false);
			buttonsPanel.setOpaque(false);
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder());

			upButton_ = new JButton(ImageIconService.getGaiaIcon("up.png"));
			upButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("UP_TO_PARENT"), Translator.translate("JUMP_UP_TO_PARENT_DIRECTORY")));
			upButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			backButton_ = new JButton(ImageIconService.getGaiaIcon("left.png"));
			backButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("GO_BACK"), Translator.translate("GO_BACK_TO_THE_LAST_LOCATION")));
			backButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			forwardButton_ = new JButton(ImageIconService.getGaiaIcon("right.png"));
			forwardButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("FORWARD"), Translator.translate("GO_FORWARD_TO_AN_ALREADY_SEEN_LOCATION")));
			forwardButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			quickBrowseButton_ = new JButton(ImageIconService.getGaiaIcon("quickbrowse.png"));
			quickBrowseButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail("Quick browse", "Opens a popup directory browser"));
			quickBrowseButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			// Toolbar order is back, forward, up, then the inherited chooser button, which still
			// opens the directory chooser through PathEditor.actionPerformed.
			panel.add(buttonsPanel, BorderLayout.WEST);
			buttonsPanel.add(backButton_);
			buttonsPanel.add(forwardButton_);
			buttonsPanel.add(upButton_);
			buttonsPanel.add(browseButton_);

			// Event listeners. Navigation button to the current location.
			upButton_.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String path = (String) getValue();
					File file = new File(path);

					// Up works only from an existing path. getParent returns null at a root, and
					// that case beeps.
					if (file.exists())
					{
						path = file.getParent();

						// A root directory has no parent.
						if (path == null)
						{
							Toolkit.getDefaultToolkit().beep();
						}
						else
						{
							// Going through setValue pushes the old path onto the back stack.
							setValue(path);
							master_.notifyUpdate(DirectoryPathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
						}
					}
					else
					{
						Toolkit.getDefaultToolkit().beep();
					}

					checkNavigationButton();
				}
			});
			
			backButton_.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// updateControls is used instead of setValue so this move is not pushed onto
					// the back stack again. Example: back [/a,/b], current /c gives forward [/c],
					// current /b, back [/a].
					forwardPathList_.add(currentPath_);
					currentPath_ = backPathList_.remove(backPathList_.size()-1);

					updateControls(currentPath_);
					checkNavigationButton();
					master_.notifyUpdate(DirectoryPathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
				}
			});

			forwardButton_.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Mirror of Back: forward [/c], current /b gives back [.., /b], current /c,
					// forward [].
					backPathList_.add(currentPath_);
					currentPath_ = forwardPathList_.remove(forwardPathList_.size()-1);
					
					updateControls(currentPath_);
					checkNavigationButton();
					master_.notifyUpdate(DirectoryPathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
				}
			});

			quickBrowseButton_.addActionListener(new ActionListener()
			{
				// Replaced on every click, so buildSmallButton and the popup listeners always
				// refer to the popup being built.
				private JPanel buttons_;
				private PathPanel pathPanel_;

				public void actionPerformed(ActionEvent e)
				{
					String path = (String) getValue();
					File file = new File(path);

					// A path that does not exist opens the browser at the filesystem root instead.
					if (!file.exists())
					{
						path = "/";
						file = new File(path);
					}

					// Builds the popup panel.
					final JidePopup popup = JidePopupFactory.getSharedInstance().createPopup();
					final JPanel p = new JPanel(new BorderLayout());
					pathPanel_ = new PathPanel(file);
					p.add(pathPanel_, BorderLayout.CENTER);

					JButton okButton = new JButton("Ok");
					JButton cancelButton = new JButton("Cancel");

					buttons_ = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					// Shortcuts for the home, temp and scratch directories. buildSmallButton skips
					// any whose path is null.
					buildSmallButton("Home", ImageIconService.getGaiaIcon("home.png"), System.getProperty("user.home"));
					buildSmallButton("Temp", ImageIconService.getGaiaIcon("folder.png"), System.getProperty("java.io.tmpdir"));

					if (SCRATCH_DIR != null)
					{
						buildSmallButton("Scratch", ImageIconService.getGaiaIcon("folder.png"), SCRATCH_DIR.getAbsolutePath());
					}

					buttons_.add(Box.createHorizontalGlue());
					buttons_.add(okButton);
					buttons_.add(cancelButton);
					
					p.add(buttons_, BorderLayout.SOUTH);
					pathPanel_.setPreferredSize(new Dimension(400, 300));
					p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
					popup.add(p);

					// Event listeners.
					pathPanel_.addDoubleClickObserver(new Observer()
					{
						public void update(Observable o, Object arg)
						{
							popup.setVisible(false);
							setValue(pathPanel_.getSelectedPath().getAbsolutePath());
							master_.notifyUpdate(DirectoryPathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
						}
					});
					
					okButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							popup.hidePopup();
							setValue(pathPanel_.getSelectedPath().getAbsolutePath());
							master_.notifyUpdate(DirectoryPathEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
						}
					});
					
					cancelButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							popup.hidePopup();
						}
					});

					popup.setOwner(quickBrowseButton_);
					popup.setResizable(true);
					popup.updateUI();
					popup.showPopup();

					pathPanel_.setFile(file);
				}

				// Must run after buttons_ is assigned. The button moves pathPanel_ to the given
				// path when that exists and beeps otherwise.
				private void buildSmallButton(String title, Icon icon, final String path)
				{
					if (path != null)
					{
						JButton b = new JButton(title, icon);
						b.setFont(b.getFont().deriveFont(Font.PLAIN));
						b.setBorder(null);
						b.setOpaque(false);
						b.setBackground(new Color(3));

						b.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								File f = new File(path);

								if (f.exists())
								{
									pathPanel_.setFile(f);
								}
								else
								{
									Toolkit.getDefaultToolkit().beep();
								}
							}
						});

						buttons_.add(b);
					}
				}
			});

			return panel;
		}

		/**
		 * Read-only mode hides all navigation buttons as well as the chooser button.
		 */
		public void allowEdition(boolean b)
		{
			super.allowEdition(b);
			upButton_.setVisible(b);
			backButton_.setVisible(b);
			forwardButton_.setVisible(b);
			quickBrowseButton_.setVisible(b);
		}
	}

	/**
	 * A text field with a home button above an embedded PathPanel, kept in sync both ways. Enter
	 * moves the panel to a typed path that exists, and a panel selection writes the field. The
	 * value is the field's text.
	 */
	public static class DirectoryPathEditor2 implements PropertyEditorI, PathPropertyEditorI
	{
		private final JPanel panel_ = new JPanel();
		private final JTextField pathTextField_ = new JTextField();
		/**
		 * The panel starts at the filesystem root.
		 */
		private final PathPanel pathPanel_ = new PathPanel(new File(URI.create("file:///")));
		private Object userObject_;

		public DirectoryPathEditor2()
		{
			panel_.setLayout(new BorderLayout());
			panel_.setMinimumSize(new Dimension(0, 0));
		}
		
		/**
		 * All layout and wiring happen here, so the panel stays empty until init is called.
		 */
		public void init(final PropertyEditorObserverI observer, PropertyType pt, Object parentGUI)
		{
			JPanel northPanel = new JPanel(new BorderLayout());
			JButton homeButton = new JButton(ImageIconService.getGaiaIcon("home.png"));

			pathTextField_.setMinimumSize(new Dimension(475, pathTextField_.getMinimumSize().height));
			pathTextField_.setPreferredSize(new Dimension(475, pathTextField_.getMinimumSize().height));

			northPanel.add(pathTextField_, BorderLayout.CENTER);
			northPanel.add(homeButton, BorderLayout.EAST);
			panel_.add(northPanel, BorderLayout.NORTH);
			panel_.add(pathPanel_, BorderLayout.CENTER);

			// Intelli hints.
			SelectAllUtils.install(pathTextField_);
			FileIntelliHints fileIntelliHints = new FileIntelliHints(pathTextField_);
			fileIntelliHints.setFolderOnly(true);
			fileIntelliHints.setFollowCaret(true);
			fileIntelliHints.setShowFullPath(false);

			pathTextField_.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					File f = new File(pathTextField_.getText());

					// A typed path that does not exist is ignored and sends no notification.
					if (f.exists())
					{
						pathPanel_.setFile(f);
						observer.notifyUpdate(DirectoryPathEditor2.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
					}
				}
			});

			pathPanel_.addPathSelectionObserver(new Observer()
			{
				public void update(Observable o, Object arg)
				{
					// setText fires no ActionEvent, so this does not loop back into the field's
					// Enter listener.
					pathTextField_.setText(pathPanel_.getSelectedPath().getAbsolutePath());
					observer.notifyUpdate(DirectoryPathEditor2.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
				}
			});
			
			homeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String path = System.getProperty("user.home");
					
					// The home jump is refused when the field is read-only, matching allowEdition.
					if (path != null && pathTextField_.isEditable())
					{
						setValue(path);
						observer.notifyUpdate(DirectoryPathEditor2.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
					}
				}
			});
		}

		public void reset(PropertyType pt, Object value)
		{
			// Nothing to do.
		}

		public Component getEditorComponent()
		{
			return panel_;
		}

		public Object getValue()
		{
			return pathTextField_.getText();
		}

		public void setValue(Object o)
		{
			// new File(null) throws NullPointerException, so callers must pass a non-null String.
			String path = (String) o;
			pathTextField_.setText(path);
			pathPanel_.setFile(new File(path));
		}

		public void allowEdition(boolean b)
		{
			pathTextField_.setEditable(b);
			pathPanel_.setEnabled(b);
		}

		public boolean hasFixedHeight()
		{
			return false;
		}

		public Object getUserObject()
		{
			return userObject_;
		}

		public void setUserObject(Object userObj)
		{
			userObject_ = userObj;
		}

		/**
		 * Valid only when the typed path exists on disk.
		 */
		public boolean isValid()
		{
			String path = (String) getValue();
			return new File(path).exists();
		}

		public Component[] getCustomComponents()
		{
			// The create and rename buttons act on this editor's value and call refresh, which
			// reloads the PathPanel.
			return PathEditors.getCustomComponentsPathEditors(this);
		}

		public void refresh()
		{
			pathPanel_.refreshCurrentDirectory();
		}
	}
	
	
	/**
	 * Restricts the chooser to files and changes its title. Everything else comes from PathEditor.
	 */
	public static class FilePathEditor extends PathEditor
	{
		public int getFileSelectionMode()
		{
			return JFileChooser.FILES_ONLY;
		}

		@Override
		protected String getTitle()
		{
			return Translator.translate("PLEASE_CHOOSE_A_FILE");
		}
	}
}
