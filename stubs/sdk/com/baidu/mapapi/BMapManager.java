package com.baidu.mapapi;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK's engine manager; the map stand-in needs no engine, and
 * the app only declares a field of this type.
 */
public class BMapManager {
}
