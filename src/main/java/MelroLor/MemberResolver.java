package MelroLor;

/*
 * Member look-up handed to NodeRewriter.
 */
class MemberResolver {
}
