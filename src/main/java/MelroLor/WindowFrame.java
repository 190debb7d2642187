package MelroLor;

/* A frame's place in the channel window; stored on a Frame. */
public class WindowFrame {
}
