package ca.syberia.util;

/** This class provides static utilities for building real-time
 * acquisition systems.
 */

public class Realtime
{


  /**  getMinSecString takes a time in decimal seconds and returns a
	  formatted string representing that time in minutes
	  and seconds. The format used is MM:SS.sss.
  */
  public static String getMinSecString(double time)
  {
		Format minFmt = new Format("%02d");
		Format secFmt = new Format("%06.3f");
    // 125.5 gives "02:05.500". Whole hours are dropped, so 3725.0 also gives "02:05.000".
    int secs = (int)time;
    return
      minFmt.form( (secs%3600)/60 ) + ":" + secFmt.form(time % 60);
  }
}
