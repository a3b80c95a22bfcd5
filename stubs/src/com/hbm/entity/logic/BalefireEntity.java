// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.BalefireEntity, written from the addon's callers.
package com.hbm.entity.logic;

public class BalefireEntity {
}
