// Stand-in for the host mod (com.hbm): com.hbm.data.ExplosionData, written from the addon's callers.
package com.hbm.data;

public class ExplosionData {
}
