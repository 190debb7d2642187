package MelroLor;

/* Base of option sets. */
public interface BaseOptions {
}
