/*
 * Installs file filters on a given JFileChooser according to a format keyword, and makes one of
 * them the current filter. Most labels come from Translator keys; the "libri" filters use fixed
 * labels. The constants give the keywords set recognises and the extensions passed to
 * GeoFileFilter. Each call adds to the filters already on the chooser and removes none, so calling
 * set twice with the same keyword lists those filters twice. A keyword that matches no branch
 * leaves the chooser unchanged.
 */
package ru.telbeza.planner.util;

import javax.swing.JFileChooser;

import ru.telbeza.utils.Translator;

public class FileChooserFilterSetter {

	/**
	 * The chooser passed in at construction; set changes it in place.
	 */
	private JFileChooser fileChooser_;

	public static final String ASPRO_FORMAT = "aspro";
	public static final String EXCEL_FORMAT = "excel";
	public static final String XLS_FORMAT = "xls";
	public static final String XLSX_FORMAT = "xlsx";
	public static final String TAPES_FORMAT = "tapes";
	public static final String CSV_FORMAT = "csv";
	public static final String CST_FORMAT = "cst";
	public static final String LIBRI_FORMAT = "libri";
	public static final String ALL_FORMAT = "all";
	public static final String PROFILES_FORMAT = "profiles";

	public static final String ASPRO_EXT= ".aspro";
	public static final String XLS_EXT = ".xls";
	public static final String XLSX_EXT = ".xlsx";
	public static final String CSV_EXT= ".csv";
	public static final String ALL_EXT = ".all";
	public static final String CST_EXT = ".cst";

	public FileChooserFilterSetter(JFileChooser fileChooser) {
		fileChooser_ = fileChooser;
	}

	/**
	 * Branches compare with equals, so a null keyword throws a NullPointerException.
	 */
	public void set(String type) {
		if (type.equals(ASPRO_FORMAT)) {
			GeoFileFilter filterAspro =
					new GeoFileFilter(Translator.translate("EXTENSION_ASPRO"), ASPRO_EXT);
			fileChooser_.addChoosableFileFilter(filterAspro);
			fileChooser_.setFileFilter(filterAspro);
		}
		else if (type.equals(EXCEL_FORMAT)) {
			// Filters are added in the order csv, xlsx, xls; the last one, .xls, becomes the
			// current filter.
			GeoFileFilter filterExcel =
					new GeoFileFilter(Translator.translate("EXTENSION_CSV"), CSV_EXT);
			fileChooser_.addChoosableFileFilter(filterExcel);
			filterExcel =
					new GeoFileFilter(Translator.translate("EXTENSION_XLSX"), XLSX_EXT);
			fileChooser_.addChoosableFileFilter(filterExcel);
			filterExcel =
					new GeoFileFilter(Translator.translate("EXTENSION_XLS"), XLS_EXT);
			fileChooser_.addChoosableFileFilter(filterExcel);
			fileChooser_.setFileFilter(filterExcel);
		}
		else if (type.equals(ALL_FORMAT)) {
			GeoFileFilter filter = new GeoFileFilter(Translator.translate("EXTENSION_ASPRO"), ASPRO_EXT);
			fileChooser_.addChoosableFileFilter(filter);
			filter = new GeoFileFilter(Translator.translate("EXTENSION_CSV"), CSV_EXT);
			fileChooser_.addChoosableFileFilter(filter);
			filter = new GeoFileFilter(Translator.translate("EXTENSION_XLSX"), XLSX_EXT);
			fileChooser_.addChoosableFileFilter(filter);
			filter = new GeoFileFilter(Translator.translate("EXTENSION_XLS"), XLS_EXT);
			fileChooser_.addChoosableFileFilter(filter);
			// filter now holds the .xls filter, so "all" also opens with .xls selected even though
			// .aspro was added first.
			fileChooser_.setFileFilter(filter);
		}
		else if (type.equals(PROFILES_FORMAT)) {
			GeoFileFilter filterAspro = new GeoFileFilter(Translator.translate("EXTENSION_ASPRO"), ASPRO_EXT);
			fileChooser_.addChoosableFileFilter(filterAspro);
			fileChooser_.setFileFilter(filterAspro);
		}
		else if (type.equals(TAPES_FORMAT)) {
			// Uses the .aspro extension with a separate label for tapes.
			GeoFileFilter filterAspro = new GeoFileFilter(Translator.translate("EXTENSION_ASPRO_TAPES"), ASPRO_EXT);
			fileChooser_.addChoosableFileFilter(filterAspro);
			fileChooser_.setFileFilter(filterAspro);
		}
		else if (type.equals(LIBRI_FORMAT)) {
			// One filter per extension, each with a fixed, untranslated label.
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri AZ", ".laz"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri DI", ".ldi"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri ED", ".led"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri FD", ".lfd"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri GX", ".lgx"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri HZ", ".lhz"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri MU", ".lmu"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri SH", ".lsh"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri VI", ".lvi"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri XY", ".lxy"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri TV", ".ltv"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri TQ", ".ltq"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri EL", ".lel"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri RG", ".lrg"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri ST", ".lst"));
			fileChooser_.addChoosableFileFilter(new GeoFileFilter("Libri UM", ".lum"));
			// The combined filter is added last and made current.
			GeoFileFilter filterLibri = new GeoFileFilter("All Libris", ".*");
			fileChooser_.addChoosableFileFilter(filterLibri);
			fileChooser_.setFileFilter(filterLibri);
		}
		else if (type.equals(CST_FORMAT)) {
			// Single filter for the cst format, made current at once.
			GeoFileFilter filterCst = new GeoFileFilter(Translator.translate("EXTENSION_CST"), CST_EXT);
			fileChooser_.addChoosableFileFilter(filterCst);
			fileChooser_.setFileFilter(filterCst);
		}
	}
}
