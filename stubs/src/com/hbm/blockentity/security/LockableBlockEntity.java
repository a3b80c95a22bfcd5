// Stand-in for the host mod (com.hbm): com.hbm.blockentity.security.LockableBlockEntity, written from the addon's callers.
package com.hbm.blockentity.security;

public class LockableBlockEntity {
}
