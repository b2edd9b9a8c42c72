/*
 * Names an indexable item and exposes its owning station path.
 */
package ca.syberia.util.channelpath;

public interface Indexable
{
	String getIndexableName();
	StationPath getStationPath();
}
