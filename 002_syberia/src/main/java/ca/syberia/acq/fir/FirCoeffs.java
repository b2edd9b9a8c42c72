package ca.syberia.acq.fir;

import java.util.Enumeration;
import java.util.Vector;

public class FirCoeffs {
/** A list of FIR-structured decimation stages.*/
	private Vector stages;
/** The number of stages passed to the constructor. */
	private int numStages = 0;
/** The decimation ratio - the input sampling rate divided by the output sampling
 * rate - or, equivalently the product of the decimation ratios of each stage.<br>
 * eg, {2,2} would give a decimation of 4:1 while {8, 2} would give 16:1.
 */
	private int decimation = 1;

/** The constructor accepts a FirStage[], and assembles the full FIR request. */
	public FirCoeffs(FirStage [] fstages)  {
		// A null array leaves an empty vector, zero stages and a decimation of 1.
		stages = new Vector();
		/* build the stage vector from the input decimate-by-N coefficients		*/
		if (fstages != null) {
			numStages = fstages.length;
			for (int i = 0; i < numStages; i++) {
				// Stages keep input order; the running product gives the overall ratio, e.g. {8,
				// 2} gives 16.
				decimation *= fstages[i].getDecimation();
				stages.addElement(fstages[i]);
			}
		}
	}
	public int getNumStages()	{
		return numStages;
	}
	public int getDecimation()	{
		return decimation;
	}
/** The ith stage from this coefficient request. */
	public FirStage getStage(
		int i)
	{
		// Indexes at or past numStages return null; a negative index goes on to elementAt, which
		// throws.
		if (i<numStages) {
			return (FirStage)stages.elementAt(i);
		} else 			
			return null;
	}
	public Enumeration elements() {
		return stages.elements();
	}
}
