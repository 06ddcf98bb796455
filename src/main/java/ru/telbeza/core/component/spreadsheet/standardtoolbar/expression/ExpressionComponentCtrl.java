/*
 * Controller of the expression panel: three buttons open popup menus whose items edit the formula
 * text field, and a fourth sends a preview request. The history list is filled only through
 * addExpressionToHistory and is read by the history menu, most recent first.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.utils.Translator;

/**
 * Контроллер панели выражения: вставка колонок, переменной L и функций в формулу, история
 * выражений и запрос предварительного просмотра.
 */
public class ExpressionComponentCtrl extends GUIController {

    /**
     * Функции java.lang.Math, доступные в выражении (импорт static java.lang.Math.*)
     */
    private static final String[] FUNCTIONS = { "abs()", "sqrt()", "pow(,)", "exp()", "log()", "log10()", "sin()",
            "cos()", "tan()", "asin()", "acos()", "atan()", "atan2(,)", "min(,)", "max(,)", "floor()", "ceil()",
            "rint()", "round()", "toDegrees()", "toRadians()", "PI", "E" };

    /**
     * Максимальный размер истории
     */
    private static final int HISTORY_SIZE = 20;

    /**
     * История выражений, последнее первым
     */
    private List<String> history_ = new ArrayList<String>();

    /**
     * The handlers are bound by name as strings, so the do methods must keep these names.
     */
    @Override
    protected void initActions() {
        ExpressionPanel gui = (ExpressionPanel) getGUI();
        addTargetAction(this, "doShowColumns", gui.getColumnsButton());
        addTargetAction(this, "doShowFunctions", gui.getHelpFunction());
        addTargetAction(this, "doShowHistory", gui.getHistoryButton());
        addTargetAction(this, "doPreview", gui.getPreviewComputeButton());
    }

    /**
     * Меню колонок таблицы (C1, C2 ...) и переменной L (номер строки)
     */
    public void doShowColumns(ActionEvent e) {
        // With no table model the count is 0, and the menu then offers only L.
        SpreadSheetTableModel tableModel = ((ExpressionComponent) getView()).getTableModel();
        JPopupMenu menu = new JPopupMenu();
        int count = tableModel == null ? 0 : tableModel.getColumnCount();
        for (int i = 0; i < count; i++) {
            // Column references start at 1, so model column 0 becomes "C1".
            String ref = "C" + (i + 1);
            menu.add(createInsertItem(ref + " : " + tableModel.getColumnName(i), ref));
        }
        menu.addSeparator();
        menu.add(createInsertItem("L : " + Translator.translate("LINE"), "L"));
        // The cast holds because these handlers are bound only to buttons.
        showMenu(menu, (JButton) e.getSource());
    }

    /**
     * Меню математических функций
     */
    public void doShowFunctions(ActionEvent e) {
        JPopupMenu menu = new JPopupMenu();
        for (String f : FUNCTIONS) {
            menu.add(createInsertItem(f, f));
        }
        showMenu(menu, (JButton) e.getSource());
    }

    /**
     * Меню истории: выбранное выражение заменяет текст формулы
     */
    public void doShowHistory(ActionEvent e) {
        final JTextField text = ((ExpressionPanel) getGUI()).getTextField();
        JPopupMenu menu = new JPopupMenu();
        // Each item captures its own expression, so choosing it replaces the whole formula with
        // that entry.
        for (final String expression : history_) {
            JMenuItem item = new JMenuItem(expression);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    text.setText(expression);
                }
            });
            menu.add(item);
        }
        // An empty history shows no menu at all.
        if (!history_.isEmpty()) {
            showMenu(menu, (JButton) e.getSource());
        }
    }

    /**
     * Запрос предварительного просмотра результата для выбранной строки
     */
    public void doPreview(ActionEvent e) {
        // The request carries no payload.
        send(ExpressionComponent.SIGNAL_PREVIEWREQUEST, null);
    }

    /**
     * Добавляет выражение в начало истории (без повторов)
     *
     * @param expression выражение
     */
    void addExpressionToHistory(String expression) {
        // Null or blank expressions are never stored.
        if (expression == null || expression.trim().length() == 0) {
            return;
        }
        // Removing an equal entry first moves a repeated expression to the front; for example, [a,
        // b] plus b gives [b, a].
        history_.remove(expression);
        history_.add(0, expression);
        // After one add the size is at most HISTORY_SIZE + 1, so removing index 20, the oldest
        // entry, keeps 20.
        if (history_.size() > HISTORY_SIZE) {
            history_.remove(HISTORY_SIZE);
        }
    }

    /**
     * @return пункт меню, вставляющий текст в формулу в позиции курсора
     */
    private JMenuItem createInsertItem(String label, final String insert) {
        final JTextField text = ((ExpressionPanel) getGUI()).getTextField();
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Inserts at the caret or replaces the selected text, so "pow(,)" goes in exactly
                // as listed.
                text.replaceSelection(insert);
                // Focus returns to the field so typing can go on after the menu closes.
                text.requestFocusInWindow();
            }
        });
        return item;
    }

    private void showMenu(JPopupMenu menu, JButton button) {
        // The menu opens just below the button, aligned with its left edge.
        menu.show(button, 0, button.getHeight());
    }
}
