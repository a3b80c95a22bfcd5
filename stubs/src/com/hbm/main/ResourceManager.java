// Stand-in for the host mod (com.hbm): com.hbm.main.ResourceManager, written from the addon's callers.
package com.hbm.main;

public class ResourceManager {
}
