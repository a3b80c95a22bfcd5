// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.BlastEffect, written from the addon's callers.
package com.hbm.explosion.vanillant;

public class BlastEffect {
}
