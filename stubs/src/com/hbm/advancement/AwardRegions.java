// Stand-in for the host mod (com.hbm): com.hbm.advancement.AwardRegions, written from the addon's callers.
package com.hbm.advancement;

public class AwardRegions {
}
