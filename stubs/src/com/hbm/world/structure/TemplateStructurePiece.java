// Stand-in for the host mod (com.hbm): com.hbm.world.structure.TemplateStructurePiece, written from the addon's callers.
package com.hbm.world.structure;

public class TemplateStructurePiece {
}
