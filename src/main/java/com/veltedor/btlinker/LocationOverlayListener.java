/*
 * Callback LocationOverlay uses when its location marker is tapped; the returned boolean becomes
 * the tap result.
 */
package com.veltedor.btlinker;

interface LocationOverlayListener {

	boolean dispatchTap();
}
