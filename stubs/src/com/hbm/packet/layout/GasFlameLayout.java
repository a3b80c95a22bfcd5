// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.GasFlameLayout, written from the addon's callers.
package com.hbm.packet.layout;

public class GasFlameLayout {
}
