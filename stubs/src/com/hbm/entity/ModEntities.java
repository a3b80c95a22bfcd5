// Stand-in for the host mod (com.hbm): com.hbm.entity.ModEntities, written from the addon's callers.
package com.hbm.entity;

public class ModEntities {
}
