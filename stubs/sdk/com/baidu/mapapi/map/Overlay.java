package com.baidu.mapapi.map;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 layer base class; MapView.getOverlays() holds these.
 */
public abstract class Overlay {
}
