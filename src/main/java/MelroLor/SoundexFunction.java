/*
 * Returns a four-character Soundex code. The first character is kept, later letters become the
 * digits 1 to 6, and a code equal to the previous one is dropped. The result is padded with zeros.
 */
package MelroLor;

/**
 * Definition of the SOUNDEX function.
 */
public class SoundexFunction extends BuiltinFunction {
    public SoundexFunction() {
        super("SOUNDEX", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext ec, Object[] y)
        throws Exception
    {
        // A failed argument check yields null.
        if (!checkArgs(y, true)) {
            return null;
        }
        if (y[0] instanceof String &&
                ((String) y[0]).length() == 0) {
            return "0000";
        }
        String s = NumberConverter.asString(y[0], null)
            .toUpperCase();
        StringBuilder sb = new StringBuilder(
            "" + s.charAt(0)); // first char unchanged
        char last = 0; // code of the previous letter; vowels reset it, H and W keep it
        for (int i = 0; i < s.length(); i++) {
            // The loop stops as soon as four characters are built.
            if (sb.length() >= 4) {
                break;
            }
            int before = sb.length();
            switch (s.charAt(i)) {
            case 'B':
            case 'P':
            case 'F':
            case 'V':
                sb.append('1');
                break;
            case 'C':
            case 'S':
            case 'K':
            case 'G':
            case 'J':
            case 'Q':
            case 'X':
            case 'Z':
                sb.append('2');
                break;
            case 'D':
            case 'T':
                sb.append('3');
                break;
            case 'L':
                sb.append('4');
                break;
            case 'M':
            case 'N':
                sb.append('5');
                break;
            case 'R':
                sb.append('6');
                break;
            default:
                // other characters are skipped
                break;
            }
            char code = sb.length() > before ? sb.charAt(before) : 0;
            // Example, "ROBERT": R is kept, and its own code 6 is removed because i is 0. O resets
            // last, then B, R and T append 1, 6 and 3, giving R163.
            if (code != 0 && (i == 0 || code == last)) {
                sb.setLength(before); // the first letter's code, or the same code again
            }
            // H and W leave last unchanged. In "ASHCRAFT", the C after H repeats the S code 2, so
            // it is dropped, giving A261.
            if (code != 0 || "HW".indexOf(s.charAt(i)) < 0) {
                last = code;
            }
        }
        // Example: "LEE" yields only L, so it is padded to L000.
        while (sb.length() < 4) { // pad
            sb.append('0');
        }
        return sb.toString();
    }
}

// End SoundexFunction.java
