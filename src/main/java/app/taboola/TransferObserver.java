/*
 * Callback that TransferSession calls on its own thread with the file index and state.
 */
package app.taboola;

/** Follows a transfer: a file's index and the state the transfer is in. */
public interface TransferObserver {
    void onTransferStateChanged(TransferInfo info, int fileIndex, int state);
}
