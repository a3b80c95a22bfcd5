// Stand-in for the host mod (com.hbm): com.hbm.entity.missile.MissileTier0Entity, written from the addon's callers.
package com.hbm.entity.missile;

public class MissileTier0Entity {
}
