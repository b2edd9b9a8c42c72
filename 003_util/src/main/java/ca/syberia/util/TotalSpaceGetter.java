package ca.syberia.util;

/**
 * Get the total space available in the filesystem of a "node" in the storage patch.
 */
public interface TotalSpaceGetter {
    
    /**
     * Implementations decide how storageArea maps to a filesystem.
     */
    long getTotalSpace(String storageArea);

}
