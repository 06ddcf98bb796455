package ru.telbeza.core.foundation.component.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Композитный компонент "Мастер". Состоит из объектов класса 
 * {@link ru.telbeza.core.foundation.component.wizard.WizardComponentI}<br>
 * Класс шаблон для создания своих собственных мастеров.<br>
 *
 */
public class Wizard extends GUIComponent implements WizardI {

	// --------------------------------------------------------------------------------------------
	// Section - Member Variables
	// --------------------------------------------------------------------------------------------
	/**
	 * Указывает как создавать диалог мастера.<br>
	 * true - модальный <br>
	 * false - немодальный<br>
	 */
	private boolean dialogModal_ = false;
		
	// --------------------------------------------------------------------------------------------
	// Section - Constructors
	// --------------------------------------------------------------------------------------------
	/**
	 * Конструктор.
	 * @param parent - родительский компонент
	 */
	public Wizard(Container parent){
		// The single-argument form passes true as the last super argument, while the modal form
		// passes false; the flag is interpreted by GUIComponent.
		super(parent, null,null,true);
	}
	
	/**
	 * Конструктор.
	 * @param parent - родительский компонент
	 * @param modal - true - модальный, false - немодальный<br>
	 */
	public Wizard(Container parent, boolean modal){
		// The dialog is built after dialogModal_ is assigned below, in createSource, so the flag
		// set here must be in place before that call happens.
		super(parent, null,null,false);
		dialogModal_=modal;
	}
		
	// --------------------------------------------------------------------------------------------
	// Section - Methods Override
	// --------------------------------------------------------------------------------------------
		
	@Override
	protected ControllerI createDefaultController() {
		return new WizardCtrl();
	}

	@Override
	protected ModelI createModel() {
		return null;
	}

	@Override
	protected void createSubComponent() {		
	}

	@Override
	protected void updateView() {
		// Casts assume createDefaultController and createSource supplied these types; a subclass
		// overriding either must keep them.
		WizardCtrl wzctrl = (WizardCtrl) getController();
		WizardDialog gui = (WizardDialog) getGUI();
		gui.pack();
		// Shows the first card and sets title and button state; step 0 requires at least one page,
		// otherwise the list lookup throws.
		wzctrl.setCurrentStep(0);
		// Positioned after pack so centring uses the packed size, not the initial 500x400.
		gui.setLocationRelativeTo(getParentGUI());
	}

	/**
	 * Создает диалог класс {@link ru.telbeza.core.foundation.component.wizard.WizardDialog}.
	 * Определяет родителя диалога и создает диалог в зависимости 
	 * от параметра класса dialogModal<br>
	 */
	@Override
	protected Component createSource(Object properties) {
		WizardDialog d;
		Object parent= getParentGUI();
		if(parent != null){	    			
			// Only Frame or Dialog parents become owners; any other container yields an unowned
			// dialog with the modal flag ignored.
			if (parent instanceof Frame)
				d = new WizardDialog((Frame) parent,dialogModal_);
			else
			    if (parent instanceof Dialog)
			        d = new WizardDialog((Dialog) parent,dialogModal_);
				else
			        d = new WizardDialog();
		}
		else
		    d = new WizardDialog();
		return d;
	}

	/**
	 * Возвращает полное имя файла конфигурации <br>
	 */
	protected String createConfigPath() {
		// Built from the configured root plus the platform separator, e.g. root/gaia.properties.
		return IOConfigBuilder.instance().getRoot().toString()+File.separatorChar+"gaia.properties";
	}
	
	// --------------------------------------------------------------------------------------------
	// Section - Methods Overrided Wizard
	// --------------------------------------------------------------------------------------------

	public void notify(WizardComponentI wzdCompo) {
		WizardCtrl wzctrl= (WizardCtrl) getController();
		wzctrl.notify(wzdCompo);
	}
	
	/**
	 * Добавляет компонент (страницу) в мастер. GUI страницы встраевается
	 * с использованием {@link java.awt.CardLayout} <br>  
	 * @param wzdcompo - компонент <br>
	 */
	public void addComponent(WizardComponentI wzdcompo){
		WizardCtrl wzctrl= (WizardCtrl) getController();
		// With no controller yet, the page is not added as a step but still gets its wizard
		// reference.
		if(wzctrl != null){			
			wzctrl.addStepInWizard(wzdcompo);
		}
		wzdcompo.setWizard(this);
	}

}
