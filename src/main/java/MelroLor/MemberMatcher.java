package MelroLor;

/*
 * Something that accepts or refuses a member name.
 */
public interface MemberMatcher {

	boolean matches(String candidate);
}
