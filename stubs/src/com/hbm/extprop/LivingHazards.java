// Stand-in for the host mod (com.hbm): com.hbm.extprop.LivingHazards, written from the addon's callers.
package com.hbm.extprop;

public class LivingHazards {
}
