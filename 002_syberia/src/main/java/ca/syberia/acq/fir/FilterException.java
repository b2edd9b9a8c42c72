package ca.syberia.acq.fir;

/** <p>FilterException is thrown when we ask FirTable for an FIR coefficient object<br>
 * at a rate ratio for which we do not have filter coefficients.
 */
public class FilterException extends java.lang.Exception {
/** Construct a filter exception with a String message.
 */
	public FilterException(
		String message)
	{
		// Carries only the message; no rate ratio is kept as a field.
		super(message);
	}
}
