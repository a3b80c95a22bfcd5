// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioSystem, written from the addon's callers.
package com.hbm.handler.radio;

public class RadioSystem {
}
