/*
 * Presenter for rows whose horizontal grid may show more than one line of items. Binding a row
 * casts its item to GridRow and passes that row count to the grid view. The last view holder
 * initialized or bound is kept, so the getters and setSelectedPosition act on that one row and
 * need a holder to exist first.
 */
package androidx.leanback.widget;

public class GridRowPresenter extends ListRowPresenter {
	
	private ViewHolder viewHolder;
    public  HorizontalGridView getGridView() {
    	return viewHolder.getGridView();
    }
    
    public  ViewHolder getViewHolder() {
    	return viewHolder;
    }
    
	protected void initializeRowViewHolder(ViewHolder vh) {
		super.initializeRowViewHolder(vh);
		viewHolder=vh;
	}
	
	@Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        viewHolder=(ViewHolder)holder;
        // Each item bound here must be a GridRow; any other row type fails this cast.
        GridRow gridRowItem = (GridRow) item;
        viewHolder.getGridView().setNumRows(gridRowItem.getNumRows());
    }
	
	public void setSelectedPosition(int position) {
		viewHolder.getGridView().setSelectedPosition(position);
	}
	
	/**
	 * Returning false turns off the list presenter's default select effect for these rows.
	 */
	@Override
    public boolean isUsingDefaultListSelectEffect() {
        return false;
    }

}
