/*
 * Callbacks for when the web view enters or leaves full-screen custom content.
 */
package ua.in.nexus.webapp;

public interface WebViewCustomViewInterface
{
	public abstract void onShowCustomView();
	public abstract void onHideCustomView();
}
