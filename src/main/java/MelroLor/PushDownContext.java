package MelroLor;

/*
 * The context of one node's push-down check (nothing the hooks read yet).
 */
public class PushDownContext {
}
