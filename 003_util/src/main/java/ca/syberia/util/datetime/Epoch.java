package ca.syberia.util.datetime;

import ca.syberia.util.DateFormats;
import ca.syberia.util.EqualsHelper;

/**
 * An epoch is a finite or infinite time interval during which something occurs. An epoch is defined as an interval
 * expressed in Epoch time (probably in seconds, but milliseconds is
 * possible too.) Each epoch is inclusive of the {@link #getStart start time} and exclusive of the {@link #getEnd end
 * time}.
 */
public class Epoch {
	/**
	 * Value of the epoch end when the epoch will last "forever" (i.e. have no end.)
	 */
	public static final Double FOREVER = null;

	/**
	 * m_start is never null because the constructor rejects null. m_end is null (FOREVER) when the
	 * epoch has no end.
	 */
	private final Double m_start;
	private final Double m_end;

	/**
	 * Construct an epoch that starts at the given time and has no end.
	 * 
	 * @param start
	 *            the start time of the epoch expressed in Epoch time.
	 */
	public Epoch(double start) {
		this(Double.valueOf(start));
	}

	/**
	 * Construct an epoch that starts at the given time and has no end.
	 * 
	 * @param start
	 *            the start time of the epoch expressed in Epoch time. Should not be {@code null}.
	 */
	public Epoch(Double start) {
		this(start, Epoch.FOREVER);
	}

	/**
	 * Construct an epoch that starts at the given start time and ends at the given end time.
	 * 
	 * @param start
	 *            the start time of the epoch expressed in Epoch time.
	 * @param end
	 *            the end time of the epoch expressed in Epoch time. If it is {@code null} then the epoch will have no end
	 *            (i.e. it lasts "forever").
	 */
	public Epoch(double start, Double end) {
		this(Double.valueOf(start), end);
	}

	/**
	 * Both bounds are boxed here, so an epoch built this way is never forever.
	 */
	public Epoch(double start, double end) {
		this(Double.valueOf(start), Double.valueOf(end));
	}

	/**
	 * Construct an epoch that starts at the given start time and ends at the given end time.
	 * 
	 * @param start
	 *            the start time of the epoch expressed in Epoch time. Should not be {@code null}.
	 * @param end
	 *            the end time of the epoch expressed in Epoch time. If it is {@code null} then the epoch will have no
	 *            end (i.e. it lasts "forever").
	 */
	public Epoch(Double start, Double end) {
		if (start == null) {
			throw new IllegalArgumentException("Epoch start cannot be null.");
		}
		m_start = start;
		m_end = end;
	}

	/**
	 * Get the start time of this epoch expressed in Epoch time.
	 * 
	 * @return the start time of this epoch expressed in Epoch time.
	 */
	public Double getStart() {
		return m_start;
	}

	/**
	 * Get the end time of this epoch expressed in Epoch time.
	 * 
	 * @return the end time of this epoch expressed in Epoch time.
	 */
	public Double getEnd() {
		return m_end;
	}

	/**
	 * Does this epoch contain the given time? This epoch contains the time if the given time is greater than or equal
	 * to the {@link #getStart() start time} and less than the {@link #getEnd end time}.
	 * 
	 * @param time
	 *            the time to check.
	 * @return true if this epoch contains the given time.
	 */
	public boolean contains(double time) {
		// The interval is half-open: [10, 20) contains 10 but not 20. A FOREVER end has no upper
		// bound.
		return (m_start != null) && (m_start <= time) && (m_end == FOREVER || time < m_end);
	}

	/**
	 * Does this epoch last "forever" (i.e. end == {@link #FOREVER})?
	 * 
	 * @return true if {@link #getEnd()} is {@link #FOREVER}.
	 */
	public boolean isForever() {
		return m_end == FOREVER;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && obj.getClass() == Epoch.class) {
			Epoch that = (Epoch) obj;
			return equalTimesOrBothNull(m_start, that.m_start) && equalTimesOrBothNull(m_end, that.m_end);
		} else {
			return false;
		}
	}

	/**
	 * A null time equals only another null time. Non-null times are compared with
	 * EqualsHelper.equalTimes rather than Double.equals.
	 */
	private static boolean equalTimesOrBothNull(Double time1, Double time2) {
		if (time1 == null || time2 == null) {
			return time1 == time2;
		} else {
			return EqualsHelper.equalTimes(time1, time2);
		}
	}

	@Override
	public int hashCode() {
		// The start time needs no null check because it is never null. A FOREVER end adds nothing
		// to the hash.
		int result = 17 + m_start.hashCode();
		if (m_end != null) {
			result = 31 * result + m_end.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		// The "[start, end)" notation matches the inclusive start and exclusive end.
		return '[' + DateFormats.getISO8601WithMillis().format(getStart().doubleValue()) + ", "
				+ (getEnd() == null ? "forever" : DateFormats.getISO8601WithMillis().format(getEnd().doubleValue())) + ')';
	}

}
