package ca.syberia.util.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link FileDeletionProtector} that will protect (not allow for deletion) the most recently modified file that matches the
 * prefix and suffix given. This is useful in conjunction with a file deletion manager that deletes files as necessary
 * to free up disk space: if all files were deletable, the directory could end up empty. Applying this protector keeps the
 * most recently modified matching file.
 */
public class PreserveMostRecentFileDeletionChecker implements FileDeletionProtector {
	private final String m_prefix;
	private final String m_suffix;

	/**
	 * Construct a {@link FileDeletionProtector} to preserve the most recently modified matching file.
	 * 
	 * @param prefix prefix of the file name.
	 * @param suffix file suffix.
	 */
	public PreserveMostRecentFileDeletionChecker(String prefix, String suffix) {
		m_prefix = prefix;
		m_suffix = suffix;
	}

	/**
	 * If there are any files that match the prefix and suffix specified on construction, then remove the most recently modified
	 * one from the list (preventing it from being deleted).
	 */
	@Override
	public List<File> getDeletableFiles(List<File> potentiallyDeleteable) {
		if (!potentiallyDeleteable.isEmpty()) {
			List<File> myFiles = getMatchingFiles(potentiallyDeleteable);
			if (!myFiles.isEmpty()) {
				long mostRecentTime = Long.MIN_VALUE;
				File mostRecent = null;
				for (File file : myFiles) {
					long lastModified = file.lastModified();
					// The null check makes the first file the candidate whatever its time. With
					// the strict comparison, the earliest of several files with equal times wins.
					if (mostRecent == null || lastModified > mostRecentTime) {
						mostRecent = file;
						mostRecentTime = lastModified;
					}
				}
				// The given list is modified in place and returned, and only the first equal entry
				// is removed.
				potentiallyDeleteable.remove(mostRecent);
			}
		}
		return potentiallyDeleteable;
	}

	private List<File> getMatchingFiles(List<File> potentiallyDeleteable) {
		List<File> matching = new ArrayList<File>(potentiallyDeleteable.size());
		for (File file : potentiallyDeleteable) {
			String name = file.getName();
			// A file must match both the prefix and the suffix to be protected.
			if (name.startsWith(m_prefix) && name.endsWith(m_suffix)) {
				matching.add(file);
			}
		}
		return matching;
	}

}
