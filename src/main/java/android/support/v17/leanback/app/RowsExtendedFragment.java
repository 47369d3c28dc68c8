package android.support.v17.leanback.app;

import android.support.v17.leanback.widget.GridRow;
import android.support.v17.leanback.widget.GridRowPresenter;
import android.view.View;
import android.view.ViewGroup;

public class RowsExtendedFragment extends RowsFragment{

	/**
	 * -1 means no row has been selected yet. Until onRowSelected runs, selectSelectedRowItem does
	 * nothing.
	 */
	int selectedRowPosition=-1;
	public RowsExtendedFragment()
	{
		super();
	}
	@Override
	public void setWindowAlignmentFromTop(int alignedTop)
	{
		super.setWindowAlignmentFromTop(alignedTop);
	}
	@Override
	protected void onRowSelected(ViewGroup parent, View view, int selectedPosition, long rowId)
	{
		super.onRowSelected(parent, view, selectedPosition, rowId);
		selectedRowPosition = selectedPosition;
	}
	
	public void selectSelectedRowItem(int itemPosition)
	{
		if(selectedRowPosition != -1)
        {
			try {
				// Every row in the adapter must be a GridRow backed by a GridRowPresenter. Only a
				// NullPointerException is caught here; a failed cast still throws.
				GridRow selectedRow = (GridRow) getAdapter().get(selectedRowPosition);
				GridRowPresenter row_presenter = (GridRowPresenter) getAdapter().getPresenter(selectedRow);	
	        	row_presenter.setSelectedPosition(itemPosition);
			} catch ( NullPointerException nullExp) {
				nullExp.printStackTrace();
			}
        }
	}
}
