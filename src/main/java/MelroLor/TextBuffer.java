package MelroLor;

/* A buffer of text the logger quotes. */
class TextBuffer {
}
