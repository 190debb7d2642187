package MelroLor;

/*
 * Marker of the callback channels an engine reports through (LobTransferChannel).
 */
public interface CallbackChannel {
}
