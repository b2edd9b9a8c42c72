package ca.syberia.util.files;

import java.io.File;
import java.util.List;

public interface DiskUser extends FileDeletionProtector {
	/**
	 * This is space reserved but not yet written. FileDeletionManager subtracts the total over all
	 * users from the measured free space.
	 */
	public long getUnallocatedReservedSpace();

	@Override
	public List<File> getDeletableFiles(List<File> potentiallyDeleteable);

	/**
	 * Get the directories associated with this disk user.
	 * 
	 * @param path
	 *            the (optional) name of the partition/directory.
	 * @return the directories, or {@code null} if there are none.
	 */
	public File[] getDirectories(File path);
}
