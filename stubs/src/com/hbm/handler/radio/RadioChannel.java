// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioChannel, written from the addon's callers.
package com.hbm.handler.radio;

/** A frequency's last signal and the game time it was sent at. */
public record RadioChannel(RadioSignal signal, long sentAt) {
    /** The signal as text. */
    public String text() {
        return signal.asText();
    }
}
