// Stand-in for the host mod (com.hbm): com.hbm.config.ConfigSchemaExtension, written from the addon's callers.
package com.hbm.config;

public interface ConfigSchemaExtension {
}
