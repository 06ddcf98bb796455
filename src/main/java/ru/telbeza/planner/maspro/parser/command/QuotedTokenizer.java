package ru.telbeza.planner.maspro.parser.command;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *
 * <b>QuotedTokenizer</b> is a utility class to parse Strings and extract tokens
 * from them.<br>
 * It identifies delimiters and allows using quotes ( due to the convenience of
 * strong quotes or weak quotes).
 * Additional special delimiters can be added too
 *
 */
public class QuotedTokenizer {

    /**
     * Whitespace used by resetNormalDelims; each char is a separator that never becomes a token
     * itself.
     */
    private final String INITIAL_NORMAL_DELIMS = " \n\r\t";
    private final String INITIAL_QUOTEDELIMS = "\"";

    /**
     * Every char here is a separator; setGlobalDelims must run after a change so GLOBAL_DELIMS
     * picks it up.
     */
    private String NORMAL_DELIMS = " \n\r\t";
    private String SPECIALDELIMS = null;
    /**
     * Holds one-char strings, so QUOTEDELIMS.contains(token) can test a single returned delimiter
     * token.
     */
    private HashSet QUOTEDELIMS = null;
    private String GLOBAL_DELIMS = null;
    /**
     * Delimiter set for the next nextToken call; equals GLOBAL_DELIMS outside quotes and only the
     * opening quote char inside them.
     */
    private String CURRENT_DELIMS = null;

    private String parsedString = null;

    private StringTokenizer private_tokenizer = null;

    /**
     * lastWasQuote() returns this, the value lastWasQuote had before the token just returned.
     */
    private boolean priorWasQuote = false;
    private boolean lastWasQuote = false;
    /**
     * When true, quotes are dropped but never switch CURRENT_DELIMS, so quoted text is split as
     * usual.
     */
    private boolean dontFlip = false;

    /*
     * Creates a tokenizer with no parse string defined.
     * The default quote delimiter is the double quote char (")
     * No special delimetes are defined
     */
    public QuotedTokenizer() {
        QUOTEDELIMS = new HashSet();
        QUOTEDELIMS.add(INITIAL_QUOTEDELIMS);
        SPECIALDELIMS = "";
        setGlobalDelims();
    }
    
    /**
     * Creates a tokenizer with a string to extract tokens from
     * String in <b>str</b>
     * @param str The string to tokenize 
     */
    public QuotedTokenizer(String str) {
        // Quote and special delims are set before the string, since setParsedString builds the
        // StringTokenizer from GLOBAL_DELIMS.
        this();
        setParsedString(str);
    }
    
    /**
     * Creates a tokenizer with a string to extract tokens from and definition
     * of the tokens' weak or strong quotes 
     * @param str The string to tokenize
     * @param quotedDelims The string containing the quote chars.
     */
    public QuotedTokenizer(String str, String quotedDelims) {
        this(str);
        // Runs after setParsedString, so the StringTokenizer keeps its old delimiter set;
        // nextToken passes CURRENT_DELIMS on every call, which updates it.
        setQuoteDelims(quotedDelims);
    }

    //Handling the delimiters
    public QuotedTokenizer(String str, String quotedDelims,
            String specialDelims) {
        this(str, quotedDelims);

        setSpecialDelims(specialDelims);
    }

    //Handling the delimiters
    public QuotedTokenizer(String str, String quotedDelims,
            String specialDelims, boolean dontFlip_flag) {
        this(str, quotedDelims);

        setSpecialDelims(specialDelims);
        dontFlip = dontFlip_flag;
    }

    public void setNormalDelims(String delims) throws IllegalArgumentException {
        if (delims == null || delims.equals("")) {
            throw new IllegalArgumentException(
                    "Please provide a non-empty set of quote delimiters");
        }

        NORMAL_DELIMS = delims;

        setGlobalDelims();

    }

    public void resetNormalDelims() {
        try {
            setNormalDelims(INITIAL_NORMAL_DELIMS);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the normal delimiters used for parsing
     * @return A string containing the normal delimiters
     * @see #addSpecialDelims(java.lang.String) 
     */
    public String getNormalDelims() {
        return NORMAL_DELIMS;
    }

    /**
     * All chars are checked before any is added, so one clash with a normal delimiter leaves the
     * set unchanged.
     */
    public void addQuoteDelims(String delims) throws IllegalArgumentException {
        StringBuffer stringizer = new StringBuffer();

        HashSet newdelims = new HashSet();
        char c = (char) 0;
        int i;

        for (i = 0; i < delims.length(); i++) {
            c = delims.charAt(i);

            if (NORMAL_DELIMS.indexOf(c) >= 0) {
                throw new IllegalArgumentException(
                        "Quote delimiter already defined as nomal delimiter, whole add canceled");
            }

            // Adds c as a one-char string; deleteCharAt(0) then empties the buffer for the next
            // char.
            newdelims.add(stringizer.append(c).toString());
            stringizer.deleteCharAt(0); //Emptying the buffer
        }

        QUOTEDELIMS.addAll(newdelims);
        setGlobalDelims();
    }

    public void setQuoteDelims(String delims) throws IllegalArgumentException {
        if (delims == null || delims.equals("")) {
            throw new IllegalArgumentException(
                    "Please provide a non-empty set of quote delimiters");
        }
        // Clears first, so an invalid string leaves no quote delimiters at all, not the previous
        // ones.
        QUOTEDELIMS.clear();
        addQuoteDelims(delims);
    }

    public void resetQuoteDelims() {
        try {
            setQuoteDelims(INITIAL_QUOTEDELIMS);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the string containing the currently defined quote delimiters
     * @return The quote delimeters
     * @see #addQuoteDelims(java.lang.String) 
     */
    public String getQuoteDelims() {
        StringBuffer strb = new StringBuffer();

        for (Iterator k = QUOTEDELIMS.iterator(); k.hasNext();) {
            strb.append((String) k.next());
        }

        return strb.toString();
    }

    public void addSpecialDelims(String delims) throws IllegalArgumentException {
        StringBuffer stringizer = new StringBuffer();

        char c = (char) 0;
        int i;

        for (i = 0; i < delims.length(); i++) {
            c = delims.charAt(i);

            // Only normal delimiters are checked; a special char that is also a quote char is
            // accepted.
            if (NORMAL_DELIMS.indexOf(c) >= 0) {
                throw new IllegalArgumentException(
                        "Special delimiter already defined as nomal delimiter, whole add canceled");
            }

            stringizer.append(c);
        }

        // Appends without removing duplicates; "<>" added twice gives "<><>".
        SPECIALDELIMS += stringizer.toString();
        setGlobalDelims();
    }

    public void setSpecialDelims(String delims)
            throws IllegalArgumentException {
        resetSpecialDelims();
        addSpecialDelims(delims);
        setGlobalDelims();
    }

    public void resetSpecialDelims() {
        SPECIALDELIMS = "";
    }

    public String getSpecialDelims() {
        return SPECIALDELIMS;
    }

    void setGlobalDelims() {
        // Quote order follows HashSet iteration, so the string may vary, but membership is what
        // matters.
        GLOBAL_DELIMS = getNormalDelims() + getQuoteDelims()
                + getSpecialDelims();
        // Resetting CURRENT_DELIMS here ends any open quote state.
        CURRENT_DELIMS = GLOBAL_DELIMS;
    }
    
    /**
     * Returns a string containing all the delimiters for the parsing
     * @return A string containing the global delimiters, that is : <li>the normal delimiters
     * <li>the special delimiters <li>the quote delimiters
     */
    public String getGlobalDelims() {
        return GLOBAL_DELIMS;
    }

    /**
     * Sets the string to be tokenized.
     * Any previously set string is lost
     * @param str The string to tokenize
     */
    public void setParsedString(String str) {
        parsedString = str;
        // returnDelims=true: delimiters come back as one-char tokens so quotes and specials can be
        // seen.
        private_tokenizer = new StringTokenizer(parsedString, GLOBAL_DELIMS,
                true);

    }

    /**
     * A second occurrence of the same quote restores the global set; any other delim becomes the
     * only one.
     */
    public void flipDelims(String delim) {
        if (CURRENT_DELIMS.equals(delim)) {
            CURRENT_DELIMS = GLOBAL_DELIMS;
        } else {
            CURRENT_DELIMS = delim;
        }
    }

    /**
     * Returns null once input is exhausted; an unclosed quote simply yields the rest of the string
     * as one token.
     */
    public String nextToken() throws IllegalArgumentException {
        if (parsedString == null) {
            throw new IllegalArgumentException("No String to tokenize found !");
        }

        String result = null;
        String cur;

        while (private_tokenizer.hasMoreTokens()) {
            cur = private_tokenizer.nextToken(CURRENT_DELIMS);

            // Quote found: outside quotes any quote char, inside quotes only the matching one.
            // E.g. "a b" gives the single token a b.
            if ((CURRENT_DELIMS.equals(GLOBAL_DELIMS) && QUOTEDELIMS
                    .contains(cur)) || CURRENT_DELIMS.equals(cur)) {
                // Magic happens here : a quote delimiters has been
                // found, which means a fast-forwarding to the next one
                // Instead of skipping it, we use it as a way to transform
                // the tokenizer
                // : we will now use the current found delimiter as the
                // only one to tokenize

                // This should get us back to the state where we used the
                // global delimiters if we encounter a quote at the
                // beginning of the next token
                if (!dontFlip) {
                    flipDelims(cur);
                }

                priorWasQuote = lastWasQuote;
                lastWasQuote = true;
                continue;
            }
            // Whitespace is skipped only outside quotes; special delimiters fall through and come
            // back as tokens.
            if ((CURRENT_DELIMS.equals(GLOBAL_DELIMS))
                    && (NORMAL_DELIMS.indexOf(cur) >= 0 && cur.length() == 1)) {
                continue;
            }

            // Shifts state so the token returned has its quote flag in priorWasQuote.
            priorWasQuote = lastWasQuote;
            lastWasQuote = false;
            result = cur;
            break;
        }

        return result;
    }
    
    /**
     * Tells if a the last token parsed was quoted.
     * This is useful if we are trying to differientiate the token "foo" from the token 'foo'
     * but when you only want to extract the string part (foo).
     * @return True if the last token was quoted
     */
    public boolean lastWasQuote() {
        return priorWasQuote;
    }

    public static void main(String args[]) {
        String initial = "Je vais \"ch'ez l'e\" den'ti'ste et <non> 'au' '\"dentiste\"' \"<>\"";
        System.out.println(initial);

        QuotedTokenizer tk = new QuotedTokenizer(initial);
        try {
            tk.addQuoteDelims("'");
            tk.addSpecialDelims("<>=#");
            String cur = "";
            System.out.flush();

            while ((cur = tk.nextToken()) != null) {
                System.out.println("[" + cur + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
