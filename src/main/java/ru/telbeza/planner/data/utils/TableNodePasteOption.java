/*
 * Two paste choices for a duplicated table, each giving a label and a description translated
 * through Translator, with pasting the content marked as the default.
 */
package ru.telbeza.planner.data.utils;

import ru.telbeza.utils.Translator;

public enum TableNodePasteOption implements NodePasteOption {
    PasteDuplicateTableContent,
    PasteDuplicateTableStruct;

    @Override
    public String toString() {
        return super.toString();
    }

    public String getLabel() {
        // valueOf(name()) yields this same constant, and both constants have a case, so the
        // trailing empty string is reached only if a constant is added without a case.
        switch (TableNodePasteOption.valueOf(name())){
            case PasteDuplicateTableContent:
                return Translator.translate("CONTENT");
            case PasteDuplicateTableStruct:
                return Translator.translate("STRUCTURE");
        }
        return "";
    }

    public String getDescription() {
        switch (TableNodePasteOption.valueOf(name())){
            case PasteDuplicateTableContent:
                return Translator.translate("PASTE_THE_SELECTED_TABLE_WITH_CONTENT");
            case PasteDuplicateTableStruct:
                return Translator.translate("PASTE_THE_THE_STRUCTURE_TABLE");
        }
        return "";

    }

    public boolean isDefaultOption() {
        return TableNodePasteOption.valueOf(name()).equals(PasteDuplicateTableContent);
    }

}
