/*
 * Holds a match type and a raw string, and compiles them into one Pattern on each rebuild,
 * notifying observers after every rebuild. setString and setTypeOption rebuild immediately.
 * setStringPrivate and setTypeOptionPrivate only store, so a rebuild call must follow them. A
 * failed compile leaves the pattern null and keeps the PatternSyntaxException, so isPatternValid
 * is false and matches rejects all text. The last option passed to setTypeOption is kept in a
 * static shared by all instances and becomes the starting option of every model created
 * afterwards.
 */
package ru.telbeza.core.foundation.component.stringmatcher;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.telbeza.core.foundation.common.UserFriendlyName;

/**
 * <pre>
 * Model of a text match (filter) configuration. See " <b>typeOption</b> " first. Note that the content of all of
 * the pattern types are compiled and stored into a single field, returned by getPattern().
 * Compilation rules: <UL>
 * <LI>Substring types are quoted, Case Insensitive Substring also lower-cases the string and the input;
 * <LI>Simple patterns can contain "*" and "?" wildcards;
 * <LI>an empty string gives ANYTHING, which matches everything.</UL>
 * </pre>
 */
public class StringMatcherModel 
                               extends Observable {

    /**
     * Taken from the shared preference at construction, so a new model starts with the option most
     * recently chosen on any model.
     */
    private TypeOption typeOption_ = PREFERRED_TYPE_OPTION.get(); 
    private String string_;
    /**
     * matches compares against ANYTHING by identity to skip the regex run. The no-arg constructor
     * leaves string_ null and never rebuilds, so this default stays.
     */
    private Pattern pattern_ = ANYTHING;
    private PatternSyntaxException syntaxError_;

    private static java.util.regex.Pattern ANYTHING = java.util.regex.Pattern.compile(".*");
    /**
     * Shared by all instances; AtomicReference makes updates visible to other threads.
     */
    private static AtomicReference<TypeOption> PREFERRED_TYPE_OPTION = new AtomicReference<TypeOption>(TypeOption.CASE_SENSITIVE_PATTERN);

    public StringMatcherModel() {
    }

    public StringMatcherModel(TypeOption typeOption, String string) {
        this.typeOption_ = typeOption;
        this.string_ = string;
        rebuild();
    }

    public String getString() {
        return string_;
    }

    public void setString(String string) {
        this.string_ = string;
        rebuild();
    }

    public TypeOption getTypeOption() {
        return typeOption_;
    }

    public void setTypeOption(TypeOption typeOption) {
        this.typeOption_ = typeOption;
        rebuild();
        // The preference is recorded only after the rebuild, whether or not it compiled.
        PREFERRED_TYPE_OPTION.set(typeOption);
    }

    void setStringPrivate(String string) {
        this.string_ = string;
    }

    //no model notifications
    public void setTypeOptionPrivate(TypeOption typeOption) {
        this.typeOption_ = typeOption;
    }
    
    @Override
    public String toString() {
        return string_;
    }

    public boolean matches(String text) {
        // A null pattern means the last rebuild failed to compile, and no text matches then.
        if (pattern_ == null)
            return false;
        else if (pattern_ == ANYTHING)
            return true;
        else {
            // The pattern for this option was built from lower-cased text, so the input is lowered
            // too. For example, "Foo" compiles to ".*\Qfoo\E.*", which matches "xFOOy" once that
            // is lowered to "xfooy".
            if (typeOption_.equals(TypeOption.CASE_INSENSITIVE_SUBSTRING))
                text = text.toLowerCase();
            // matches() must cover the whole text, which is why the substring options wrap the
            // quoted string in ".*".
            return pattern_.matcher(text).matches();
        }
    }
    
    public Pattern getPattern() {
        return pattern_;
    }

    //syntax checks
    public boolean isPatternValid() {
        return pattern_ != null;
    }
    
    public PatternSyntaxException getSyntaxError() {
        return syntaxError_;
    }
    
    void rebuild() {
        rebuild(null);
    }
    
    //lightweight != null check
    public boolean isEmpty() {
        // Only the raw string is checked: "  " is not empty here, yet rebuild turns it into
        // ANYTHING.
        return string_ == null || string_.length() == 0;
    }

    void rebuild(Object arg) {
        String source = string_;
        // A null or blank string gives ANYTHING without compiling anything.
        if (source == null || source.trim().length() == 0 )
            pattern_ = ANYTHING;
        else {
            try {
                if (TypeOption.CASE_INSENSITIVE_SUBSTRING.equals(typeOption_)) {
                    source = source.toLowerCase();
                    source = ".*" + Pattern.quote(source) + ".*";
                    pattern_ = Pattern.compile(source);
                } else if (TypeOption.CASE_SENSITIVE_SUBSTRING.equals(typeOption_)) {
                    source = ".*" + Pattern.quote(source) + ".*";
                    pattern_ = Pattern.compile(source);
                } else if (TypeOption.SIMPLE_PATTERN.equals(typeOption_)) {
                    pattern_ = buildSimplePattern(source, false);
                } else if (TypeOption.CASE_SENSITIVE_PATTERN.equals(typeOption_)) {
                    pattern_ = buildSimplePattern(source, true);
                } else if (TypeOption.COMPLEX_PATTERN.equals(typeOption_)) {
                    pattern_ = java.util.regex.Pattern.compile(source); //can throw
                }
                else 
                    throw new RuntimeException("Unknown pattern type: '"+typeOption_);
                syntaxError_ = null;
            } catch (PatternSyntaxException ex) {
                // The exception is kept for the editor's syntax popup, and observers are still
                // notified below.
                pattern_ = null;
                syntaxError_ = ex;
            }            
        }
        // Without setChanged, notifyObservers would do nothing. Observers are notified on every
        // rebuild, even if the pattern is the same.
        setChanged();
        notifyObservers(arg);
    }
    
    /**
     * value is the short label that the editor shows; help is the key that the editor passes to
     * Translator. Both are read by reflection on these constant fields.
     */
    public static enum TypeOption {
        @UserFriendlyName(value="abc", help="CASE_INSENSITIVE_MATCH")
                CASE_INSENSITIVE_SUBSTRING, // = Simple case insens
        @UserFriendlyName(value="AbC", help="CASE_SENSITIVE_MATCH")
                CASE_SENSITIVE_SUBSTRING,   // = Simple case sens
        @UserFriendlyName(value="ab*", help="CASE_INSENSITIVE_PATTERN")
                SIMPLE_PATTERN,             // case insensit
        @UserFriendlyName(value="aB*", help="CASE_SENSITIVE_PATTERN")
                CASE_SENSITIVE_PATTERN,
        @UserFriendlyName(value="a.*", help="REG_EXP")
                COMPLEX_PATTERN,
    };
    
    public static Pattern buildSimplePattern(String pattern, boolean caseSens) {
        // Dots are escaped first so that the "." added by the wildcard replacements stays a
        // wildcard: "a.b*" becomes "a\.b*" and then "a\.b.*". "?" becomes ".?", which is zero or
        // one character. Other regex metacharacters pass through, so "(" throws
        // PatternSyntaxException, which rebuild catches. The result is not wrapped, so "ab*"
        // matches "abc" but not "xabc".
        pattern = pattern.replaceAll("\\.", "\\\\.");
        pattern = pattern.replaceAll("\\*", ".*");
        pattern = pattern.replaceAll("\\?", ".?");
        // UNICODE_CASE makes the case-insensitive match fold non-ASCII letters too.
        int flags = caseSens ? 0 : Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE;
        return java.util.regex.Pattern.compile(pattern, flags); //can throw
    }
}
