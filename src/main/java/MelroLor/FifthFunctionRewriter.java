package MelroLor;

/*
 * One of the built-in function rewriters of BuiltinFunctionRewriter; what it
 * rewrites is not known, so it accepts no column.
 */
final class FifthFunctionRewriter extends FunctionRewriter {
}
