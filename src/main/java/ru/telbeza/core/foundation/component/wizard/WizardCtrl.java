package ru.telbeza.core.foundation.component.wizard;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;

/**
 * Контролер компонента "Мастер" {@link ru.telbeza.core.foundation.component.wizard.Wizard}.<br>
 *
 */
public class WizardCtrl extends GUIController {

	// --------------------------------------------------------------------------------------------
	// Section - Member Variables
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Текущий шаг, он же индекс в ArrayList listWizardComponent_.<br>
	 */
	private int currentStep_ = 0;

	/**
	 * Последний доступный шаг.<br>
	 */
	private int ultimateStep_ = -1;
	
	/**
	 * Список "содержимое" мастера.<br>
	 */
	private ArrayList listWizardComponent_= new ArrayList();
	
	// --------------------------------------------------------------------------------------------
	// Section - Constructors
	// --------------------------------------------------------------------------------------------	
	/**
	 * Конструктор по умолчанию.<br>
	 */ 
	public WizardCtrl(){
		super();
	}

	/**
	 * Конструктор.<br>
	 * @param view - ассоциируемый компоннет <br>
	 */ 
	public WizardCtrl(GUIComponent view){
		super(view);
	}

	// --------------------------------------------------------------------------------------------
	// Section - Methods Overrided
	// --------------------------------------------------------------------------------------------
	
	public void initActions() {
		WizardDialog dialog = (WizardDialog) getGUI();
		addTargetAction(this,"doBack","canBack",dialog.getBackButton(),false);
		addTargetAction(this,"doNext","canNext",dialog.getNextButton(),false);
		addTargetAction(this,"doFinish","checkFinish",dialog.getFinishButton(),false);
		addTargetAction(this,"doCancel","canCancel",dialog.getCancelButton(),false);
	}

	// --------------------------------------------------------------------------------------------
	// Section - Methods Contoller Wizard
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Добавление c помощью CardLayout в центральную панель нового
	 * компонента(страницы).<br>
	 */
	public void addStepInWizard(WizardComponentI wizardComponent){	
		WizardDialog gui = (WizardDialog) getGUI();
		// Card names are the step indices as strings, "0", "1", ..., matching list positions so
		// setCurrentStep can show a card by index.
		ultimateStep_++;
		JPanel stepCardWizard = gui.getPanelCenter();
		stepCardWizard.add(wizardComponent.getGUI(),String.valueOf(ultimateStep_));
		listWizardComponent_.add(wizardComponent);
	}

	/**
	 * Переход назад.<br>
	 * @param e - классическое событие <br> 
	 */
	public void doBack(ActionEvent e){
		// No lower bound check here; relies on the Back button being disabled at step 0 via
		// canBack.
		WizardComponentI wizCompo =	(WizardComponentI) listWizardComponent_.get(currentStep_);
		wizCompo.setVisible(false);
		setCurrentStep(currentStep_-1);
		wizCompo = (WizardComponentI) listWizardComponent_.get(currentStep_);
		wizCompo.setVisible(true);
	}
	
	/**
	 * Переход вперед. Запуск методов prepareInfoBeforeNextStep() и initInfoAfterPreviousStep()<br>
	 * @param e - классическое событие <br> 
	 */
	public void doNext(ActionEvent e){
		WizardComponentI wizCompo =	(WizardComponentI) listWizardComponent_.get(currentStep_);		
		// A page returning false keeps the wizard on the current step; initInfoAfterPreviousStep
		// runs only on the new page, after setVisible (whose view refresh would undo it) and before
		// setCurrentStep, whose enable checks read what it builds.
		if(wizCompo.prepareInfoBeforeNextStep()){
			wizCompo.setVisible(false);
			wizCompo = (WizardComponentI) listWizardComponent_.get(currentStep_+1);
			wizCompo.setVisible(true);
			wizCompo.initInfoAfterPreviousStep();
			setCurrentStep(currentStep_+1);
		}
	}

	/**
	 * Завершение. Запускает метод processingBeforeFinishAction() через canFinish()<br>
	 * @param e - классическое событие <br> 
	 */
	public void doFinish(ActionEvent e){
		// canFinish has a side effect: it runs processingBeforeFinishAction, so the Finish button
		// is enabled through checkFinish instead.
		if(canFinish())
			passivate();
	}
	
	/**
	 * Отмена. Запускает метод processingBeforeCancelAction() по очереди для
	 * каждого шага<br>
	 * @param e - классическое событие <br> 
	 */
	public void doCancel(ActionEvent e){
		// Every page is asked in order, not only visited ones; the first refusal aborts cancel and
		// later pages are not asked.
		for(int i=0; i<=ultimateStep_;i++){
			WizardComponentI wzdItemComponent =	(WizardComponentI) listWizardComponent_.get(i);
			if(! wzdItemComponent.processingBeforeCancelAction())
				return;
		}
		passivate();
	}

	/**
	 * Обновление состояния кнопок Wizard'а (Вкл/Выкл).<br>
	 * Этот метод вызывается из Wizard
	 */
	public void notify(WizardComponentI wzdCompo) {
		WizardDialog gui = (WizardDialog) getGUI();
		// Sets buttons from the page, keeping the first/last step limits that canBack and canNext
		// add.
		gui.getBackButton().setEnabled(currentStep_ != 0 && wzdCompo.checkBackContext());
		gui.getNextButton().setEnabled(currentStep_ != ultimateStep_ && wzdCompo.checkNextContext());
		gui.getFinishButton().setEnabled(wzdCompo.checkFinishContext());
	}

	/**
	 * Переключение текущего шага Wizard'а.<br>
	 */
	public void setCurrentStep(int step){
		// Step must be a valid index, 0..ultimateStep_; the list lookup below throws otherwise.
		this.currentStep_ = step;
		WizardDialog gui = (WizardDialog) getGUI();
		CardLayout cl = (CardLayout) gui.getPanelCenter().getLayout();
		cl.show(gui.getPanelCenter(), String.valueOf(currentStep_));
		WizardComponentI page = (WizardComponentI) listWizardComponent_.get(step);
		gui.setTitle(page.getTitle());
		// Re-evaluates button states after the step, title and card have changed.
		checkEnable();	
	}
	
	// --------------------------------------------------------------------------------------------
	// Section - Methods Enable
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Можно ли вернуться к предыдущему шагу мастера.<br>
	 */
	public boolean canBack(){
		boolean result;
		if(currentStep_ == 0)
			result = false;
		else{
			result = ((WizardComponentI) listWizardComponent_.get(currentStep_)).checkBackContext();
		}
		return result;
	}
	
	/**
	 * Можно ли перейти к следующему шагу мастера.<br>
	 */
	public boolean canNext(){
		boolean result;
		// On the last page Next is always off regardless of the page's own answer; with no pages,
		// step 0 differs from -1 so the list lookup would throw.
		if(currentStep_ == ultimateStep_)
			result = false;
		else{
			result = ((WizardComponentI) listWizardComponent_.get(currentStep_)).checkNextContext();
		}
		return result;
	}

	/**
	 * Можно ли отменить работу мастера.<br>
	 */
	public boolean canCancel(){
		return true;
	}

	/**
	 * Можно ли завершить работу мастера.<br>
	 */
	public boolean canFinish(){
		boolean result;
		// processingBeforeFinishAction runs first; checkFinishContext is consulted only if it
		// returns true.
		if(!((WizardComponentI) listWizardComponent_.get(currentStep_)).processingBeforeFinishAction())
			result= false;
		else
			result = ((WizardComponentI) listWizardComponent_.get(currentStep_)).checkFinishContext();
		return result;
	}

	/**
	 * Доступна ли кнопка "Сохранить": без запуска processingBeforeFinishAction().<br>
	 */
	public boolean checkFinish(){
		return ((WizardComponentI) listWizardComponent_.get(currentStep_)).checkFinishContext();
	}

}
