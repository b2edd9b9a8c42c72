/*
 * Holds one trigger record made of fixed fields and turns it into, or reads it from, a
 * fixed-length big-endian byte layout. Each offset starts where the field before it ends. An
 * instance is filled either by the field constructor or by readFrom, and readFrom rejects any
 * length other than getDataLength(). writeTo mirrors readFrom field for field, so a record written
 * and read back at the same offset comes back unchanged. startTimeString shows the start as a UTC
 * time of day, and toFullString lists every field.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StaLtaTrigger extends TriggerPacket
{
	/**
	 * The station ID takes a fixed 12-byte slot at the start of the record.
	 */
	private static final int SIZEOF_STNID = 12;
	private static final int OFFSET_TO_STNID = 0;
	private static final int OFFSET_TO_ID = OFFSET_TO_STNID + SIZEOF_STNID;
	private static final int OFFSET_TO_TIME = OFFSET_TO_ID + 4;
	private static final int OFFSET_TO_DURATION = OFFSET_TO_TIME + 8;
	private static final int OFFSET_TO_LTA_START = OFFSET_TO_DURATION + 4;
	private static final int OFFSET_TO_LTA_END = OFFSET_TO_LTA_START + 4;
	private static final int OFFSET_TO_PEAK_STA = OFFSET_TO_LTA_END + 4;
	private static final int OFFSET_TO_PEAK_TO_PEAK = OFFSET_TO_PEAK_STA + 4;
	private static final int OFFSET_TO_TIME_TO_PEAK = OFFSET_TO_PEAK_TO_PEAK + 4;
	private static final int OFFSET_TO_HALF_PERIOD = OFFSET_TO_TIME_TO_PEAK + 4;
	private static final int OFFSET_TO_PHASE = OFFSET_TO_HALF_PERIOD + 4;
	/**
	 * Comes to 56 bytes: the 12-byte ID, two 4-byte ints, one 8-byte double and seven 4-byte
	 * floats.
	 */
	private static final int DATA_LENGTH = OFFSET_TO_PHASE + 4;
	
	/**
	 * One instance is shared by every trigger and is created lazily by startTimeString.
	 */
	protected static DateFormat dateFormat = null;
	
	String stnID;
	int triggerID;
	double startTime;
	float duration;
	float ltaAtStart;
	float ltaAtEnd;
	float peakSta;
	float maxPeakToPeak;
	float timeToPeak;
	float halfPeriod;
	int phase;
	
	public StaLtaTrigger( 
		String stationId,
		int triggerId,
		double start,
		float theDuration,
		float longTermAvgAtStart,
		float longTermAvgAtEnd,
		float peakShortTermAvg,
		float maxFromPeakToPeak,
		float theTimeToPeak,
		float theHalfPeriod,
		int thePhase )
	{
		stnID = stationId;
		triggerID = triggerId;
		startTime = start;
		duration = theDuration;
		ltaAtStart = longTermAvgAtStart;
		ltaAtEnd = longTermAvgAtEnd;
		peakSta = peakShortTermAvg;
		maxPeakToPeak = maxFromPeakToPeak;
		timeToPeak = theTimeToPeak;
		halfPeriod = theHalfPeriod;
		phase = thePhase;
	}
	
	/**
	 * All fields come from readFrom, so if it throws InvalidInputException no object is created.
	 */
	public StaLtaTrigger(byte[] buffer, int offset, int length) throws InvalidInputException
	{
		readFrom( buffer, offset, length );
	}
	
	/**
	 * The caller must provide at least getDataLength() bytes from offset onward; this method
	 * checks no bounds.
	 */
	public void writeTo(byte[] buffer, int offset)
	{
			BigEndian.writeString( buffer, offset + OFFSET_TO_STNID, stnID, SIZEOF_STNID ); 
			BigEndian.writeInt( buffer, offset + OFFSET_TO_ID, triggerID );
			BigEndian.writeDouble( buffer, offset + OFFSET_TO_TIME, startTime );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_DURATION, duration );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_LTA_START, ltaAtStart );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_LTA_END, ltaAtEnd );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_PEAK_STA, peakSta );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_PEAK_TO_PEAK, maxPeakToPeak );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_TIME_TO_PEAK, timeToPeak );
			BigEndian.writeFloat( buffer, offset + OFFSET_TO_HALF_PERIOD, halfPeriod );
			BigEndian.writeInt( buffer, offset + OFFSET_TO_PHASE, phase );
	}
	
	public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException
	{
		// Checks both the exact length and that the buffer holds it; for example, offset 10 with
		// length 56 needs a buffer of at least 66 bytes.
		if (length != getDataLength() || buffer.length < offset + length)
		{
			throw new InvalidInputException( "StaLtaTrigger" );
		}
		
		// The check throws before any field is assigned, so a rejected call leaves the earlier
		// values as they were.
		stnID = BigEndian.readString( buffer, offset + OFFSET_TO_STNID, SIZEOF_STNID );
		triggerID = BigEndian.readInt( buffer, offset + OFFSET_TO_ID );
		startTime = BigEndian.readDouble( buffer, offset + OFFSET_TO_TIME );
		duration = BigEndian.readFloat( buffer, offset + OFFSET_TO_DURATION );
		ltaAtStart = BigEndian.readFloat( buffer, offset + OFFSET_TO_LTA_START );
		ltaAtEnd = BigEndian.readFloat( buffer, offset + OFFSET_TO_LTA_END );
		peakSta = BigEndian.readFloat( buffer, offset + OFFSET_TO_PEAK_STA );
		maxPeakToPeak = BigEndian.readFloat( buffer, offset + OFFSET_TO_PEAK_TO_PEAK );
		timeToPeak = BigEndian.readFloat( buffer, offset + OFFSET_TO_TIME_TO_PEAK );
		halfPeriod = BigEndian.readFloat( buffer, offset + OFFSET_TO_HALF_PERIOD );
		phase = BigEndian.readInt( buffer, offset + OFFSET_TO_PHASE );
	}
	
	
	
	public String startTimeString()
	{
		if (dateFormat == null)
		{
			dateFormat = new SimpleDateFormat( "HH:mm:ss.SSS" );
			dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		}

		// startTime is in seconds, and the cast truncates the milliseconds; for example, 12.3456 s
		// becomes 12345 ms, shown as 00:00:12.345. Only the time of day is printed and the date is
		// dropped.
		long millis = (long)(1000.0 * startTime);
		
		return dateFormat.format( new Date( millis ) );
	}
	
	public String toString()
	{
		
		Format durFmt = new Format( "%.3f" );
		
		// Fields appear as station, trigger ID, phase, start time and duration.
		String str = stnID
			+ "-" + triggerID
			+ ":" + phase
			+ "  " + startTimeString()
			+ "  " + durFmt.form( duration );
		
		return str;
	}
	
	public int getDataLength()
	{
		return DATA_LENGTH;
	}
	
	public String getStnID()
	{
		return stnID;
	}
	
	public int getTriggerID()
	{
		return triggerID;
	}
	
	public double getStartTime()
	{
		return startTime;
	}
	
	public float getDuration()
	{
		return duration;
	}
	
	public float getLtaAtStart()
	{
		return ltaAtStart;
	}
	
	public float getLtaAtEnd()
	{
		return ltaAtEnd;
	}
	
	public float getPeakSta()
	{
		return peakSta;
	}
	
	public float getMaxPeakToPeak()
	{
		return maxPeakToPeak;
	}
	
	public float getTimeToPeak()
	{
		return timeToPeak;
	}
	
	public float getHalfPeriod()
	{
		return halfPeriod;
	}
	
	public int getPhase()
	{
		return phase;
	}
	
	public float getPeakRatio()
	{
		// A start LTA that is zero, negative or NaN is replaced by 1; for example, peakSta 6 with
		// ltaAtStart 2 gives 3, and with ltaAtStart 0 gives 6.
		final float den = (ltaAtStart > 0.0f) ? ltaAtStart : 1.0f;
		return peakSta/den;
	}
	
	/**
	 * Joins every field with " : " in the same order as the byte layout.
	 */
	public String toFullString()
	{
		String sep = " : ";
		StringBuffer str = new StringBuffer();
		
		str.append( getStnID() );
		str.append( sep + getTriggerID() );
		// The start time is printed as raw seconds here, not through startTimeString.
		str.append( sep + getStartTime() );
		str.append( sep + getDuration() );
		str.append( sep + getLtaAtStart() );
		str.append( sep + getLtaAtEnd() );
		str.append( sep + getPeakSta() );
		str.append( sep + getMaxPeakToPeak() );
		str.append( sep + getTimeToPeak() );
		str.append( sep + getHalfPeriod() );
		str.append( sep + getPhase() );
		
		return str.toString();
	}
	
}
