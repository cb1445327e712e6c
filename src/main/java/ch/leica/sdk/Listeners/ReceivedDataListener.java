package ch.leica.sdk.Listeners;

import ch.leica.sdk.commands.ReceivedData;

/**
 * Hears what a device sends on its own: events and live-image frames.
 */
public interface ReceivedDataListener {
    void onAsyncDataReceived(ReceivedData receivedData);
}
