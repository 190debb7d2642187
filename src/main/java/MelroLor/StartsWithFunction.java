/*
 * Implements STARTSWITH, returning 1 when the first argument begins with the second and 0
 * otherwise, with each argument converted to a string that defaults to empty.
 */
package MelroLor;

public class StartsWithFunction extends BuiltinFunction {
    public StartsWithFunction() {
        super("STARTSWITH", 4, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext c, Object[] args) throws Exception {
        if (!checkArgs(args, true))
            return null;

        String src = NumberConverter.asString(args[0], "");
        String target = NumberConverter.asString(args[1], "");

        if (c.isCaseSensitive())
            return src.startsWith(target) ? 1 : 0;
        else {
            // Without case sensitivity, the lowercased forms and the uppercased forms are both
            // compared, and a match in either counts.
            boolean caseSensitive = src.toLowerCase().startsWith(target.toLowerCase());
            boolean caseInsensitive = src.toUpperCase().startsWith(target.toUpperCase());

            return caseSensitive || caseInsensitive ? 1 : 0;
        }
    }
}
