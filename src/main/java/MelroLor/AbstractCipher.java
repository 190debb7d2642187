package MelroLor;

/*
 * Base of the ciphers written in the program.
 */
public abstract class AbstractCipher {
}
