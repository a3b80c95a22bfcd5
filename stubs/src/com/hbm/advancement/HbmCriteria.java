// Stand-in for the host mod (com.hbm): com.hbm.advancement.HbmCriteria, written from the addon's callers.
package com.hbm.advancement;

public class HbmCriteria {
}
