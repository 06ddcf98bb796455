/*
 * Turns a choice into the text that the filtered combo box shows and matches against.
 */
package ru.telbeza.core.component.filteredcombo;

interface ElementStringifier<T> {
    String stringify(T element);
}
