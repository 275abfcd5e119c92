/*
 * Start and cancel hooks for a splash step's animation or timed delay.
 */
package com.renvevik.client.activities.loginscreens;

public interface ISplashInterface {
	public void cancelAnimationOrDelay();
	public void startAnimationOrDelay();
}
