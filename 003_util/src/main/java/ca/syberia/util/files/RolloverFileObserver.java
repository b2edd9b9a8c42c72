/*
 * Callbacks from RolloverFileHelper for a new file and each reached byte threshold.
 */
package ca.syberia.util.files;

public interface RolloverFileObserver {
	void newFile();
	
	void threshold();
}
