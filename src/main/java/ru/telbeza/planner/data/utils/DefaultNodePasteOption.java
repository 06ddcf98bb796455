/*
 * Single-constant paste option that ElementPasteOptions falls back to for any node type other than
 * file, process or table.
 */
package ru.telbeza.planner.data.utils;

public enum DefaultNodePasteOption implements NodePasteOption{

    // Paste the previously copied element
    PasteOnly;

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Paste the previous copied element";
    }

    @Override
    public boolean isDefaultOption() {
        // Always true, since PasteOnly is the only constant.
        return true;
    }
}
