package ru.telbeza.toolkit.gui;

/**
 * Builds HTML texts for tool tips, labels and message boxes: a bold title over a detail text.
 * In the "multi lines" forms every line break of the detail becomes an HTML line break.
 */
public final class HTMLToolTipBuilder {

    private HTMLToolTipBuilder() {
    }

    /**
     * @return "<html><b>title</b><br>detail</html>"
     */
    public static String fromTitleAndDetail(String title, String detail) {
        return "<html><b>" + text(title) + "</b><br>" + text(detail) + "</html>";
    }

    /**
     * Same as {@link #fromTitleAndDetail(String, String)}, the detail keeping its line breaks.
     */
    public static String fromTitleAndMultiLinesDetail(String title, String detail) {
        return "<html><b>" + text(title) + "</b><br>" + lines(detail) + "</html>";
    }

    /**
     * @return the detail as HTML, keeping its line breaks
     */
    public static String fromMultiLinesDetail(String detail) {
        return "<html>" + lines(detail) + "</html>";
    }

    private static String text(String s) {
        // A null part gives an empty string. The text is inserted as it is, so '<' or '&' in it is
        // read as markup.
        return (s == null) ? "" : s;
    }

    private static String lines(String s) {
        // '\r\n' is folded first so that no '\r' is left before the <br>.
        return text(s).replace("\r\n", "\n").replace("\n", "<br>");
    }
}
