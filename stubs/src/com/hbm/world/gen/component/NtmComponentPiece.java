// Stand-in for the host mod (com.hbm): com.hbm.world.gen.component.NtmComponentPiece, written from the addon's callers.
package com.hbm.world.gen.component;

public class NtmComponentPiece {
}
