// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.SweatLayout, written from the addon's callers.
package com.hbm.packet.layout;

public class SweatLayout {
}
