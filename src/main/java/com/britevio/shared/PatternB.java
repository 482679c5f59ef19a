package com.britevio.shared;

import com.britevio.shared.exceptions.ConfigException;
import com.britevio.shared.exceptions.PolicyException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief Pattern class, here original pattern is converted to Java pattern in
 * constructor. Variables are parsed out, in order to expose them and match with
 * values.
 * 
 */
public class PatternB {

  /**
   * Name given to the enclosing group of a nested pattern that has no variable name of its own,
   * keeping group numbers aligned.
   */
  private static final String DUMMY1_VARIABLE = "dummy1";

  /**
   * @brief variable prefix
   */
  public static final String VAR = "var";

  /**
   * @brief original pattern
   */
  private String m_pattern_str;
  /**
   * @brief Java pattern in the class
   */
  private Pattern m_pattern;
  /**
   * @brief Java pattern in the class, if Multilevel
   */
  private Pattern m_patternNOT;

  /**
   * @brief variables from original pattern
   */
  private ArrayList<String> m_variables = new ArrayList<>(1);

  private List<String> m_values = null;
  private Map<String, String> m_map = null;
  private String m_TOP_VARIABLE = null;
  private boolean m_OMU = true;

  /**
   * @brief pattern character where splitting of input pattern happens (char)
   *        ('♣' **pattern** char)
   */
  public static final char PATTERN_SPLIT_CHAR = (char) 9827; // 0x2663
  public static Pattern NUMOP1 = Pattern
      .compile(".*(<(<\\d*#\\.*\\S*>)\\s+(-\\w\\w)\\s+(-*[\\d\\,\\.]+)\\s*>).*");
  public static Pattern NUMOP2 = Pattern
      .compile(".*(<(-*[\\d\\,\\.]+)\\s+(-\\w\\w)\\s+\\[?([^\\]]*)\\]?\\s+(-\\w\\w)\\s+(-*[\\d\\,\\.]+)>).*");

  // WARNING!!!!! DO NOT CHANGE!!!!!
  // ****ANY REPLACEMENT STRING WILL NOT MATCH ANYTHING WHEN ARBITRARY CCNTENT
  // EXISTS.***
  private static final String ALL_1_STR = "(?:.*?)";
  private static final Pattern ALL_1 = Pattern.compile(ALL_1_STR, Pattern.DOTALL);

  private static final String ALL_2_STR = "(.*?)";
  private static final Pattern ALL_2 = Pattern.compile(ALL_2_STR, Pattern.DOTALL);

  private boolean isMatchAll = false;

  /**
   * @brief Constructor to create PatternB variable from OV pattern definition.
   * 
   * @param ovpattern original pattern
   * @exception ConfigException
   */
  public PatternB(String ovpattern) {
    String BEGIN = "";
    String END = "";

    ovpattern = ovpattern.trim();
    m_pattern_str = ovpattern;

    // The prefix is case-insensitive. The rest is compiled as is with DOTALL: no variable names,
    // no negation, and groups are reported as var1, var2 and so on.
    if (ovpattern.toLowerCase().startsWith("java=")) {
      try {
        // must have java prefix
        String javaPattern = ovpattern.substring("java=".length());

        checkIfMatchesAll(javaPattern);

        m_pattern = Pattern.compile(javaPattern, Pattern.DOTALL);

        // disable OMU mode
        m_OMU = false;
        return;
      } catch (RuntimeException e) {
        throw new ConfigException("invalid JAVA pattern", e);
      }
    }

    // Anchors are removed before splitting so they are not quoted as literal text. They are added
    // back as the first and last elements.
    if (ovpattern.startsWith("^")) {
      ovpattern = ovpattern.substring(1);
      BEGIN = "^";
    }

    if (ovpattern.endsWith("$")) {
      ovpattern = ovpattern.substring(0, ovpattern.length() - 1);
      END = "$";
    }

    ovpattern = replaceMatchNUMOP1(ovpattern);
    ovpattern = replaceMatchNUMOP2(ovpattern);

    List<Object> al = split2OvPattern(ovpattern);

    // handle variables
    List<Object> alNot = reformat(al);

    // add boundary matchers starting from somewhere inside string
    al.add(0, BEGIN);
    if (alNot != null)
      alNot.add(0, BEGIN);

    al.add(END); // add "" if missing
    if (alNot != null)
      alNot.add(END); // add "" if missing

    StringBuilder resultPattern = new StringBuilder();
    for (int i = 0; i < al.size(); i++) {
      Object o = al.get(i);
      // The wrapper group is the one bound to the sub-pattern's TOP_VARIABLE or dummy1; without
      // either (see reformat) it does not capture.
      if (o instanceof PatternB) {
        PatternB psub = (PatternB) o;
        resultPattern.append(psub.hasOvVariables() || psub.m_TOP_VARIABLE != null ? "(" : "(?:")
            .append(psub.getJavaPattern()).append(")");
      } else {
        String sp = (String) al.get(i);
        sp = lastFixes(sp);
        resultPattern.append(sp);
      }
    }

    StringBuilder resultPatternNot = new StringBuilder();
    for (int i = 0; alNot != null && i < alNot.size(); i++) {
      Object o = alNot.get(i);
      if (o instanceof PatternB) {
        PatternB psub = (PatternB) o;
        String subNot = psub.getJavaNotPattern();
        resultPatternNot.append("(").append(subNot.length() > 0 ? subNot : psub.getJavaPattern()).append(")");
      } else {
        String sp = (String) alNot.get(i);
        sp = lastFixes(sp);
        resultPatternNot.append(sp);
      }
    }

    try {
      // Empty quoted sections, such as those from quoting empty text, are removed so the suffix
      // and match-all comparisons see only real content.
      String rPattern = resultPattern.toString().replace("\\Q\\E", "");
      // With matches(), a lazy capture followed by a trailing lazy wildcard captures nothing.
      // "(.*?)(?:.*?)" on "abc" gives group 1 = "", while "(.*?)" gives "abc". The trailing
      // wildcard is dropped for that reason.
      if (rPattern.endsWith(ALL_2_STR + ALL_1_STR)
          || rPattern.endsWith("(?:" + ALL_2_STR + ")" + ALL_1_STR)) {
        rPattern = rPattern.substring(0, rPattern.length() - ALL_1_STR.length());
      }

      if (alNot != null) {
        String rPatternNot = resultPatternNot.toString().replace("\\Q\\E", "");
        // A NOT pattern is compiled only when negation actually changed the pattern.
        if (!rPattern.equals(rPatternNot)) {
          if (rPatternNot.endsWith(ALL_2_STR + ALL_1_STR)
              || rPatternNot.endsWith("(?:" + ALL_2_STR + ")" + ALL_1_STR)) {
            rPatternNot = rPatternNot.substring(0, rPatternNot.length() - ALL_1_STR.length());
          }
          m_patternNOT = Pattern.compile(rPatternNot, Pattern.DOTALL);
        }
      }

      // Pure wildcards reuse the shared precompiled patterns.
      if (ALL_1_STR.equals(rPattern)) {
        m_pattern = ALL_1;
      } else if (ALL_2_STR.equals(rPattern)) {
        m_pattern = ALL_2;
      } else {
        m_pattern = Pattern.compile(rPattern, Pattern.DOTALL);
      }

      checkIfMatchesAll(rPattern);
    } catch (RuntimeException e) {
      throw new ConfigException("invalid pattern", e);
    }
  }

  private void checkIfMatchesAll(String rPattern) {
    if (rPattern.equals(".*") || rPattern.equals(ALL_1_STR) || rPattern.equals("(?:" + ".*)") || rPattern.equals("("
        + ".*)") || rPattern.equals(ALL_2_STR)) {
      isMatchAll = true;
      // Interned so that equal match-all pattern strings share one instance.
      m_pattern_str = m_pattern_str.intern();
    }
  }

  /**
   * @brief Returns true if this pattern matches anything.
   * @return true if this pattern matches anything
   */
  public boolean isMatchAll() {
    return isMatchAll;
  }

  private String lastFixes(String sp) {
    // Greedy wildcards are made lazy so that, with matches(), later groups still receive their
    // share.
    if (("(?:" + ".*)").equals(sp)) {
      sp = ALL_1_STR;
    } else if (("(" + ".*)").equals(sp)) {
      sp = ALL_2_STR;
    } else if (sp.startsWith("\\Q" + "|\\E)")) {
      // If it is not in brackets, it means that it is last and thus | should
      // not be quoited
      sp = sp.replace("\\Q" + "|\\E)", "|)");
    }
    return sp;
  }

  /**
   * @param variableName
   * @return null if not exists
   */
  @Deprecated
  public String getValue(String variableName) {
    Map<String, String> m = getVariableMap();
    return m.get(variableName);
  }

  /**
   * @return Java pattern created, it can be used to extract variables from
   *         string
   */
  public Pattern getPattern() {
    return m_pattern;
  }

  /**
   * @return Java pattern converted from original OV pattern
   */
  public String getJavaPattern() {
    return m_pattern.pattern();
  }

  public String getJavaNotPattern() {
    if (m_patternNOT == null)
      return "";
    return m_patternNOT.pattern();
  }

  /**
   * @return original OV pattern
   */
  public String getOvPattern() {
    return m_pattern_str;
  }

  private boolean hasOvVariables() {
    if (m_variables.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * @return Variables from OV pattern.
   */
  public ArrayList<String> getOvVariables() {
    return m_variables;
  }

  /**
   * Returns a sorted map where relation between a new placeholder VAR.number and
   * values are stored.
   */
  @Deprecated
  public Map<String, String> getVariableMap() {
    if (m_map == null) {
      // A capacity of size+1 with load factor 0.99 holds all variables without rehashing.
      m_map = new LinkedHashMap<String, String>(m_variables.size() + 1, 0.99f);
      fillMap(m_map, m_values);
    }
    return m_map;
  }

  private void fillMap(Map<String, String> m_map, List<String> m_values) {
    // "java=" patterns have no variable names, so groups are named var1, var2 and so on.
    if (m_pattern_str.toLowerCase().startsWith("java=")) {
      for (int i = 0; i < m_values.size(); i++) {
        m_map.put(VAR + (i + 1), m_values.get(i));
      }
    } else {
      for (int i = 0; i < m_variables.size(); i++) {
        String value = null;
        try {
          // When there are fewer values than variables, the remaining names map to null.
          value = m_values.get(i);
        } catch (Throwable e) {
        }
        m_map.put(m_variables.get(i), value);
      }
    }
  }

  /**
   * This method checks if pattern matches the input string.
   * 
   * @param input
   *            input string
   * @return true, if pattern matches input string
   */
  @Deprecated
  public boolean matches(String input) {
    return matchesR(input).m_match;
  }

  /**
   * This method checks if pattern matches the input string.
   * 
   * @param inputStr
   *            input string
   * @return match result with the extracted variables
   */
  public PatternMatchResult matchesR(String inputStr) {
    InterruptibleCharSequence input = new InterruptibleCharSequence(inputStr);

    PatternMatchResult result = new PatternMatchResult(false, null);

    List<String> values = new ArrayList<String>(1);
    Matcher mm = m_pattern.matcher(input);

    // OMU - for single group it profides better performoncy on big blocks.
    if (m_OMU) {
      result.m_match = mm.matches();
      // check the NOT case here
      if (result.m_match && m_patternNOT != null) {
        // The NOT pattern is searched anywhere in the input, and finding the negated content
        // rejects the match. This runs only in OV mode and only after the main pattern matched.
        result.m_match = !m_patternNOT.matcher(input).find();
      }
    } else {
      result.m_match = mm.matches();
    }

    if (result.m_match) {
      result.m_vars = new LinkedHashMap<>();
      if (hasOvVariables()) {
        // Group i belongs to m_variables[i-1]. reformat must therefore add variable names in the
        // same order that their capturing groups appear in the Java pattern.
        for (int i = 1; i <= mm.groupCount(); i++) {
          int varNum = i - 1;

          String value = mm.group(i);
          values.add(varNum, value);

          try {
            String variable = m_variables.get(varNum);

            // This code block evaluates the numop if it exists
            if (variable.indexOf("$$") != -1) {
              double val = Double.parseDouble(value.replace(',', '.'));

              // regroup and evaluate
              String calc = variable.replace("$$", String.valueOf(val));
              String[] arr = calc.split("\\s+");
              // Tokens are taken as operand, operator, operand, stepping by two so chained
              // comparisons share their middle operand. An unknown operator is passed over without
              // effect.
              for (int j = 0; j + 2 < arr.length; j += 2) {
                double dbl1 = Double.parseDouble(arr[j].replace(',', '.'));
                String oper = arr[j + 1];
                double dbl2 = Double.parseDouble(arr[j + 2].replace(',', '.'));
                if (oper.equalsIgnoreCase("-le")) {
                  if (!(dbl1 <= dbl2)) {
                    result.m_match = false;
                    // Returns the shared FALSE result, and m_values is not updated.
                    return PatternMatchResult.FALSE;
                  }
                } else if (oper.equalsIgnoreCase("-lt")) {
                  if (!(dbl1 < dbl2)) {
                    result.m_match = false;
                    return PatternMatchResult.FALSE;
                  }
                } else if (oper.equalsIgnoreCase("-ge")) {
                  if (!(dbl1 >= dbl2)) {
                    result.m_match = false;
                    return PatternMatchResult.FALSE;
                  }
                } else if (oper.equalsIgnoreCase("-gt")) {
                  if (!(dbl1 > dbl2)) {
                    result.m_match = false;
                    return PatternMatchResult.FALSE;
                  }
                } else if (oper.equalsIgnoreCase("-eq")) {
                  if (Double.compare(dbl1, dbl2) != 0) {
                    result.m_match = false;
                    return PatternMatchResult.FALSE;
                  }
                } else if (oper.equalsIgnoreCase("-ne")) {
                  if (Double.compare(dbl1, dbl2) == 0) {
                    result.m_match = false;
                    return PatternMatchResult.FALSE;
                  }
                }
              }
            }
          } catch (NumberFormatException e) {
            return PatternMatchResult.FALSE;
          } catch (Throwable e) {
          }
        }
        fillMap(result.m_vars, values);
      } else {
        // Only "java=" patterns get named entries here. For an OV pattern without variables,
        // fillMap iterates the empty m_variables and adds nothing.
        if (mm.groupCount() > 0) {
          for (int i = 1; i <= mm.groupCount(); i++) {
            values.add(i - 1, mm.group(i));
          }
          fillMap(result.m_vars, values);
        }
      }
    }

    // The lazily built map is invalidated so that getVariableMap rebuilds it from this call's
    // values. The deprecated getters reflect only the last call on this object.
    m_map = null;
    m_values = values;
    return result;
  }

  private static Pattern JAVA_INJECTED = Pattern.compile("\\Q<^\\E(.*)\\^\\.?(.*)>");
  public static Pattern JAVA_CAPTURING_GROUP = Pattern.compile(".*(.?)(?<!\\\\)\\([^?]*(.?)(?<!\\\\)\\).*");
  public static Pattern JAVA_FLAGS = Pattern.compile("\\(\\?-?[idmsux]\\)");

  /**
   * Check for traling dot after ]'s
   * 
   * @param al
   * @return
   */
  public List<Object> reformat(List<Object> al) {
    // The NOT list starts as a copy and differs only at "<!...>" sections. al gets a wildcard
    // there, and alNOT gets the negated content.
    List<Object> alNOT = new ArrayList<>(al);

    m_variables = new ArrayList<>();
    m_values = new ArrayList<>();
    boolean notHere = false;
    for (int i = 0; i < al.size(); i++) {
      Object obj = al.get(i);
      if (obj instanceof PatternB) {
        PatternB psub = (PatternB) obj;

        if (psub.getJavaNotPattern().length() > 0)
          notHere = true;

        // A nested pattern contributes its enclosing group name (TOP_VARIABLE or dummy1) first,
        // then its own variables. This matches the "(" wrapper added in the constructor.
        if (psub.hasOvVariables() || psub.m_TOP_VARIABLE != null) {
          // store old variable
          if (psub.m_TOP_VARIABLE == null) {
            // when not enclosed set the dummy1
            m_variables.add(DUMMY1_VARIABLE.intern());
          } else {
            // enclose with dummy
            m_variables.add(psub.m_TOP_VARIABLE.intern());
          }

          // TODO: think about not-malloccing + copying the ArrayList
          m_variables.addAll(psub.m_variables);
        }
      } else {
        String go = (String) obj;

        if (go.startsWith("<")) {
          /**
           * java pattern or variable
           */

          Matcher m = JAVA_INJECTED.matcher(go);
          if (m.matches()) {
            String javaP = m.group(1);
            // check if it is only flags
            Matcher flags = JAVA_FLAGS.matcher(javaP);
            // A flag-only injection such as "(?i)" is emitted bare, so it applies to everything
            // that follows it.
            if (flags.matches()) {
              // put the flags as without the <>
              go = javaP;
            } else {

              // check if patterns have no havings like "(.)"
              Matcher grps = JAVA_CAPTURING_GROUP.matcher(javaP);

              // Capturing groups inside injected Java would shift group numbers away from
              // m_variables.
              if (grps.matches()) {
                throw new ConfigException("injected java pattern contains capturing group.");
              }

              // to check if it compiles
              Pattern.compile(javaP);

              // check if var is present added in
              // ^regexpattern.varName^ pattern
              String varName = m.group(2);
              // "<^regex^.name>" becomes a capturing group bound to "name". Without a name it
              // becomes a non-capturing group.
              if (varName != null && varName.length() > 0) {
                // rename with dummy to capture group
                // go=<^varNameJavaP^.ovVar>
                go = '(' + javaP + ')';
                // store old variable
                m_variables.add(varName.intern());
              } else {
                // nothing, check javasemantics
                go = "(?:" + javaP + ')';
              }
            }
            // replace pattern to original
            al.set(i, go);
            alNOT.set(i, go);
          } else {
            // not injected java pattern, but OV pattern

            boolean isVar = false;
            String varName = null;

            int lastDot = go.lastIndexOf('.');
            // A dot separates the variable name only when it is not escaped and not directly
            // before ']'. For example, "<*.host>" gives variable "host" and the content "(*)".
            // replaceOVO turns that into "(.*)", and lastFixes turns it into "(.*?)".
            if (lastDot != -1 && go.charAt(lastDot - 1) != '\\'
                && go.charAt(lastDot + 1) != ']') {
              varName = go.substring(lastDot + 1, go.length() - 1);
              // store old variable
              m_variables.add(varName.intern());

              // remove leading '<' char and variable
              String content = go.substring(1, lastDot);

              // must first replace []
              content = content.replace("[", "(?:");
              content = content.replace("]", ")");

              // lets replace with dummy '(' + content + ')'
              go = "(" + content + ")";
              // replace pattern to original
              al.set(i, go);
              alNOT.set(i, go);
              isVar = true;
            }

            // check for not
            if (go.length() > 1 && go.charAt(1) == '!') {
              notHere = true;
              // A negated variable still gets a capturing wildcard, so the group count stays
              // aligned with m_variables.
              if (isVar)
                al.set(i, ALL_2_STR);
              else
                al.set(i, ALL_1_STR);
              // Turns "<!x>" into "(x)", converting brackets to non-capturing groups, for the NOT
              // pattern.
              String noGo = go.replace(go.charAt(0) + "!", "(");
              noGo = noGo.replace("[", "(?:");
              noGo = noGo.replace("]", ")");
              noGo = noGo.replace(">", ")");
              alNOT.set(i, noGo);
            } else {
              go = replaceOVO(go, isVar);
              // replace pattern to original
              al.set(i, go);
              alNOT.set(i, go);
            }
          }

        } else {
          /**
           * not a variable or pattern, remove leading O, also qoute all string
           */
          if (!"|".equals(go)) {
            String qouted = qouteAll(go);

            // replace pattern to original
            al.set(i, qouted);
            alNOT.set(i, qouted);

          } else {
            al.set(i, go);
            alNOT.set(i, go);
          }
        }
      }
    }

    // null tells the constructor that no NOT pattern is needed.
    if (!notHere)
      alNOT = null;

    return alNOT;
  }

  /**
   * @brief This constructs PatternB class from policy, by transforming policy
   *        to correct PatternB structures.
   * @param filterAsInPolicy
   * @return PatternB
   * @exception PolicyException
   */
  public static PatternB getPattern(String filterAsInPolicy)
      throws PolicyException {
    try {
      final PatternB pattern = new PatternB(filterAsInPolicy);
      return pattern;
    } catch (RuntimeException e) {
      throw new PolicyException("Policy contains incorrect patern: "
          + filterAsInPolicy, e);
    }
  }

  /**
   * replace last OVO headers
   * <ddd> <(2#ccc)>
   * 
   * @param in
   *            string
   * @return
   */
  public static String replaceOVO(String in, boolean isVar) {

    // Length 3 means a single-character token such as "<*>" or "<#>". If no wildcard replaced it,
    // the length is still 3, and the character is quoted as a literal.
    if (in.length() == 3) {
      in = in.replace("*", ".*");
      in = in.replace("@", "\\S+");
      in = in.replace("_", "\\s+");
      in = in.replace("#", "\\d+");
      in = in.replace("/", "[\r\n]+");
      if (in.length() == 3) {
        // something like <x>
        in = "\\Q" + removeBSlashes(in) + "\\E";
      } else {
        in = in.replace("<", "(?:");
        in = in.replace('>', ')');
      }
    } else {
      // Counted form: "<3#>" gives "(?:\d{3})", and with isVar a capturing "(\d{3})". A character
      // with no wildcard meaning gets a backslash prefix.
      Pattern p = Pattern.compile("[<\\(](\\d+)(.+)[>\\)]");
      Matcher m = p.matcher(in);
      if (m.matches()) {
        String digits = m.group(1);
        String ch = m.group(2);
        String bkpCh = ch;

        // start
        ch = ch.replace("*", ".");
        ch = ch.replace("@", "\\S");
        ch = ch.replace("_", "\\s");
        ch = ch.replace("#", "\\d");
        ch = ch.replace("/", "[\r\n]");

        if (bkpCh.equals(ch)) {
          // it is not escape, add double backbslash
          ch = "\\" + ch;
        }

        if (isVar)
          in = "(" + ch + "{" + digits + "})";
        else
          in = "(?:" + ch + "{" + digits + "})";
      }

      // "<[...]>" is unwrapped into a non-capturing group.
      Pattern p2 = Pattern.compile("\\Q<[\\E(.*)\\Q]>\\E");
      Matcher m2 = p2.matcher(in);
      if (m2.matches()) {
        // remove '<' '[' ']' '>'
        in = "(?:" + m2.group(1) + ")";
      }

    }

    // qoute
    if (in.startsWith("<")) {
      in = "\\Q" + removeBSlashes(in) + "\\E";
    }

    return in;
  }

  /**
   * This method qoutes the input string, handling []'s in the string
   * 
   * Problems with []
   * 
   * (?xxx[boundary[^|]]yyy)
   * 
   * [[
   * 
   * (?xxx[][]yyy)
   * 
   * <[][><]> <>
   * 
   * 
   * @param in
   *            input string
   * @return quoted string
   */
  public static String qouteAll(String in) {
    // A lone "\E" cannot sit inside \Q...\E because it would end the quoting. It is emitted as a
    // quoted backslash followed by a quoted "E".
    if("\\E".equals(in)) return ("\\Q" + "\\\\E" + "\\QE" + "\\E");

    String bropen = "<>";
    String brclosed = "><";
    String pipe = ">>";

    in = in.replace("\\[", bropen);
    in = in.replace("\\]", brclosed);
    in = in.replace("\\|", pipe);

    int ob = in.indexOf('[');
    int cb = in.indexOf(']');

    // An unescaped '[' closes quoting, opens "(?:" and reopens quoting. Any '|' becomes an
    // unquoted alternation.
    if (ob == 0 || (ob > 0 && in.charAt(ob - 1) != '\\')) {
      // Open bracket:
      if (cb >= 0) {
        // Contains closed braket.
        // Any OR group inside this block?
        if (in.indexOf('|', ob) != -1) {
          // String contains OR. Do not quote.
          in = in.replace("[", "\\E(?:" + "\\Q");
          in = in.replace("|", "\\E" + "|" + "\\Q");
          in = in.replace("]", "\\E)" + "\\Q");
        }
        else if (in.indexOf('|', cb) != -1) {
          in = in.replace("[", "\\E(?:" + "\\Q");
          in = in.replace("|", "\\E" + "|" + "\\Q");
          in = in.replace("]", "\\E)" + "\\Q");
        } else {
          in = in.replace("[", "\\E(?:" + "\\Q");
          in = in.replace("]", "\\E)" + "\\Q");
                 }
      } else {
        in = in.replace("[", "\\E(?:" + "\\Q");
      }
    } else if (ob > 0 && in.charAt(ob - 1) == '\\') {
      // escaped open bracket: left as it is
    } else {
      int cbmain = in.indexOf(']');
      if (cbmain == 0 || (cbmain > 0 && in.charAt(cbmain - 1) != '\\')) {
        in = in.replace("]", "\\E)" + "\\Q");
      } else if (cbmain > 0 && in.charAt(cbmain - 1) == '\\') {
        in = in.replace("\\]", "]");
      }
    }

    // return back from bracket
    in = in.replace(bropen, "[");
    in = in.replace(brclosed, "]");
    in = in.replace(pipe, "|");

    // Existing \Q and \E markers are shielded with placeholders while backslashes are stripped, so
    // quoting already applied survives a second pass.
    boolean containsBckslE = in.contains("\\E");
    if (in.contains("\\Q") && containsBckslE) {
      // have to be done to be able qoute more than once on one pattern
      // ***
      // Think about doing our own quoter starting from this point.
      // ***

      in = in.replace("\\E", bropen);
      in = in.replace("\\Q", brclosed);
      in = removeBSlashes(in);
      in = in.replace(bropen, "\\E");
      in = in.replace(brclosed, "\\Q");
    } else {
      in = removeBSlashes(in);
    }

    // quotedMode
    in = in.replace("\\\\", "\\");
    in = "\\Q" + in + "\\E";

    return in;
  }

  /**
   * This method removes single escaping backslashes from the input string
   * 
   * @param in
   *            input string
   * @return string without escaping backslashes
   */
  public static String removeBSlashes(String in) {
    // Splitting at doubled backslashes keeps escaped backslashes. In each piece, a backslash
    // before any other character is dropped, so "a\.b" becomes "a.b".
    String[] arr = in.split("\\\\{2}");
    Pattern pp = Pattern.compile(".*(\\\\[^\\\\]).*");
    for (int i = 0; i < arr.length; i++) {
      String s0 = arr[i];
      String s1 = arr[i];
      // still contains backslash
      Matcher m = pp.matcher(s1);
      while (m.matches()) {
        s1 = s1.replace(m.group(1), m.group(1).substring(1));
        m = pp.matcher(s1);
      }
      in = in.replace(s0, s1);
    }

    return in;
  }

  /**
   * splits the input string to locical sections, outside of <>) and inside the
   * <>)
   * 
   * @param akey
   *            input string
   * @return list of strings, separators preserved
   */
  @Deprecated
  public static List<String> splitOvPattern(String akey) {
    List<String> al = new ArrayList<String>();
    String[] arr = akey.split("<");
    for (int i = 0; i < arr.length; i++) {
      if (arr[i].indexOf('>') == -1) {
        al.add(arr[i]);
      } else {
        String[] arr2 = arr[i].split(">");
        al.add("<" + arr2[0] + ">");
        if (arr2.length > 1) {
          al.add(arr2[1]);
        }
      }
    }

    return al;
  }

  public boolean equals(PatternB obj) {
    return (m_pattern_str == null ? obj.m_pattern_str == null : m_pattern_str
        .equals(obj.m_pattern_str));
  }

  /**
   * Hashes on the original pattern string, the same field that equals compares.
   */
  public int hashCode() {
    return (m_pattern_str == null ? 0 : m_pattern_str.hashCode());
  }

  public String toString() {
    return m_pattern_str;
  }

  /**
   * split2OvPattern
   * <ddd> <(2#ccc)>
   * 
   * @param akey
   * @return
   */
  public static List<Object> split2OvPattern(String akey) {
    List<Object> al = new ArrayList<Object>();

    CharSequence cs = akey;

    String tmp = "";
    int countStarts = 0;
    boolean forceRecursive = false;
    boolean javaInjection = false;

    // loop to catch \\< or \\> which is valid ov pattern
    boolean bckSlash = false;

    for (int i = 0; i < akey.length(); i++) {
      char ch = cs.charAt(i);

      if (ch == '\\') {
        // some catches for later
        if (i < akey.length() - 1) {
          switch (cs.charAt(i + 1)) {
          case '\\':
            // Catch "\\E".
            // If that is a single "\E" word, we need to protect everything
            // before that from quoting.. so, we add the word and go
            // to continue..
            int thirdChpos = i + 2;
            // A backslash-backslash-E sequence becomes its own "\E" token, so qouteAll handles it
            // alone and the text before it is quoted separately.
            if (thirdChpos < akey.length() && cs.charAt(thirdChpos) == 'E') {
              // we have a single pure "\E".
              if (tmp.length() > 0) {
                al.add(tmp);
              }
              al.add("\\E");
              tmp = "";
              i = thirdChpos;
              continue;
            } else {
              // Both backslashes are kept and the second is skipped, so it is not read as escaping
              // the next character.
              tmp = tmp + ch;
              i++; // really need to skip.
              tmp = tmp + ch;
              continue;
            }
          // The escaped '<' or '>' is consumed here and marked with bckSlash, so it stays literal
          // text instead of opening or closing a section.
          case '<':
          case '>':
            bckSlash = true;
            tmp = tmp + ch;
            i++; // really need to skip.
            ch = cs.charAt(i);
            break;

          default:
            // "Java" based matching... leave backslashes as they are...
            // and omit '\\[', '\\]' and other java based matchers....
            bckSlash = true;
            tmp = tmp + ch;
            i++;
            ch = cs.charAt(i);

            break;
          }
        }
      } else {
        bckSlash = false;
      }

      if (ch != '<' && ch != '>') {

        if (ch == '^') {
          // "<^" starts injected Java. Until an unescaped '^', the '<' and '>' characters are
          // literal.
          if (tmp.endsWith("<")) {
            // JAVA pattern detected
            javaInjection = true;
          } else if (!bckSlash) {
            // must end injection
            javaInjection = false;
          }
          tmp = tmp + ch;
        } else {
          tmp = tmp + ch;
        }
      } else if (i > 0 && (bckSlash || javaInjection)) {
        // do nothing
        tmp = tmp + ch;
      } else if (ch == '<') {
        if (countStarts == 0) {
          // save tmp (this is separate pattern)
          if (tmp.length() > 0) {
            al.add(tmp);
          }
          tmp = "";

          countStarts++;
          tmp = tmp + ch;

        } else {
          // do nothing
          countStarts++;
          tmp = tmp + ch;
          forceRecursive = true;
        }
      } else {
        if (countStarts == 1) {
          // save tmp (this is separate pattern)
          tmp = tmp + ch;

          countStarts--;
          if (forceRecursive) {
            // create object
            // parse out "<[anything].." and put inside for recursive parsing
            // have to enclose with new catching variable as "dummy1"
            String res = tmp.substring(tmp.indexOf('[') + 1, tmp
                .lastIndexOf(']'));
            String nres = tmp.replace(res, "");
            PatternB ppp = new PatternB(res);

            // TODO: asure that any comand ("-OMX") starts only here. (p.var1)
            // would be great to have less if.
            if (nres.indexOf('.') != -1) {
              ppp.m_TOP_VARIABLE = nres.substring(nres.indexOf('.') + 1, nres
                  .lastIndexOf('>'));
            }

            al.add(ppp);
            tmp = "";
            forceRecursive = false;
          } else {
            al.add(tmp);
            tmp = "";

            // check for single OR ("|") which is not within []'s
            try {
              // A '|' directly after a closing '>' becomes its own token, which qouteAll leaves
              // unquoted so it acts as alternation. The catch covers the end of input.
              if (cs.charAt(i + 1) == '|') {
                al.add("|");
                i++; // skip next char
              }
            } catch (Throwable e2) {
            }
          }
        } else {
          // only for mixed < > pattern <com|org>

          // do nothing
          countStarts--;
          tmp = tmp + ch;
        }
      }
    }

    if (tmp.length() > 0) {
      al.add(tmp);
    }

    // More '<' than '>' makes the pattern invalid, and the constructor reports it as
    // ConfigException.
    if (countStarts > 0) {
      // "<" without enclosing ">"
      throw new RuntimeException("Not closed group found");
    }

    return al;
  }

  /**
   * Rewrites "<<#> -gt 5>" to "<[<#>].$$ -gt 5>". The comparison becomes the variable name, which
   * matchesR evaluates.
   */
  private static String replaceMatchNUMOP1(String pattern) {
    while (true) {
      Matcher m = NUMOP1.matcher(pattern);
      if (!m.matches())
        return pattern;

      StringBuffer replacement = new StringBuffer();
      replacement.append("<[").append(m.group(2)).append("].").append("$$")
          .append(" ").append(m.group(3)).append(" ").append(m.group(4)).append(
              ">");

      pattern = pattern.replace(m.group(1), replacement.toString());
    }
  }

  /**
   * Rewrites "<1 -le <#> -le 10>" to "<[<#>].1 -le $$ -le 10>". The captured value goes between
   * both bounds.
   */
  private static String replaceMatchNUMOP2(String pattern) {
    while (true) {
      Matcher m = NUMOP2.matcher(pattern);
      if (!m.matches())
        return pattern;

      StringBuffer replacement = new StringBuffer();
      replacement.append("<[").append(m.group(4)).append("].").append(
          m.group(2)).append(" ").append(m.group(3)).append(" " + "$$")
          .append(" ").append(m.group(5)).append(" ").append(m.group(6))
          .append(">");

      pattern = pattern.replace(m.group(1), replacement.toString());
    }
  }

  /**
   * True only for patterns given with the "java=" prefix.
   */
  public boolean isJavaPattern() {
    return !m_OMU;
  }

  public class InterruptibleCharSequence implements CharSequence {
    CharSequence inner;

    public InterruptibleCharSequence(CharSequence inner) {
      super();
      this.inner = inner;
    }

    public char charAt(int index) {
      // Thread.interrupted() also clears the flag. The regex engine reads the input through charAt
      // on every step, so interrupting the thread aborts a long match. The error is unchecked
      // because charAt cannot throw InterruptedException.
      if (Thread.interrupted()) { // clears flag if set
        throw new RuntimeException(new InterruptedException());
      }
      return inner.charAt(index);
    }

    public int length() {
      return inner.length();
    }

    public CharSequence subSequence(int start, int end) {
      return new InterruptibleCharSequence(inner.subSequence(start, end));
    }

    @Override
    public String toString() {
      return inner.toString();
    }
  }
}
