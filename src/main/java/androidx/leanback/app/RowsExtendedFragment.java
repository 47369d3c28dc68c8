package androidx.leanback.app;

import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.GridRowPresenter;
import androidx.recyclerview.widget.RecyclerView;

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
	public void setWindowAlignmentFromTop(int alignedTop)
	{
		super.setAlignment(alignedTop);
	}
	@Override
	void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder view, int selectedPosition, int subposition)
	{
		super.onRowSelected(parent, view, selectedPosition, subposition);
		selectedRowPosition = selectedPosition;
	}
	
	public void selectSelectedRowItem(int itemPosition)
	{
		if(selectedRowPosition != -1)
        {
			try {
				// Every row in the adapter must be a GridRow; the selection goes to that row's own
				// grid view. Only a NullPointerException is caught here; a failed cast still throws.
				GridRow selectedRow = (GridRow) getAdapter().get(selectedRowPosition);
				((GridRowPresenter.ViewHolder) getRowViewHolder(selectedRowPosition)).getGridView()
						.setSelectedPosition(itemPosition);
			} catch ( NullPointerException nullExp) {
				nullExp.printStackTrace();
			}
        }
	}
}
