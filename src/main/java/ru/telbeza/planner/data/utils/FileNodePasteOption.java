/*
 * Paste choices for file and process nodes, which differ in how the attached table is handled.
 * Each constant maps to a translation key for its label and the same key with a _DESC suffix for
 * its description, both resolved through Translator.
 */
package ru.telbeza.planner.data.utils;

import ru.telbeza.utils.Translator;

public enum FileNodePasteOption implements NodePasteOption {

    PasteWithoutTable,
    PasteSharingTable,
    PasteDuplicateTableContent,
    PasteDuplicateTableStruct;

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public String getLabel() {
        // valueOf(name()) resolves to this same constant. Each of the four constants has a case,
        // so the trailing empty return is only a fallback.
        switch(FileNodePasteOption.valueOf(name())) {
            case PasteWithoutTable:
                return Translator.translate("PASTE_WITHOUT_TABLE");
            case PasteSharingTable:
                return Translator.translate("PASTE_BY_SHARING_TABLE");
            case PasteDuplicateTableContent:
                return Translator.translate("PASTE_DULICATE_TABLE_CONTENT");
            case PasteDuplicateTableStruct:
                return Translator.translate("PASTE_DULICATE_TABLE_STRUCTURE");
        }
        return "";
    }

    @Override
    public String getDescription() {
        switch(FileNodePasteOption.valueOf(name())) {
            case PasteWithoutTable:
                return Translator.translate("PASTE_WITHOUT_TABLE_DESC");
            case PasteSharingTable:
                return Translator.translate("PASTE_BY_SHARING_TABLE_DESC");
            case PasteDuplicateTableContent:
                return Translator.translate("PASTE_DULICATE_TABLE_CONTENT_DESC");
            case PasteDuplicateTableStruct:
                return Translator.translate("PASTE_DULICATE_TABLE_STRUCTURE_DESC");
        }
        return "";
    }

    @Override
    public boolean isDefaultOption() {
        // PasteWithoutTable is the only constant reported as the default.
        return FileNodePasteOption.valueOf(name()).equals(FileNodePasteOption.PasteWithoutTable);
    }
}
