package MelroLor;

/*
 * Matches member names.
 */
public interface MemberMatcher {

	boolean matches(String candidate);
}
