/*
 * One setter for a DFC core's power, heat and fuel, with a getter for each.
 */
package com.cytavo.items.machine;

public interface DfcCoreItem {
    void dfc$properties(int power,float heat,float fuel);
    int dfc$power();
    float dfc$heatModifier();
    float dfc$fuelModifier();
}
