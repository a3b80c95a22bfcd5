// Stand-in for the host mod (com.hbm): com.hbm.util.datafix.Release14Fix, written from the addon's callers.
package com.hbm.util.datafix;

import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;

/** The host's fix for data saved before release 14 (the stand-in's host has nothing to rewrite). */
public class Release14Fix extends DataFix {
    public Release14Fix(Schema outputSchema) {
        super(outputSchema, false);
    }

    protected TypeRewriteRule makeRule() {
        return TypeRewriteRule.seq();
    }
}
