/*
 * Single callback signalling that a location request timed out.
 */
package com.common.location;

public interface TimeoutInterface {

	public void onLocationTimeout();
}
