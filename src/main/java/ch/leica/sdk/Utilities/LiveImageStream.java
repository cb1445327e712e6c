package ch.leica.sdk.Utilities;

import ch.leica.sdk.commands.ReceivedData;

/**
 * Runs a device's live-image channel and hands each frame to a FrameListener.
 */
public class LiveImageStream {

    public interface FrameListener {
        void onNextFrame(ReceivedData data);
    }
}
