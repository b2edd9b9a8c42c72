/*
 * Takes a list of candidate files and returns the subset this implementation permits deleting.
 */
package ca.syberia.util.files;

import java.io.File;
import java.util.List;

public interface FileDeletionProtector {
	public List<File> getDeletableFiles(List<File> potentiallyDeleteable);
}
