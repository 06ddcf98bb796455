/*
 * Turns the text lines of a logger info listing into SubmitParam records, one for each group line,
 * paired with the method line that most recently came before it. Parsing walks the lines in order,
 * keeping the current method name and info as state; blank lines and lines matching neither
 * pattern are skipped.
 */
package ru.telbeza.core.business.io.jobmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LReqInfoParser {

  /**
   * A method line such as "Method run (fast):" gives name "run" and info "fast"; the final colon
   * and missing leading whitespace keep it apart from group lines.
   */
  private static final Pattern METHOD_PATTERN = Pattern.compile("Method\\s+(.+?)\\s+\\((.*)\\):");
  private static final Pattern GROUP_PATTERN = Pattern.compile("\\s+(.+?)\\s+\\((.*)\\)");

  private static final Logger LOGGER = Logger.getLogger(LReqInfoParser.class);

  public List<SubmitParam> parse(List<String> input) throws IOException {
    List<SubmitParam> list = new ArrayList<>();

    String currentMethod = null;
    String currentMethodInfo = null;
    String currentGroup = null;
    String currentGroupInfo = null;

    for (String line : input) {
      if (line.length() == 0) {
        // empty line
        continue;
      }

      Matcher methodMatcher = METHOD_PATTERN.matcher(line);
      if (methodMatcher.matches()) {
        currentMethod = methodMatcher.group(1);
        currentMethodInfo = methodMatcher.group(2);
        continue;
      }

      Matcher groupMatcher = GROUP_PATTERN.matcher(line);
      if (groupMatcher.matches()) {
        // validate that method was found before
        if (currentMethod == null) {
          String msg = "Invalid logger sub definitions: reached group definition before any method definition was met.";
          LOGGER.error(msg);
          throw new IOException(msg);
        }
        currentGroup = groupMatcher.group(1);
        currentGroupInfo = groupMatcher.group(2);
        // The method state is never reset, so every later group reuses it.
        SubmitParam sp = new SubmitParam(currentMethod, currentMethodInfo, currentGroup, currentGroupInfo);
        list.add(sp);
        continue;
      }

    }

    return list;
  }

}
