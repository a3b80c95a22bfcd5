// Stand-in for the host mod (com.hbm): com.hbm.handler.pollution.PollutionType, written from the addon's callers.
package com.hbm.handler.pollution;

public class PollutionType {
}
