/*
 * Compiles a regex once, with option bits mapped to Pattern flags, and hands out a RegexMatch
 * wrapper per input.
 */
package MelroLor;

import java.util.regex.Pattern;

class RegexMatcherFactory
{
  private int flags = 0;
  private Pattern pattern = null;

  public RegexMatcherFactory(String regex)
  {
    this(regex, 0);
  }

  public RegexMatcherFactory(String regex, int options)
  {
    this.flags = 0;
    // option 1: DOTALL, option 2: MULTILINE, option 4: CASE_INSENSITIVE
    if ((options & 0x1) == 1)
      this.flags |= Pattern.DOTALL;
    if ((options & 0x2) == 2) {
      this.flags |= Pattern.MULTILINE;
    }
    if ((options & 0x4) == 4)
      this.flags |= Pattern.CASE_INSENSITIVE;
    // Bits are independent: options 5 gives DOTALL plus CASE_INSENSITIVE; bits above 4 are
    // ignored.
    this.pattern = Pattern.compile(regex, this.flags);
  }

  public RegexMatch matcher(String input)
  {
    return new RegexMatch(input, this.pattern.matcher(input));
  }
}
