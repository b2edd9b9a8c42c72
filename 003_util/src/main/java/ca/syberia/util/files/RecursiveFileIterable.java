/*
 * Walks a directory tree depth-first and yields only the entries that are not directories. In each
 * directory those entries come first, then the subdirectories, each group sorted by name. The
 * anonymous iterator keeps a stack of paused per-directory iterators. hasNext does all the
 * advancing and caches the found file in m_next, so every next call must follow a true hasNext. If
 * the root is empty or cannot be listed, hasNext is false at once.
 */
package ca.syberia.util.files;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class RecursiveFileIterable implements Iterable<File> {
	File m_directory;
	
	public RecursiveFileIterable(File directory) {
		m_directory = directory;
	}
	
	public Iterator<File> iterator() {
		return new Iterator<File>() {
			private File m_next;
			private Iterator<File> m_current = getFilesAndDirectories(m_directory);
			private final Stack<Iterator<File>> m_stack = new Stack<Iterator<File>>();
			
			public File next() {
				if(m_next != null) {
					File next = m_next;
					m_next = null;
					return next;
				}
				// Reached when next is called without a preceding true hasNext, or after the
				// cached file was already taken.
				throw new UnsupportedOperationException();
			}
			
			public boolean hasNext() {
				if(m_current == null) return false;
				if(m_next == null) {
					if(!m_current.hasNext()) {
						return hasNextOnPop();
					}
					File next = m_current.next();
					if(!next.isFile()) {
						Iterator<File> filesAndDirectories = getFilesAndDirectories(next);
						// Empty or unlistable directories yield null and are skipped here. Because
						// the sort puts files first, every entry left after a directory is also a
						// directory.
						while(filesAndDirectories == null && m_current.hasNext()) {
							filesAndDirectories = getFilesAndDirectories(m_current.next());
						}						
						if(filesAndDirectories == null) {
							return hasNextOnPop();
						}
						// The parent's iterator is saved so hasNextOnPop can resume it once this
						// subdirectory is used up.
						m_stack.push(m_current);
						m_current = filesAndDirectories;						
						return hasNext();
					}
					m_next = next;
				}
				return m_next != null;
			}
			
			private boolean hasNextOnPop() {
				if(m_stack.isEmpty()) return false;
				m_current = m_stack.pop();
				return hasNext();
			}
			
			public void remove() {
				throw new UnsupportedOperationException();
			}

			private Iterator<File> getFilesAndDirectories(File directory) {
				File[] listFiles = directory.listFiles();
				// Both an unreadable directory (null) and an empty one give null, which callers
				// treat as nothing to descend into.
				if(listFiles == null || listFiles.length == 0) return null;
				List<File> files = Arrays.asList(listFiles);
				Collections.sort(files, new Comparator<File>() {
					public int compare(File o1, File o2) {
						// For example, entries b.txt, a.txt and dir sort as a.txt, b.txt, dir.
						if((o1.isFile() && o2.isFile()) || (o1.isDirectory() && o2.isDirectory())) {
							return o1.getName().compareTo(o2.getName());
						}
						return (o1.isFile()) ? -1 : 1;
					}
				});
				return files.iterator();
			}		
		};
	}
}
