/*
 * Wraps a yfile object held by the native library nmxqjni, which is loaded once when the class is
 * first initialized. The no-argument constructor asks native code to build the object. Every
 * getter and setter then reads or writes station, sensor, location and calibration metadata
 * through native calls. Only the one-argument constructor sets handle in Java.
 */
package ca.syberia.acq;

/**
 * This is the Java part of a JNI implementation for a Java data access
 * to a yfile whose methods are implemented in the native library nmxqjni.
 */

public class YFile {
	private int handle;
	static {System.loadLibrary("nmxqjni");}
	
		/**
		 * Stores the given handle without calling the native constructor.
		 */
		public YFile(int h) {
			handle=h;
		}
		/**
		 * Any exception from the native constructor is printed and swallowed, so the object is
		 * still returned to the caller.
		 */
		public YFile() {
			try { YFileConstructor(); }
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("ERROR in DLL");
			}
		}
		private native void YFileConstructor();
		
		public native void dispose();
		
		/**
		 * Ties native disposal to garbage collection, so dispose runs whenever the collector
		 * finalizes this object.
		 */
		public void finalize() {    
			dispose();		}
		
		public int getHandle() {
			return handle;		}
	
		/**
		 * Setters take text or double values; getters return the same kinds.
		 */
		public native void setStationName(String stationName);
		public native void setOrientation(String orientation);
		public native void setComments(String commentsString);
		public native void setNetworkID(String network);
		public native void setFormat(String format);
		public native void setSensorType(String sensorType);
		public native void setSensitivityUnits(String sensitivityUnits);
		public native void setCalUnits(String calibrationUnits);
		public native void setSensitivity(double sensitivity);
		public native void setSensitivityFreq(double sensitivityFreq);
		public native void setResponseFile(String responseFile);
		public native void setLatitude(double lat);
		public native void setLongitude(double lon);
		public native void setElevation(double ele);
		public native void setDepth(double depth);
		public native void setAzimuth(double azimuth);
		public native void setDip(double dip);
		public native String getStationName();
		public native String getStationID();
		public native String getOrientation();
		public native String getComments();
		public native String getNetworkID();
		public native String getFormat();
		public native String getSensorType();
		public native String getSensitivityUnits();
		public native String getCalUnits();
		public native double getSensitivity();
		public native double getSensitivityFreq();
		public native String getResponseFile();
		public native double getLatitude();
		public native double getLongitude();
		public native double getElevation();
		public native double getDepth();
		public native double getAzimuth();
		public native double getDip();
}
