/*
 * Orders table rows by the text of one column for SortTableView sorting. compare receives two
 * model row numbers, reads their cells through getData and classifies each as numeric only if
 * Double.valueOf parses it and checkDoubleIsNumeric accepts its characters. Two numbers compare by
 * value, two strings lexically, and in ascending order every string comes before every number;
 * descending reverses all three cases.
 */
package ru.telbeza.planner.component.aspro.views;

import java.util.Comparator;

import ru.telbeza.planner.component.common.SortTableView;

public class ColumnComparator implements Comparator {

	int indexCol;
	boolean ascending;

	private final static int DOUBLE = 1;
	private final static int STRING = 2;

	private SortTableView _view;

	public ColumnComparator(int indexCol, boolean ascending, SortTableView view) {
		this.indexCol = indexCol;
		this.ascending = ascending;
		_view = view;
	}

	public int compare(Object one, Object two) {

		if ((one instanceof Integer) && (two instanceof Integer)) {

			int indexRow1 = ((Integer) one).intValue();
			int indexRow2 = ((Integer) two).intValue();

			String ob1_String = (String) _view.getData(indexRow1, this.indexCol);
			String ob2_String = (String) _view.getData(indexRow2, this.indexCol);

			if (ob1_String == null) {
				ob1_String = "";
			}
			if (ob2_String == null) {
				ob2_String = "";
			}

			int type1 = STRING;
			int type2 = STRING;

			Double ob1_Double, ob2_Double;
			try {
				// Text like 1e3 parses as a double but fails the character check, so it sorts as a
				// string; unparseable text stays STRING.
				ob1_Double = Double.valueOf(ob1_String);
				type1 = checkDoubleIsNumeric(ob1_String);
			} catch (Exception e) {
				ob1_Double = null;
			}

			try {
				ob2_Double = Double.valueOf(ob2_String);
				type2 = checkDoubleIsNumeric(ob2_String);
			} catch (Exception e) {
				ob2_Double = null;
			}

			if (type1 == DOUBLE && type2 == DOUBLE) {
				if (ascending) {
					return ob1_Double.compareTo(ob2_Double);
				} else {
					return ob2_Double.compareTo(ob1_Double);
				}
			} else if (type1 == STRING && type2 == STRING) {
				if (ascending) {
					return ob1_String.compareTo(ob2_String);
				} else {
					return ob2_String.compareTo(ob1_String);
				}
			} else if (type1 == DOUBLE && type2 == STRING) {
				if (ascending) {
					return 1;
				} else {
					return -1;
				}
			} else if (type1 == STRING && type2 == DOUBLE) {
				if (ascending) {
					return -1;
				} else {
					return 1;
				}
			}
		}

		// Reached only when an argument is not an Integer row number.
		return -99999;
	}

	/**
	 * Accepts only digits, at most one dot and a sign in first position: -12.5 gives DOUBLE, 1.2.3
	 * fails at the second dot, and +-1 fails at the minus in position 1.
	 */
	public int checkDoubleIsNumeric(String str) {
		int type = DOUBLE;
		if (str != null) {
			int index = 0;
			int cptpoint = 0;
			int cptmoins = 0;
			int cptplus = 0;
			boolean cont = true;
			char[] chstr = str.toCharArray();
			while ((index < str.length()) && cont) {
				if (Character.isDigit(chstr[index])) {
					index++;
				} else if ((chstr[index] == '.') && (cptpoint == 0)) {
					index++;
					cptpoint++;
				} else if ((index == 0) && (chstr[index] == '-') && (cptmoins == 0)) {
					index++;
					cptmoins++;
				} else if ((index == 0) && (chstr[index] == '+') && (cptplus == 0)) {
					index++;
					cptplus++;
				} else {
					cont = false;
					type = STRING;
				}
			}

		}
		return type;
	}

}
