package ca.syberia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates a String representation of a List of Lists, using space-padded columns
 * each of a given length.  This class formats the resultant "text cells" - the
 * toString() of each member of the List of Lists.  The default column
 * width is 15 characters, but the user can specify the column widths.
 *
 */
public class TextTable<H, C> {

	private static final int DEFAULT_WIDTH = 15;
	
	private final List<List<C>> m_rows;
	private List<List<H>> m_colHeaders = new ArrayList<>();
	
	/**
	 * The column count is the length of this array. Every row and header row needs at least that
	 * many non-null cells, and extra cells are ignored.
	 */
	private int[] m_colWidths;
	private int m_defaultColWidth = DEFAULT_WIDTH;

	public TextTable() {
		m_rows = new ArrayList<>();
		m_colWidths = new int[0];
	}
	
	public TextTable(int numCols, int defaultWidth) {
		this();
		// The default width must be set before the columns are added, so the new columns pick it
		// up.
		setDefaultColWidth(defaultWidth);
		setNumCols(numCols);
	}
	
	public void addRow(List<C> cols) {
		m_rows.add(cols);
	}

	public int getNumCols() {
		return m_colWidths.length;
	}
	
	public void setNumCols(int newLength) {
		int oldLength = m_colWidths.length;
		int[] tempWidths = m_colWidths;
		m_colWidths = new int[newLength];
		int length = Math.min(oldLength, newLength);
		System.arraycopy(tempWidths, 0, m_colWidths, 0, length);
		// Existing widths are kept and only added columns get the default. With a default of 15,
		// {10, 20} grown to 4 columns gives {10, 20, 15, 15}. Shrinking drops trailing widths.
		if (newLength > oldLength) {
			// pad Arrays up to new length
			Arrays.fill(m_colWidths, oldLength, newLength, m_defaultColWidth);
		}
	}

	public void setColWidths(int[] widths) {
		// The given array is stored as is, so it also sets the column count.
		m_colWidths = widths;
	}
	
	public void setColWidth(int col, int width) {
		m_colWidths[col] = width;
	}

	public int getDefaultColWidth() {
		return m_defaultColWidth;
	}

	public void setDefaultColWidth(int i) {
		// This affects only columns added by later calls to setNumCols.
		m_defaultColWidth = i;
	}

	
	public List<List<H>> getColHeaders() {
		return m_colHeaders;
	}

	public void setColHeaders(List<List<H>> list) {
		m_colHeaders = list;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// compute length of formatted line
		int length = 0;
		// The rule width is the sum of the column widths. For example, 3 columns of 15 give 45
		// characters after the leading '#'.
		for (int coli = 0; coli < this.getNumCols(); coli++) {
			length += m_colWidths[coli];
		}
		
		// print table header
		sb.append('#');
		sb.append(StringHelper.stringRepeatingChar('_', length));
		sb.append('\n');
		
		// print column headers
		for (List<H> headerList : m_colHeaders) {
			// Header rows get a '#' prefix and data rows do not.
			sb.append('#');
			sb.append(getFormattedRow(headerList));
		}
		sb.append('#');
		sb.append(StringHelper.stringRepeatingChar('-', length));
		sb.append('\n');

		// print rows
		for (List<C> colList : m_rows) {
			sb.append(getFormattedRow(colList));
		}
		
		// print table footer
		sb.append('#');
		sb.append(StringHelper.stringRepeatingChar('_', length));
		sb.append('\n');
		
		return sb.toString();
	}

	/**
	 * Receives a list of objects (either H's or C's in a single row) and puts their
	 * String representations into a formatted single line for output in this TextTable.
	 * @param colObjects the objects to concatenate 
	 * @return a line with properly formatted objects concatenated
	 */
	private String getFormattedRow(List<?> colObjects) {
		StringBuilder rowSB = new StringBuilder();
		for (int coli = 0; coli < this.getNumCols(); coli++) {
			Object obj = colObjects.get(coli);
			rowSB.append(getFormattedCell(obj, coli));
		}
		rowSB.append('\n');
		return rowSB.toString();
	}

	/**
	 * Given an object, pad or truncate its String form to the column width
	 * ({@link #m_colWidths}) and return the resulting String.
	 * @param obj the object to pad or truncate [not null]
	 * @param col the number of the column in which this will be displayed (0-indexed)
	 * @return the text, padded or truncated to the column width
	 */
	private String getFormattedCell(Object obj, int col) {
		String s = StringHelper.toFixedLength(obj.toString(), m_colWidths[col]);
		return s;
	}

}
