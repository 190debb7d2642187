/*
 * Member reference fixed to the name "*".
 */
package MelroLor;

/**
 * Member reference that matches only the wildcard "*".
 */
public final class WildcardMember extends AttributeRef implements MemberMatcher {
    public WildcardMember() {
        super("*");
    }

    public WildcardMember(Formatter pm) {
        super(pm, "*");
    }

    @Override
    public boolean matches(String candidate) {
        // Rejects empty candidates first; otherwise only the exact one-character string "*"
        // matches.
        return !StringUtils.isEmpty(candidate) && candidate.equals("*");
    }

    @Override
    public boolean isCalculated() {
        return false;
    }

    @Override
    public EvalResult evaluate() {
        // Always returns EvalResult.empty().
        return EvalResult.empty();
    }

    @Override
    public Object clone() {
        // The copy reuses this instance's formatter, then copyFrom(this) is applied to it.
        WildcardMember result = new WildcardMember(formatter);
        result.copyFrom(this);
        return result;
    }

}
