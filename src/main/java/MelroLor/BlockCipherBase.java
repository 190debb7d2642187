package MelroLor;

/*
 * Base of the block cipher requests.
 */
public abstract class BlockCipherBase {
}
