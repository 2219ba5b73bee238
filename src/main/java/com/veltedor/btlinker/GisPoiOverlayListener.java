/*
 * Receives the index of a tapped point; its return value becomes the overlay's onTap result
 * unchanged.
 */
package com.veltedor.btlinker;

interface GisPoiOverlayListener {
	public boolean onTap(int itemIndex);
}
