package MelroLor;

/* Something a waiting loop checks. */
interface Checkable {
}
