package MelroLor;

/* Told when a wait stops. */
interface StopHandler {
}
