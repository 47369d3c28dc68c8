package androidx.leanback.widget;

public class GridRow extends ListRow{
    /**
     * Always at least 1, because setNumRows turns 0 or -3 into 1.
     */
    private int numRows = 1;
	
	public GridRow(HeaderItem headerItem, ObjectAdapter adapter) {
		super(headerItem, adapter);
	}
	
	 /**
     * Returns the number of rows.
     */
    public int getNumRows() {
        return numRows;
    }

    /**
     * Sets the number of rows; values < 1 are replaced by 1.  Default value is 1.
     */
    public void setNumRows(int numRows) {
        if (numRows < 1) {
            numRows = 1;
        }
        this.numRows = numRows;
    }

}
