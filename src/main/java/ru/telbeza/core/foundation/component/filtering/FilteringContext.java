package ru.telbeza.core.foundation.component.filtering;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;

/**
 * Контекст привязанный к компоненту полей фильтрации
 */
public class FilteringContext
    extends CascadedContext
    implements TreeContextI
{

    /**
     * Список выбранных групп
     */
    private List<ElementViewerModel> orderSelection_ =
        new ArrayList<ElementViewerModel>();

    /**
     * Список значений селекторов
     */
    private List<ElementViewerModel> selectableElementsList_;

    /**
     * Список элементов кодировщика
     */
    private List<ElementViewerModel> sourceElementsList_ =
        new ArrayList<ElementViewerModel>();

    /**
     * Компонент, индицирующий поля фильтрации
     */
    private Container container_;

    /**
     * Registers the Filtering view as an input of this context, so the cascaded context can hand
     * it to commands that run here.
     */
    public FilteringContext(
        Filtering filtering,
        ContextI context)
    {
        super(context);

        registerInput(Filtering.class, filtering);
    }

    /**
     * Получает список элементов конкретной группы полей кодировщика
     * 
     * @param elementID ID группы
     * @return Список элементов
     */
    public Map<String, ElementModelI> getSourceElements(
        final String elementID)
    {
        // Group IDs are compared by equals, and the first group with a matching ID wins.
        for (ElementViewerModel evm : sourceElementsList_) {
            if (evm.getElementID().equals(elementID)) {
                return evm.getContentMap();
            }
        }

        // An unknown ID gives an empty map rather than null, so callers can iterate the result
        // without a check.
        return new HashMap<String, ElementModelI>(0);
    }

    /**
     * Получает список элементов кодировщика
     * 
     * @return Копия списка элементов
     */
    public List<ElementViewerModel> getSourceElementsList() {
        // This returns a copy, so SelectionStrategy can remove groups from it without touching the
        // stored list.
        return new ArrayList<ElementViewerModel>(sourceElementsList_);
    }

    /**
     * Добавляет значения новой группы для селекторов
     * 
     * @param sourceElements
     */
    public void addSourceElements(final ElementViewerModel sourceElements) {
        // There is no duplicate check here; setSourceElements is the entry point that replaces a
        // group with the same ID.
        sourceElementsList_.add(sourceElements);
    }

    /**
     * Устанавливает значения группы для селекторов
     * 
     * @param sourceElements Элементы группы
     */
    public void setSourceElements(final ElementViewerModel sourceElements) {
        // If the ID is already present, the existing model's content is replaced in place, so the
        // group keeps its position in the list.
        boolean found = false;
        for (ElementViewerModel em : sourceElementsList_) {
            if (em.getElementID().equals(sourceElements.getElementID())) {
                em.setContent(sourceElements.getContentMap(), true);
                found = true;
                break;
            }
        }

        if (found == false) {
            addSourceElements(sourceElements);
        }
    }

    /**
     * Проверяет, доступен ли <code>em</code> (входящий в состав набора
     * <code>elementID</code>) для выбора
     * 
     * @param em Проверяемый элемент
     * @param elementID ID группы
     */
    public boolean isSelectable(ElementModelI em, String elementID) {
        // While nothing is selected, every element is selectable. Once anything is selected, only
        // elements in the stored selectable map for the group pass.
        if (orderSelection_ != null && orderSelection_.size() > 0) {
            // This loop assumes selectableElementsList_ is non-null whenever a selection exists;
            // getSelectable checks for null, but this loop does not.
            for (ElementViewerModel evm : selectableElementsList_) {
                if (evm.getElementID().equals(elementID) && evm.getContentMap().get(em.getName()) != null) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Устанавливает новый список значений
     * 
     * @param selectableElements Список значений
     * @param elementID ID группы, для которой устанавливается список значений
     */
    public void setSelectableList(
        Map<String, ElementModelI> selectableElements,
        String elementID)
    {
        // The list is created lazily on the first call. An existing entry for the ID is updated in
        // place; otherwise a new entry is appended.
        if (selectableElementsList_ == null) {
            selectableElementsList_ = new ArrayList<ElementViewerModel>();
            selectableElementsList_.add(new ElementViewerModel(selectableElements, true, elementID));
        } else {
            for (ElementViewerModel evm : selectableElementsList_) {
                if (evm.getElementID().equals(elementID)) {
                    evm.setContent(selectableElements, true);
                    return;
                }
            }
            selectableElementsList_.add(new ElementViewerModel(selectableElements, true, elementID));
        }

    }

    /**
     * Возвращает набор значений, доступных для выбора в группе
     * 
     * @param elementID ID набора
     * @return Значения, доступные для выбора; если ничего не выбрано -
     *         все элементы группы
     */
    public Map<String, ElementModelI> getSelectable(String elementID) {
        // While there is no selection, this falls back to the full source group. With a selection
        // but no stored map for the ID, it returns an empty map.
        if (orderSelection_ != null && orderSelection_.size() > 0) {
            if (selectableElementsList_ != null) {
                for (ElementViewerModel evm : selectableElementsList_) {
                    if (evm.getElementID().equals(elementID)) {
                        return evm.getContentMap();
                    }
                }
            }
            return new HashMap<String, ElementModelI>();
        } else {
            return getSourceElements(elementID);
        }
    }

    /**
     * Возвращает список выбранных значений
     */
    public List<ElementViewerModel> getOrderSelection() {
        // This returns the live list, not a copy. SelectionStrategy reads its order, and the first
        // entry is the one that filters the others.
        return orderSelection_;
    }

    /**
     * Возвращает выбранный набор элементов по указанному ID
     * 
     * @param elementID ID выбираемой группы
     */
    @Override
    public ElementViewerModel getSelection(String elementID) {
        for (ElementViewerModel evm : orderSelection_) {
            if (evm.getElementID().equals(elementID)) {
                return evm;
            }
        }

        // An unknown ID gives a new empty model that is not added to the selection list.
        return new ElementViewerModel(new HashMap(), true, elementID);
    }

    /**
     * Устанавливает набор выбранных значений
     * 
     * @param selection Список выбранных значений
     */
    public void setSelection(ElementViewerModel selection) {
        // Selection order matters: a new group goes to the end, while an update of an existing
        // group keeps its place in the order.
        boolean addSelection = true;

        for (ElementViewerModel evm : orderSelection_) {
            if (evm.getElementID().equals(selection.getElementID())) {
                addSelection = false;
                evm.setContent(selection.getContentMap(), true);
                break;
            }
        }

        if (addSelection) {
            orderSelection_.add(selection);
        }
    }

    /**
     * Удаляет набор выбранных значений <code>elementID</code>
     * 
     * @param elementID Идентификатор удаляемого набора
     */
    public void removeSelection(String elementID) {
        int i = 0;
        int removeIndex = -1;
        for (ElementViewerModel evm : orderSelection_) {
            if (evm.getElementID().equals(elementID)) {
                removeIndex = i;
                break;
            }
            i++;
        }

        // After removing the group, its selectable values are reset to the whole source group.
        if (removeIndex >= 0) {
            orderSelection_.remove(removeIndex);
            setSelectableList(getSourceElements(elementID), elementID);
        }
    }

    /**
     * Returns true when every selected key exists in the source group with the same ID. It also
     * returns true when no source group has that ID.
     */
    public boolean containsSelection(ElementViewerModel selection) {
        Map<String, ElementModelI> selectionMap = selection.getContentMap();
        for (ElementViewerModel source : sourceElementsList_) {
            if (source.getElementID().equals(selection.getElementID())) {
                Map<String, ElementModelI> sourceMap = source.getContentMap();
                for (String key : selectionMap.keySet()) {
                    if (sourceMap.get(key) == null) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Возвращает компонент, индицирующий поля фильтрации
     * 
     * @return Контейнер-компонент, индицирующий поля фильтрации
     */
    public Container getContainer() {
        return container_;
    }

    /**
     * Устанавливает компонент, индицирующий поля фильтрации
     * 
     * @param container Контейнер-компонент, индицирующий поля фильтрации
     */
    public void setContainer(Container container) {
        container_ = container;
    }

    /**
     * Exceptions from commands in this context are passed on to the parent context.
     */
    @Override
    public void handleException(CommandI command, Throwable e) {
        if (parentContext_ != null) {
            parentContext_.handleException(command, e);
        }
    }
}
