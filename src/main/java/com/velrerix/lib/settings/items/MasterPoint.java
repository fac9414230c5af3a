package com.velrerix.lib.settings.items;

/**
 * Settings of the master point, stored under "MasterPoint". It holds no values yet.
 */
public class MasterPoint {
}
