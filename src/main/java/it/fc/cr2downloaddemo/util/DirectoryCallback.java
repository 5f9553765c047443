package it.fc.cr2downloaddemo.util;

/**
 * Callback receiving the chosen directory
 */
public interface DirectoryCallback {
	/**
	 * Called with the chooser's current path when OK is pressed.
	 */
	void onPathChosen(String chosenDir);
}
