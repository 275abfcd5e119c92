package com.android.volley.toolbox;

/**
 * Interface for push progress bar and text view for start and failed network image loading
 */

public interface INetworkImageLoader {

	/**
	 * Called once per view when its image load begins.
	 */
	void startProgressBar(NetworkImageViewWithCallback networkImageView);
	/**
	 * descriptionError carries the text to show for the failed load.
	 */
	void failed(NetworkImageViewWithCallback networkImageView, String descriptionError);
	void success(NetworkImageViewWithCallback networkImageView);
}
