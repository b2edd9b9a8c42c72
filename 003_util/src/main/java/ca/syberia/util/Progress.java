package ca.syberia.util;

/**
 * 
 * Marker interface for a progress indicator for the UI.  Note that
 * the meaning of "complete" and the purpose of the operation, etc.
 * is not enforced here, nor is there some standard way of
 * interpreting or sub-dividing the progress.
 */
public interface Progress {

}
