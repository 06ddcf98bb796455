/*
 * Shows a dialog with the installation directory, configuration directory and log path, plus a
 * button that builds a debug archive through DebugArchiveBuilder. The build runs on its own
 * thread. The builder's Status observer and the completion handler pass every Swing update back to
 * the event thread through invokeLater. During the build the button text shows progress;
 * afterwards the button shows the outcome, and the info area holds either the archive path or the
 * error message.
 */
package ru.telbeza.core.foundation.component.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.utils.Translator;

/**
 * Класс для визуального отображения дебага
 */
public class DebugInfoHelper{
	
	private String app_;
	private String version_;
	private String logFilePath_;
	
	public DebugInfoHelper(String app, String version, String logFilePath){
		app_ = app;
		version_ = version;
		logFilePath_ = logFilePath;
	}
	
	/*
	 * showDebugInfo - метод для создания окна с отладочной информацией
	 */
	public void showDebugInfo(Container parent){
		StringBuilder text = new StringBuilder();
		// Missing system properties show as "unknown!" rather than null.
		text.append(Translator.translate("INSTALLATION_DIRECTORY")).append(System.getProperty("APPLIDISTRIB", "unknown!")).append('\n');
		text.append(Translator.translate("CONFIGURATION_DIRECTORY")).append(System.getProperty("APPLISITE", "unknown!")).append('\n');
		text.append(Translator.translate("LOG_FILE_PATH")).append(logFilePath_).append('\n');
		final SimpleDialog dlg = new SimpleDialog(parent, true, true);
		JPanel content = new JPanel(new BorderLayout());
		final JButton button = new JButton(Translator.translate("GENERATE_DEBUG_ARCHIVE"));
		final JTextArea info = new JTextArea(text.toString());
		DefaultPopupInstaller.hook(info); // всплывающее меню в текстовом поле
		info.setEditable(false);
		info.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		content.add(info, java.awt.BorderLayout.CENTER);
		content.add(button, java.awt.BorderLayout.SOUTH);
		final Window window = (Window)dlg.getGUI();
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Returns right after starting the build thread. Later size changes are handled by
				// window.pack in the completion handler.
				buildDebugArchive(window, logFilePath_, button, info);
				((Window)dlg.getGUI()).pack();
			}
		});
		dlg.setContent(content);
		dlg.setVisibleActions("Ok");
		dlg.setTitle(app_ + "  " + Translator.translate("CONFIGURATION_INFO"));
		window.pack();
		
		dlg.setVisible(true);
	}
	
	/**
	 * Запуск в отдельном потоке процесс построения ZIP-архива
	 */
	private void buildDebugArchive(final Window window, String logFilePath, final JButton button, final JTextArea info){
		// Nothing re-enables the button, so each opened dialog builds at most one archive.
		button.setEnabled(false);

		final DebugArchiveBuilder archiveBuilder = new DebugArchiveBuilder(app_, version_);
		archiveBuilder.setLogFilePath(logFilePath);
		
		//Отображаем ход выполнения на кнопке
		archiveBuilder.getStatus().addObserver(new Observer(){		
			// Called on the builder thread for each progress update, so the button change is
			// queued on the event thread.
			public void update(final Observable o, Object arg) {
				SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							Status s = (Status)o;
							button.setText(""+s.getShortMsg() +' '+ s.getProgressPercentage() + '%');
							button.repaint();
						}
				});				
			}
		});
		
		//Анонимный класс для работы с создаваемым ZIP-архивом
		Runnable buildTask = new Runnable(){
			public void run(){
				
				// file - созданный архив, error - исключение при построении
				File file = null;
				Exception error = null;
				try{				
					// buildZip either returns a non-null file or throws. So rFile is null exactly
					// when rException is set, which the handler below relies on.
					file = archiveBuilder.buildZip();
				}catch(Exception e){
					error = e;
				}
				
				final File rFile = file;		//В качестве final, 
				final Exception rException = error;	//чтобы передать в SwingUtilities...
				
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						info.setText((rFile == null)?Translator.translate("AN_ERROR_OCCURRED_WHILE_BUILDIN_DEBUG_ARCHIVE") + ":\n"+rException.getMessage():
										Translator.translate("FILE_IS_HERE") +":  "+ rFile +" ;\n"+
											   Translator.translate("U_MAY_JOIN_IT_TO_REQUEST_FOR_SUPPORT"));
						// Green with DONE on success, red with FAILED on error.
						button.setBackground((rFile == null)?Color.RED:Color.GREEN);
						button.setText((rFile == null)?Translator.translate("FAILED"):Translator.translate("DONE"));
						window.pack();						
					}
				});
				
			}
		};
		
		//Отдельный поток для построения архива
		Thread thread = new Thread(buildTask, "Zip builder");
		// Running off the event thread keeps the dialog responsive while files are copied and
		// commands run.
		thread.start();
	}
}
