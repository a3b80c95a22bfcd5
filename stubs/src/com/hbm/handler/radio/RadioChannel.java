// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioChannel, written from the addon's callers.
package com.hbm.handler.radio;

public class RadioChannel {
}
