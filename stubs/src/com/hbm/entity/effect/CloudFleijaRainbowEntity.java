// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.CloudFleijaRainbowEntity, written from the addon's callers.
package com.hbm.entity.effect;

public class CloudFleijaRainbowEntity {
}
