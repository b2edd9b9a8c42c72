package ca.syberia.acq.fir;

/**
 * FirStage represents one stage of a fir-structured filter. That is, it contains a callable
 * FIR filter coefficient array and its decimation factor.
 *
 * @see		FirTable
 */
public class FirStage {
/** The coefficients of this FirStage. */
	private double stageCoeffs[];
/** The decimation factor for this stage. */
	private int decimation;
	public FirStage(double coeffs[], int decim)	{
		// The array is stored as given, not copied, so later changes by the caller show through
		// getStageCoeffs.
		stageCoeffs = coeffs;
		decimation = decim;
	}
	public int getDecimation()	{
		return decimation;
	}	
	public double [] getStageCoeffs() {
		return stageCoeffs;
	}
}
