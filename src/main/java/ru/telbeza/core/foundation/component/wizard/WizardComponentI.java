package ru.telbeza.core.foundation.component.wizard;

import java.awt.Component;

/**
 * Интерфейс компонента ("страничка мастера"), который хочет использовать механизм "Мастера".<br>
 *
 * Правила использования данного интерфейса:<br>
 * 1. Все методы вызываеюся из Wizard.<br>
 * 2. Создание всего gui для компонента происходит при вызове метода getGUI().<br>
 * 3. Активация-деактивация контроллера происходят при создании-отстыковке(detach)
 * компонента<br>
 * М.е. конструктор на 2 и 3 не влияние не имеет<br>
 * 4. Если в какой-нибудь момент (рекомендуется вызывать метод notify) менять состояния кнопок wizard'а,
 * то методы checkBackContext, checkNextContext и checkFinishContext (см.ниже)
 * должны вернуть нужные состояния.<br>
 *
 */
public interface WizardComponentI {

	/**
	 * Возвращает заголовок "страницы"<br>
	 */
	public String getTitle();
	
	/**
	 * Запускаеться при нажатии на кнопку "вперед". Осуществляет переход к следущему шагу мастера<br>
	 * @return false - означает что надо остаться на текущем шаге. <br>
	 */
	public boolean prepareInfoBeforeNextStep();
	
	/**
	 * Запуск после перехода на данный шаг<br>
	 */
	public boolean initInfoAfterPreviousStep();
	
	/**
	 * Запускаеться при нажатии на кнопку "сохранить". Вызывает функции, необходимые перед
	 * сохранением. <br>  
	 * @return false - означает что надо остаться на текущем шаге.<br>
	 */
	public boolean processingBeforeFinishAction();
	
	/**
	 * Запускаеться при нажатии на кнопку "отменить". Вызывает функции, необходимые перед
	 * отменой. <br> 
	 * @return false - означает что надо остаться на текущем шаге.<br>
	 */
	public boolean processingBeforeCancelAction();
	
	/**
	 * Возвращает "страничку мастера" для отображения в мастере.<br>
	 */
	public Component getGUI();

	/**
	 * Возвращает можно ли возвращаться к предыдущему шагу мастера. Динамический вид кнопки "Назад"<br> 
	 */
	public boolean checkBackContext();
	
	/**
	 * Возвращает можно ли перейти к следующему шагу мастера. Динамический вид кнопки "Вперед"<br> 
	 */
	public boolean checkNextContext();
		
	/**
	 * Возвращает можно ли закончить(сохранить) работу мастера. Динамический вид кнопки "Сохранить"<br> 
	 */
	public boolean checkFinishContext();
		
	
	/**
	 * Присоединение(установка) Wizard'а к текущему компоненту<br>
	 */
	public void setWizard(WizardI wizard);

	/**
	 * Управление(установка) видимости<br> 
	 */
	public void setVisible(boolean mode);
	
}
