package ca.syberia.util;

/**
 * Gives an application's services through getters without parameters
 * (<code>getXxx()</code> returning a {@link Service}), which
 * {@link GlobalServiceLocator} finds by reflection.
 */
public interface ServiceLocator
{
}
