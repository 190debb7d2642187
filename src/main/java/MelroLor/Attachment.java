package MelroLor;

/* An object a caller attaches to a Frame. */
public class Attachment {
}
