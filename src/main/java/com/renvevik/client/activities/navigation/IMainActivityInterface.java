/*
 * Lets callers pass the main activity the edges of two screen areas.
 */
package com.renvevik.client.activities.navigation;

public interface IMainActivityInterface {

	void updateProgressBarArea(int left, int top, int right, int bottom);

	void updateCriticalArea(int left, int top, int right, int bottom);
}
