package MelroLor;

/*
 * A token a parser hands to ResultBuilder.
 */
public class Token {
}
