package com.cytavo.world.gen.sellacity;

/**
 * Lets a world-generation level hand out its Sellacity road map.
 */
public interface SellacityWorldgenLevel {
    SellacityRoadMap cytavo$sellacityRoads();
}
