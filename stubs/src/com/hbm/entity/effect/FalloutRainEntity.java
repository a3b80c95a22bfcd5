// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.FalloutRainEntity, written from the addon's callers.
package com.hbm.entity.effect;

public class FalloutRainEntity {
}
