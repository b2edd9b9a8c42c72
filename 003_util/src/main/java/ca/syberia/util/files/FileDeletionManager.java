package ca.syberia.util.files;

import ca.syberia.util.GlobalServiceLocator;
import ca.syberia.util.Log;
import ca.syberia.util.Stoppable;
import ca.syberia.util.StringHelper;
import ca.syberia.util.collections.CopyOnAddList;
import ca.syberia.util.criticalservice.CriticalService;
import ca.syberia.util.criticalservice.ServiceWatchdogLocator;
import ca.syberia.util.criticalservice.WatchdogWatchableCountBufferedConsumer;
import ca.syberia.util.logging.DelayedLogReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is used as a manager to delete selected files on demand to free up disk space on a volume when required.
 * <p>
 * The {@link #addDiskUser user} specifies the names and unallocated reserved space and only these files will be deleted
 * from the {@link #setPath directory}. The {@link #addProtector protector} will prevent the deletion of its files for
 * any reason specified.
 */
public class FileDeletionManager implements RolloverFileObserver, Stoppable {

	/**
	 * These collections are iterated on the deleter thread while callers may add or remove
	 * entries.
	 */
	private final Collection<FileDeletionProtector> m_protectors = new CopyOnAddList<FileDeletionProtector>();
	private final Collection<DiskUser> m_diskUsers = new CopyOnAddList<DiskUser>();
	private final Comparator<File> m_fileDeletionPrioritizer;
	private final FileDeleterThread m_fileDeleter;
	/**
	 * This field is volatile because callers set it and the deleter thread reads it.
	 */
	private volatile File m_path;

	private enum FileDeleterMessage {
		DELETE_FILES
	}

	/**
	 * Common interface of {@link FileDeleterThreadImpl} and {@link NullFileDeleterThread}.
	 */
	private interface FileDeleterThread extends CriticalService {
		/**
		 * Wait for all requests to be processed. This method returns immediately if all requests are processed at the time
		 * this method is called.
		 * 
		 * @param maxWaitMillis
		 *            the maximum number of milliseconds that this method will wait for all items to be processed before
		 *            returning.
		 * @return true if everything has been processed before the time limit.
		 * @throws InterruptedException if this thread is interrupted while waiting.
		 */
		public boolean waitForDone(long maxWaitMillis) throws InterruptedException;

		/**
		 * Is the file deleter thread running?
		 * 
		 * @return true if this thread is alive.
		 */
		public boolean isAlive();

		public void start();

		public void put(FileDeleterMessage deleteFiles);
	}

	/**
	 * Create a file deletion manager that will prioritize the deletion of older files.
	 * <p>
	 * Must call {@link #setPath} before deleteFiles is called.
	 * 
	 * @param minFreeSpace
	 *            minimum amount of disk space left after file deletion. If we need to delete files to create this amount
	 *            of disk space free then this method will delete older files first. For this parameter, disable file
	 *            deletion by setting this to 0.
	 */
	public FileDeletionManager(long minFreeSpace) {
		// The path starts as null, so setPath must be called before the first deletion pass,
		// because getActualFreeSpace dereferences it.
		this(null, minFreeSpace, LastModifiedFileComparator.INSTANCE);
	}

	/**
	 * Create a file deletion manager that deletes files in the order given by the prioritizer.
	 * 
	 * @param path
	 *            the path to the directory to have these files removed.
	 * @param minFreeSpace
	 *            minimum amount of disk space left after file deletion. For this parameter, disable file
	 *            deletion by setting this to 0.
	 * @param fileDeletionPrioritizer
	 *            sort files to be deleted. For example, delete files in the order they were modified.
	 */
	public FileDeletionManager(File path, long minFreeSpace, Comparator<File> fileDeletionPrioritizer) {
		setPath(path);
		m_fileDeletionPrioritizer = fileDeletionPrioritizer;
		// A minFreeSpace of zero or less disables deletion: the null deleter ignores every
		// request.
		if (minFreeSpace > 0) {
			m_fileDeleter = new FileDeleterThreadImpl(path, minFreeSpace);
			GlobalServiceLocator.registerServiceForInit(m_fileDeleter);
			m_fileDeleter.start();
		} else {
			m_fileDeleter = new NullFileDeleterThread(); // no-op that is always stopped.
		}
	}

	@Override
	public void stop() {
		// The null deleter always reports that it is not alive, so it is never stopped.
		if (m_fileDeleter.isAlive()) {
			m_fileDeleter.stop();
		}
	}

	public final void addDiskUser(DiskUser user) {
		if (user != null) {
			m_diskUsers.add(user);
		}
	}

	public final void removeDiskUser(DiskUser user) {
		m_diskUsers.remove(user);
	}

	final Collection<DiskUser> getDiskUsers() {
		return m_diskUsers;
	}

	public final void addProtector(FileDeletionProtector protector) {
		if (protector != null) {
			m_protectors.add(protector);
		}
	}

	public final boolean removeProtector(FileDeletionProtector protector) {
		return m_protectors.remove(protector);
	}

	final Collection<FileDeletionProtector> getProtectors() {
		return m_protectors;
	}

	public final File getPath() {
		return m_path;
	}

	public final void setPath(File directory) {
		m_path = directory;
	}

	@Override
	public void newFile() {
		deleteFiles();
	}

	@Override
	public void threshold() {
		deleteFiles();
	}

	/**
	 * Delete files that can be deleted to free up disk space.
	 * <p>
	 * This method is non-blocking. File deletion is run asynchronously.
	 * 
	 * @return true always.
	 */
	public boolean deleteFiles() {
		// The request is only queued, and this method returns before any file is deleted.
		m_fileDeleter.put(FileDeleterMessage.DELETE_FILES);
		return true;
	}

	protected long getActualFreeSpace() {
		return FileHelper.getFreeSpace(getPath().getAbsolutePath());
	}

	protected Comparator<File> getFileDeletionPrioritizer() {
		return m_fileDeletionPrioritizer;
	}

	/**
	 * Wait for all requests to be processed. This method returns immediately if all requests are processed at the time
	 * this method is called.
	 * 
	 * @param maxWaitMillis
	 *            the maximum number of milliseconds that this method will wait for all items to be processed before
	 *            returning.
	 * @return true if everything has been processed before the time limit.
	 * @throws InterruptedException if this thread is interrupted while waiting.
	 */
	boolean waitForAllRequestsToBeProcessed(int maxWaitMillis) throws InterruptedException {
		return m_fileDeleter.waitForDone(maxWaitMillis);
	}

	/**
	 * Main class responsible for file deletions.
	 */
	private class FileDeleterThreadImpl extends WatchdogWatchableCountBufferedConsumer<FileDeleterMessage> implements
			FileDeleterThread {
		private static final String SERVICE_NAME = "FileDeleter";
		private static final int FILE_OPERATION_TIMEOUT_SECONDS = 300;
		private static final int FILE_DELETION_RETRY_WAIT_PERIOD_MS = 50;
		private final long m_minimumFreeSpace;

		FileDeleterThreadImpl(File path, long minimumFreeSpace) {
			// The path passed here only names the thread. getServiceName reads the current path,
			// so it reflects later setPath calls.
			super(path == null ? SERVICE_NAME : StringHelper.getThreadName(SERVICE_NAME, path.getName()));
			m_minimumFreeSpace = minimumFreeSpace;
			setDaemon(true);
		}

		@Override
		public String getServiceName() {
			return SERVICE_NAME + ' ' + FileDeletionManager.this.getPath();
		}

		@Override
		public void put(FileDeleterMessage message) {
			append(message);
		}

		@Override
		protected void process(FileDeleterMessage message) {
			if (message == FileDeleterMessage.DELETE_FILES) {
				deleteFiles();
			}
		}

		@Override
		public void init() {
			ServiceWatchdogLocator serviceLocator = (ServiceWatchdogLocator) GlobalServiceLocator.getServiceLocator();
			serviceLocator.getServiceWatchdog().register(this);
		}

		@Override
		public void initAfterSystemStartupComplete() {
		}

		@Override
		protected void close() {
			super.close();
			ServiceWatchdogLocator serviceLocator = (ServiceWatchdogLocator) GlobalServiceLocator.getServiceLocator();
			serviceLocator.getServiceWatchdog().unregister(this);
		}

		@Override
		public boolean fix() {
			return false;
		}

		boolean deleteFiles() {
			// setWdgTimeout(FILE_OPERATION_TIMEOUT_SECONDS) is called before each file-system step
			// of a pass.
			setWdgTimeout(FILE_OPERATION_TIMEOUT_SECONDS);
			long actualFreeSpace = FileDeletionManager.this.getActualFreeSpace();
			// Reserved space counts as already used. For example, with 1000 actually free, 300
			// reserved and a minimum of 800, freeSpace is 700 and needToFree is 100.
			long freeSpace = actualFreeSpace - getUnallocatedUsedSpace();
			long needToFree = (m_minimumFreeSpace - freeSpace);
			if (needToFree <= 0) {
				if (Log.isDebug()) {
					Log.debug(this, 97, "No need to delete files because have " + freeSpace + " bytes free");
				}
				return false;
			}
			List<File> potentialFiles = getPotentialDeletableFiles();
			// The prioritizer decides the deletion order. The default comparator puts the oldest
			// files first.
			Collections.sort(potentialFiles, FileDeletionManager.this.getFileDeletionPrioritizer());
			Collection<DelayedLogReport> logs = new ArrayList<DelayedLogReport>(1);
			if (!potentialFiles.isEmpty()) {
				// The loop stops as soon as enough space has been freed, even if candidates
				// remain.
				for (Iterator<File> it = potentialFiles.iterator(); it.hasNext() && needToFree > 0;) {
					setWdgTimeout(FILE_OPERATION_TIMEOUT_SECONDS);
					File file = it.next();
					// The length is read before deleting, because File.length() returns 0 once the
					// file is gone.
					long length = file.length();
					int retries = 3;
					boolean deleted = false;
					// There are at most four attempts, 50 ms apart. A file that has already
					// disappeared ends the loop with deleted still false.
					while (file.exists() && !(deleted = file.delete()) && retries > 0) {
						retries--;
						try {
							Thread.sleep(FILE_DELETION_RETRY_WAIT_PERIOD_MS);
						} catch (InterruptedException ignored) {
						}
					}
					if (deleted) {
						needToFree -= length;
						if (Log.isVerbose()) {
							logs.add(new DelayedLogReport(this, 1, Log.VERBOSE, "Deleted file " + file));
						}
					} else if (file.exists()) {
						logs.add(new DelayedLogReport(this, 2, Log.WARNING, "Could not delete " + file));
					}
				}
			}
			if (!logs.isEmpty()) {
				for (DelayedLogReport report : logs) {
					report.report();
				}
			}
			// This is reached when the candidates run out before the target is met.
			if (needToFree > 0) {
				Log.warning(this, 3, "Need to free " + needToFree + " bytes, but no files left to delete on "
						+ FileDeletionManager.this.getPath());
			}
			// The return is false only when no deletion was needed, and true whenever a pass ran.
			return true;
		}

		private List<File> getPotentialDeletableFiles() {
			List<File> result = new ArrayList<File>();
			// A directory shared by several disk users is listed only once.
			Set<File> addedDirectories = new HashSet<File>();
			for (DiskUser diskUser : FileDeletionManager.this.getDiskUsers()) {
				setWdgTimeout(FILE_OPERATION_TIMEOUT_SECONDS);
				File[] dirs = diskUser.getDirectories(FileDeletionManager.this.getPath());
				if (dirs != null) {
					for (int i = 0; i < dirs.length; ++i) {
						setWdgTimeout(FILE_OPERATION_TIMEOUT_SECONDS);
						if (!addedDirectories.contains(dirs[i])) {
							int filesFound = 0;
							if (dirs[i].exists()) {
								File[] files = dirs[i].listFiles();
								// listFiles() returns null if the directory cannot be read
								if (files != null) {
									for (File file : files) {
										result.add(file);
										filesFound++;
									}
								}
							}
							addedDirectories.add(dirs[i]);
							if (filesFound == 0 && Log.isDebug()) {
								Log.debug(this, 181, "Did not find any potential files to delete in " + dirs[i]);
							}
						}
					}
				}
				// Each user filters the whole accumulated list, including files found in earlier
				// users' directories.
				result = diskUser.getDeletableFiles(result);
			}
			int potential = result.size();
			// Protectors run after all disk users, and each one receives the previous protector's
			// result.
			for (FileDeletionProtector protector : FileDeletionManager.this.getProtectors()) {
				result = protector.getDeletableFiles(result);
			}
			if (Log.isDebug()) {
				Log.debug(this, 195, "Have " + result.size() + " unprotected of " + potential
						+ " potential files that can be deleted");
			}
			return result;
		}

		private long getUnallocatedUsedSpace() {
			long usedSpace = 0;
			for (DiskUser diskUser : FileDeletionManager.this.getDiskUsers()) {
				usedSpace += diskUser.getUnallocatedReservedSpace();
			}
			return usedSpace;
		}
	}

	/**
	 * This is used when minFreeSpace is zero or less. conditionMet is true so initialization is
	 * never held up, and waitForDone reports done at once.
	 */
	class NullFileDeleterThread implements FileDeleterThread {

		@Override
		public boolean fix() throws Exception {
			return false;
		}

		@Override
		public String why() {
			return null;
		}

		@Override
		public String whyNot() {
			return null;
		}

		@Override
		public String whyNotLast() {
			return null;
		}

		@Override
		public String whyLast() {
			return null;
		}

		@Override
		public boolean conditionMet() {
			return true; // we have no initialization logic to perform so initialization can complete.
		}

		@Override
		public void stop() {
			// no-op since there is no thread to stop.
		}

		@Override
		public String getServiceName() {
			return FileDeleterThread.class.getSimpleName();
		}

		@Override
		public void init() {
		}

		@Override
		public void initAfterSystemStartupComplete() {
		}

		@Override
		public boolean waitForDone(long maxWaitMillis) throws InterruptedException {
			return true;
		}

		@Override
		public boolean isAlive() {
			return false;
		}

		@Override
		public void start() {
		}

		@Override
		public void put(FileDeleterMessage deleteFiles) {
		}

	};
}
