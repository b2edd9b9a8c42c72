/*
 * Orders files by last-modified time, oldest first, so sorting with this comparator puts the
 * oldest files at the front; a single shared instance is exposed.
 */
package ca.syberia.util.files;

import java.io.File;
import java.util.Comparator;

public class LastModifiedFileComparator implements Comparator<File> {
	public static final LastModifiedFileComparator INSTANCE = new LastModifiedFileComparator();

	protected LastModifiedFileComparator() {
	}

	@Override
	public int compare(File o1, File o2) {
		long lastModified1 = o1.lastModified();
		long lastModified2 = o2.lastModified();
		if (lastModified1 < lastModified2) {
			return -1;
		} else if (lastModified1 > lastModified2) {
			return 1;
		} else {
			// Equal timestamps fall back to path order, so two distinct files never compare as
			// equal.
			return o1.compareTo(o2);
		}
	}
}
