/*
 * Recomputes which elements stay selectable in the filter groups after the ordered selection of a
 * FilteringContext changes. The order in getOrderSelection drives a cascade: the first selected
 * group narrows the others, the second narrows further, and with three or more selections only the
 * third narrows the first two groups again. An element passes when its list-valued property named
 * after a selected group's ID contains the names selected in that group. The removals work on a
 * copy of the source group list, so they leave the context untouched. Results are written back
 * through setSelectableList, which replaces a group's entry or adds one.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;

/**
 * Базовая стратегия регистрации изменений в полях фильтрации
 */
public class SelectionStrategy
{

    /**
     * Обрабатывает измененный контекст
     * 
     * @param context Результат изменения
     */
    public static void process(ContextI context) {
        // Other context types are ignored, as is an empty selection below.
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext) context;

            List<ElementViewerModel> selection =
                filteringContext.getOrderSelection();

            int selectionCount = selection.size();

            if (selectionCount <= 0) return;

            ElementViewerModel firstEVM = selection.get(0);

            // The first group's ID is used in every branch; its selected elements act as a filter
            // only in the one- and two-selection cases.
            List<ElementModelI> firstSelection = firstEVM.getContent();
            String firstElementID = firstEVM.getElementID();

            // getSourceElementsList returns a fresh copy, so the remove calls below shorten only
            // this local list.
            List<ElementViewerModel> sourceElementsList =
                filteringContext.getSourceElementsList();
            // selectable0 is filled only with two selections, for the second group; selectable1
            // and selectable2 are written at the end for the groups named by selectable1ElementID
            // and selectable2ElementID.
            Map<String, ElementModelI> selectable0 =
                new HashMap<String, ElementModelI>();
            Map<String, ElementModelI> selectable1 =
                new HashMap<String, ElementModelI>();
            Map<String, ElementModelI> selectable2 =
                new HashMap<String, ElementModelI>();

            String selectable1ElementID;
            String selectable2ElementID;

            // Once any selection exists, getSelectable and isSelectable answer from the selectable
            // list alone, so the first group must be given its full source content there or it
            // would appear empty.
            if (selectionCount == 1) {
                // Для первого выбранного набора доступны все его элементы
                filteringContext.setSelectableList(
                    filteringContext.getSourceElements(selection.get(0).getElementID()),
                    selection.get(0).getElementID());

                // Убираем первый элемент из списка подчиненных
                int i = 0;
                // Index of the first group in the copy; the remove below expects it to be found.
                int removeIndex = -1;

                for (ElementViewerModel emv : sourceElementsList) {
                    if (emv.getElementID().equals(firstElementID)) {
                        removeIndex = i;
                        break;
                    }
                    i++;
                }

                sourceElementsList.remove(removeIndex);

                // After the first group is removed, the copy is expected to hold at least two more
                // groups, taken as the two dependents at indexes 0 and 1.
                List<ElementModelI> source1 =
                    sourceElementsList.get(0).getContent();

                selectable1ElementID =
                    sourceElementsList.get(0).getElementID();

                List<ElementModelI> source2 =
                    sourceElementsList.get(1).getContent();

                selectable2ElementID =
                    sourceElementsList.get(1).getElementID();

                // Для каждого элемента подлежащего списка:
                // берем его свойства по первой группе (см.firstElementID)
                // если в свойствах есть все элементы выбранного верхнего
                // набора, то текущий элемент попадает в фильтруемый список
                for (ElementModelI emSource1 : source1) {
                    // Example: with A and B selected in the first group, an element whose property
                    // for that group lists A, B and C passes, while one listing only A is left
                    // out.
                    List<String> propertyList =
                        emSource1.getProperty(
                            firstElementID,
                            String.class);

                    // An empty first selection leaves selectable true, so every element passes.
                    boolean selectable = true;
                    for (ElementModelI em : firstSelection) {
                        if (!propertyList.contains(em.getName())) {
                            selectable = false;
                            break;
                        }
                    }

                    // Keyed by element name, so two elements sharing a name keep only the last
                    // one.
                    if (selectable) {
                        selectable1.put(emSource1.getName(), emSource1);
                    }

                }

                // Same test as above, applied to the second dependent group.
                for (ElementModelI emSource2 : source2) {
                    List<String> propertyList =
                        emSource2.getProperty(
                            firstElementID,
                            String.class);

                    boolean selectable = true;
                    for (ElementModelI em : firstSelection) {
                        if (!propertyList.contains(em.getName())) {
                            selectable = false;
                            break;
                        }
                    }

                    if (selectable) {
                        selectable2.put(emSource2.getName(), emSource2);
                    }

                }
            } else {
                if (selectionCount == 2) {
                    // With two selections, each of the three groups is narrowed by the selections
                    // it is not part of: the second group by the first, the first by the second,
                    // and the remaining group by both.
                    ElementViewerModel secondEVM = selection.get(1);

                    List<ElementModelI> secondSelection =
                        secondEVM.getContent();
                    String secondElementID = secondEVM.getElementID();
                    int i = 0;
                    int removeIndex = -1;

                    // Убираем второй элемент из списка подчиненных
                    for (ElementViewerModel emv : sourceElementsList) {
                        if (emv.getElementID().equals(secondElementID)) {
                            removeIndex = i;
                            break;
                        }
                        i++;
                    }

                    // The second group's own source content is read before its entry leaves the
                    // copy, so it can be filtered by the first selection.
                    List<ElementModelI> source0 =
                        sourceElementsList.get(removeIndex).getContent();

                    sourceElementsList.remove(removeIndex);

                    // Starts from the first group's current selectable list rather than from its
                    // source content.
                    List<ElementModelI> source1 =
                        new ArrayList<ElementModelI>(filteringContext.getSelectable(firstElementID).values());

                    selectable1ElementID = firstElementID;

                    // The copy now holds the first group and the remaining one; the check below
                    // picks whichever is not the first.
                    List<ElementModelI> source2;

                    // Находим оставшуюся, не выбранную группу
                    if (sourceElementsList.get(0).getElementID().equals(firstElementID)) {
                        source2 = sourceElementsList.get(1).getContent();
                        selectable2ElementID =
                            sourceElementsList.get(1).getElementID();
                    } else {
                        source2 = sourceElementsList.get(0).getContent();
                        selectable2ElementID =
                            sourceElementsList.get(0).getElementID();
                    }

                    // Для каждого элемента подлежащего списка:
                    // берем его свойства по первой группе (см.firstElementID)
                    // если в свойствах есть все элементы выбранного верхнего
                    // набора, то текущий элемент попадает в фильтруемый список
                    for (ElementModelI emSource0 : source0) {
                        List<String> propertyList =
                            emSource0.getProperty(
                                firstElementID,
                                String.class);

                        boolean selectable = true;
                        for (ElementModelI em : firstSelection) {
                            if (!propertyList.contains(em.getName())) {
                                selectable = false;
                                break;
                            }
                        }

                        if (selectable) {
                            selectable0.put(emSource0.getName(), emSource0);
                        }
                    }

                    // The second group's list is stored here; the first and remaining groups are
                    // stored at the end through selectable1 and selectable2.
                    filteringContext.setSelectableList(selectable0, secondElementID);

                    // Для каждого элемента подлежащего списка:
                    // берем его свойства по второй группе (см.secondElementID)
                    // если в свойствах есть все элементы выбранного второго
                    // набора, то текущий элемент попадает в фильтруемый список
                    for (ElementModelI emSource1 : source1) {
                        // Here the first group's elements are tested against the second group's ID
                        // and its selected names.
                        List<String> propertyList =
                            emSource1.getProperty(
                                secondElementID,
                                String.class);

                        boolean selectable = true;
                        for (ElementModelI em2 : secondSelection) {
                            if (!propertyList.contains(em2.getName())) {
                                selectable = false;
                                break;
                            }
                        }

                        if (selectable) {
                            selectable1.put(emSource1.getName(), emSource1);
                        }
                    }

                    // Для каждого элемента подлежащего списка:
                    // берем его свойства по первой (см.firstElementID) и второй
                    // (см.secondElementID) группам
                    // если в свойствах есть все элементы выбранного первого и
                    // второго наборов, то текущий элемент попадает в 
                    // фильтруемый список
                    for (ElementModelI emSource2 : source2) {
                        List<String> propertyList1 =
                            emSource2.getProperty(
                                firstElementID,
                                String.class);

                        List<String> propertyList2 =
                            emSource2.getProperty(
                                secondElementID,
                                String.class);

                        boolean selectable = true;
                        // Each pair of a first-group name and a second-group name must both
                        // appear; the break leaves only the inner loop, but selectable stays
                        // false, so one failing pair excludes the element. If either selection is
                        // empty, the pair test never runs and the element passes.
                        for (ElementModelI em1 : firstSelection) {
                            for (ElementModelI em2 : secondSelection) {
                                if (!(propertyList1.contains(em1.getName()) && propertyList2.contains(em2.getName()))) {
                                    selectable = false;
                                    break;
                                }
                            }
                        }

                        if (selectable) {
                            selectable2.put(emSource2.getName(), emSource2);
                        }
                    }
                } else {
                    // With three or more selections only the third one filters, and only the first
                    // two groups are narrowed; selections after the third are not read.
                    ElementViewerModel secondEVM = selection.get(1);
                    String secondElementID = secondEVM.getElementID();

                    ElementViewerModel thirdEVM = selection.get(2);
                    List<ElementModelI> thirdSelection = thirdEVM.getContent();

                    String thirdElementID = thirdEVM.getElementID();

                    // Убираем из списка подчиненных элемент
                    int i = 0;
                    int removeIndex = -1;

                    // The scan runs to the end of the list, so with repeated IDs the last matching
                    // group's index is kept.
                    for (ElementViewerModel emv : sourceElementsList) {
                        if (emv.getElementID().equals(thirdElementID)) {
                            removeIndex = i;
                        }
                        i++;
                    }

                    sourceElementsList.remove(removeIndex);

                    // Both dependent lists start from the current selectable lists of the first
                    // and second groups, so this pass narrows what the earlier selections left.
                    List<ElementModelI> source1 =
                        new ArrayList<ElementModelI>(
                            filteringContext.getSelectable(firstElementID).values());

                    selectable1ElementID = firstElementID;

                    List<ElementModelI> source2 =
                        new ArrayList<ElementModelI>(
                            filteringContext.getSelectable(secondElementID).values());

                    selectable2ElementID = secondElementID;

                    // Для каждого элемента подлежащего списка:
                    // берем его свойства по третьей группе (см.thirdElementID)
                    // если в свойствах есть все элементы выбранного третьего
                    // набора, то текущий элемент попадает в фильтруемый список
                    for (ElementModelI emSource1 : source1) {
                        // Same test as before, but against the third group's ID: an element stays
                        // only if its property for that group lists every name selected there.
                        List<String> propertyList1 =
                            emSource1.getProperty(
                                thirdElementID,
                                String.class);

                        boolean selectable = true;
                        for (ElementModelI em2 : thirdSelection) {
                            if (!propertyList1.contains(em2.getName())) {
                                selectable = false;
                                break;
                            }
                        }

                        if (selectable) {
                            selectable1.put(emSource1.getName(), emSource1);
                        }
                    }

                    // Для каждого элемента подлежащего списка:
                    // берем его свойства по третьей группе (см.thirdElementID)
                    // если в свойствах есть все элементы выбранного третьего
                    // набора, то текущий элемент попадает в фильтруемый список
                    for (ElementModelI emSource2 : source2) {
                        List<String> propertyList1 =
                            emSource2.getProperty(
                                thirdElementID,
                                String.class);

                        boolean selectable = true;
                        for (ElementModelI em2 : thirdSelection) {
                            if (!propertyList1.contains(em2.getName())) {
                                selectable = false;
                                break;
                            }
                        }

                        if (selectable) {
                            selectable2.put(emSource2.getName(), emSource2);
                        }
                    }
                }
            }

            // Устанавливаем списки выбираемых объектов для двух
            // оставшихся полей фильтрации
            filteringContext.setSelectableList(selectable1, selectable1ElementID);
            // Each call replaces the content of the existing entry with that group ID, or appends
            // a new entry when none exists yet.
            filteringContext.setSelectableList(selectable2, selectable2ElementID);
        }

    }
}
