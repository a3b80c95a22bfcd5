// Stand-in for the host mod (com.hbm): com.hbm.world.bulk.BulkBindings, written from the addon's callers.
package com.hbm.world.bulk;

public interface BulkBindings {
}
