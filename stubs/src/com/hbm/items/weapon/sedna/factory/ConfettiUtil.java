// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.factory.ConfettiUtil, written from the addon's callers.
package com.hbm.items.weapon.sedna.factory;

public class ConfettiUtil {
}
