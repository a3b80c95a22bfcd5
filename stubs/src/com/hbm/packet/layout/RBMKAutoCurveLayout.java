// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.RBMKAutoCurveLayout, written from the addon's callers.
package com.hbm.packet.layout;

public class RBMKAutoCurveLayout {
}
