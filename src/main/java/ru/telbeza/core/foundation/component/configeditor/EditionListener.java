package ru.telbeza.core.foundation.component.configeditor;

import ru.telbeza.core.foundation.common.property.EditionInfo;

/**
 * Слушатель изменения редактируемых свойств.
 */
public interface EditionListener {

  /**
   * Оповещение об изменении значения свойства.
   * @param info информация об изменении значения свойства
   */
  void propertyEdited(EditionInfo info);
}
