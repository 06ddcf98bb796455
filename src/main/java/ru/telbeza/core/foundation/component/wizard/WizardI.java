package ru.telbeza.core.foundation.component.wizard;

/** 
 * Интерфейс для "Мастера" {@link ru.telbeza.core.foundation.component.wizard.Wizard}.<br>
 *
 */
public interface WizardI {

	/**
	 * Обновление состояния кнопок Wizard'а (Вкл/Выкл). Рекомендуется вызывать в 
	 * момент изменения содержимого страниц мастера, например внутри метода
	 * prepareInfoBeforeNextStep, при изменения жизненного цикла данных.<br>
	 */
	public void notify(WizardComponentI item);

	/**
	 * Добавляет компонент (страницу) в мастер. GUI страницы встраевается
	 * с использованием CardLayout <br>  
	 * @param wzdcompo - компонент <br>
	 */
	public void addComponent(WizardComponentI wzdcompo);
	
}
