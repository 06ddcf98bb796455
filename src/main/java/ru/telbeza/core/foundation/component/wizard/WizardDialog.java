package ru.telbeza.core.foundation.component.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Класс gui компонента "Мастер" {@link ru.telbeza.core.foundation.component.wizard.Wizard}.<br>
 *
 */
public class WizardDialog extends JDialog {

	// --------------------------------------------------------------------------------------------
	// Section - Member Variables
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Центральная панель диалога.<br>
	 */
	private JPanel panelCenter_;

	/**
	 * Кнопка "Назад".<br>
	 */
	private JButton backButton_;

	/**
	 * Кнопка "Вперед".<br>
	 */
	private JButton nextButton_;

	/**
	 * Кнопка "Сохранить".<br>
	 */
	private JButton finishButton_;

	/**
	 * Кнопка "Отменить".<br>
	 */
	private JButton cancelButton_;
	
	// --------------------------------------------------------------------------------------------
	// Section - Constructors
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Конструктор.<br>
	 */
	public WizardDialog() throws HeadlessException {
		super();
		initComponents(null);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - routine parameter  
	 */
	public WizardDialog(Dialog owner) throws HeadlessException {
		super(owner);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param modal - true - модальный, false - немодальный  
	 */
	public WizardDialog(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - routine parameter  
	 */
	public WizardDialog(Frame owner)  throws HeadlessException  {
		super(owner);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param modal - true - модальный, false - немодальный  
	 */
	public WizardDialog(Frame owner, boolean modal)  throws HeadlessException  {
		super(owner, modal);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 */
	public WizardDialog(Dialog owner, String title)  throws HeadlessException  {
		super(owner, title);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 * @param modal - true - модальный, false - немодальный  
	 */
	public WizardDialog(Dialog owner, String title, boolean modal)  throws HeadlessException  {
		super(owner, title, modal);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 */
	public WizardDialog(Frame owner, String title)  throws HeadlessException  {
		super(owner, title);
		initComponents(owner);
	}


	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 * @param modal - true - модальный, false - немодальный  
	 */
	public WizardDialog(Frame owner, String title, boolean modal)  throws HeadlessException  {
		super(owner, title, modal);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 * @param modal - true - модальный, false - немодальный  
	 * @param gc - конфигурация устройства  
	 */
	public WizardDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException{
		super(owner, title, modal, gc);
		initComponents(owner);
	}

	/**
	 * Конструктор.<br>
	 * @param owner - родитель диалога  
	 * @param title - заголовок диалога  
	 * @param modal - true - модальный, false - немодальный  
	 * @param gc - конфигурация устройства  
	 */
	public WizardDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		initComponents(owner);
	}

	
	// --------------------------------------------------------------------------------------------
	// Section - Methods BackButton
	// --------------------------------------------------------------------------------------------

    /**
     * Возвращает кнопку "назад".<br>
     * @return gui-кнопка <br>
     */
	public JButton getBackButton(){
		return this.backButton_;
	}
	
    /**
     * Устанавливает {@link javax.swing.JButton} в качестве кнопки "назад".<br>
     * @param backButton - gui-кнопка <br>
     */
	public void setBackButton(JButton backButton){
		this.backButton_ = backButton;
	}	

	// --------------------------------------------------------------------------------------------
	// Section - Methods CancelButton
	// --------------------------------------------------------------------------------------------

    /**
     * Возвращает кнопку "отменить".<br>
     * @return gui-кнопка <br>
     */
	public JButton getCancelButton(){
		return this.cancelButton_;
	}
	
    /**
     * Устанавливает {@link javax.swing.JButton} в качестве кнопки "отменить".<br>
     * @param cancelButton - gui-кнопка <br>
     */
	public void setCancelButton(JButton cancelButton){
		this.cancelButton_ = cancelButton;
	}	

	// --------------------------------------------------------------------------------------------
	// Section - Methods FinishButton
	// --------------------------------------------------------------------------------------------

    /**
     * Возвращает кнопку "завершить".<br>
     * @return gui-кнопка <br>
     */
	public JButton getFinishButton(){
		return this.finishButton_;
	}
	
    /**
     * Устанавливает {@link javax.swing.JButton} в качестве кнопки "завершить".<br>
     * @param finishButton - gui-кнопка <br>
     */
	public void setFinishButton(JButton finishButton){
		this.finishButton_ = finishButton;
	}	

	// --------------------------------------------------------------------------------------------
	// Section - Methods NextButton
	// --------------------------------------------------------------------------------------------

    /**
     * Возвращает кнопку "вперед".<br>
     * @return gui-кнопка <br>
     */
	public JButton getNextButton(){
		return this.nextButton_;
	}
	
    /**
     * Устанавливает {@link javax.swing.JButton} в качестве кнопки "вперед".<br>
     * @param nextButton - gui-кнопка <br>
     */
	public void setNextButton(JButton nextButton){
		this.nextButton_ = nextButton;
	}	

	// --------------------------------------------------------------------------------------------
	// Section - Methods PanelCenter_
	// --------------------------------------------------------------------------------------------
	
    /**
     * Внутренний метод получения центральной панели.<br>
     * @return gui-центральная панель <br>
     */
	public JPanel getPanelCenter(){
		return this.panelCenter_;
	}
	
    /**
     * Внутренний метод установки центральной панели.<br>
     * @param panelCenter - gui-центральная панель <br>
     */
	public void setPanelCenter(JPanel panelCenter){
		this.panelCenter_ = panelCenter;
		// Adds the new panel to the content pane's CENTER area, which replaces the component
		// there; pages already added to the old panel are not moved.
		getContentPane().add(panelCenter_,BorderLayout.CENTER);
	}	

	// --------------------------------------------------------------------------------------------
	// Section - Methods Private
	// --------------------------------------------------------------------------------------------
		
	/**
    * Создание gui компонентов класса.
    */
	private void initComponents(Component owner){
		//Layout
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		//Panel Buttons
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.setBorder(BorderFactory.createEtchedBorder());
		// Icons load through this class's loader; a missing resource gives null and ImageIcon then
		// fails at construction.
		ClassLoader cl = getClass().getClassLoader();
		backButton_ = new JButton("Back");
		backButton_.setIcon(new ImageIcon(cl.getResource("ru/telbeza/core/foundation/component/wizard/images/back.png")));
		nextButton_ = new JButton("Next");
		nextButton_.setIcon(new ImageIcon(cl.getResource("ru/telbeza/core/foundation/component/wizard/images/forward.png")));
		finishButton_ = new JButton("Finish");
		finishButton_.setIcon(new ImageIcon(cl.getResource("ru/telbeza/core/foundation/component/wizard/images/finish.png")));
		cancelButton_ = new JButton("Cancel");
		cancelButton_.setIcon(new ImageIcon(cl.getResource("ru/telbeza/core/foundation/component/wizard/images/no.png")));
		panelButtons.add(backButton_);
		panelButtons.add(nextButton_);
		panelButtons.add(finishButton_);
		panelButtons.add(cancelButton_);
		//Panel Center_
		panelCenter_ = new JPanel();
		// CardLayout is required: WizardCtrl casts the center panel's layout to CardLayout to
		// switch steps.
		panelCenter_.setLayout(new CardLayout());

		// Add
		content.add(panelButtons,BorderLayout.SOUTH);
		content.add(panelCenter_,BorderLayout.CENTER);
		setSize(new Dimension(500, 400));		
		// Closing the window disposes the dialog without running the cancel hooks of the pages.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// With a null owner the dialog is centred on the screen.
		setLocationRelativeTo(owner);				
	}
	
}
