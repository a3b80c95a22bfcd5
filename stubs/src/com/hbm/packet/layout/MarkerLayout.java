// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.MarkerLayout, written from the addon's callers.
package com.hbm.packet.layout;

public class MarkerLayout {
}
