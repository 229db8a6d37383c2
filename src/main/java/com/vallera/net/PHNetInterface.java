/*
 * Callbacks that PHNet makes when a download starts, when a plain HTML link succeeds, and when a
 * download fails.
 */
package com.vallera.net;

public interface PHNetInterface {
	public void netDidStartConnection(PHNet manager);
	public void netDidFinishWithObject(PHNet manager, Object data);
	public void netDidFailWithError(PHNet manager, String error);
}
