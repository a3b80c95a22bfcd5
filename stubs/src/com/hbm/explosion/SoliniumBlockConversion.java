// Stand-in for the host mod (com.hbm): com.hbm.explosion.SoliniumBlockConversion, written from the addon's callers.
package com.hbm.explosion;

public class SoliniumBlockConversion {
}
