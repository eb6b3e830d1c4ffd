/*
 * CircleBar calls this during a drag with its swept fraction of the arc.
 */
package com.welnelor.volume;

public interface OnCircleBarRotatingListener {
	void selected( float value );
}
