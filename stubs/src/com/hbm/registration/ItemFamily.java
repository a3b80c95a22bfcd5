// Stand-in for the host mod (com.hbm): com.hbm.registration.ItemFamily, written from the addon's callers.
package com.hbm.registration;

public class ItemFamily<T, U> {
}
