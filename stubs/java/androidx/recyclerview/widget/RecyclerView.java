// Stand-in for AndroidX's RecyclerView (not served here): the adapter it shows and its holders' positions.
package androidx.recyclerview.widget;

import support.ItemAdapter;

public class RecyclerView {
    private ItemAdapter adapter;

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    /** The holder's adapter position, or -1 when it is not bound in this view. */
    public int getAdapterPositionInRecyclerView(ViewHolder holder) {
        return holder.ownerRecyclerView == this ? holder.position : -1;
    }

    public static class ViewHolder {
        public RecyclerView ownerRecyclerView;
        public ItemAdapter boundAdapter;
        public int position = -1;

        /** Binds this holder to row position of the view's current adapter. */
        public void bind(RecyclerView recyclerView, int position) {
            ownerRecyclerView = recyclerView;
            boundAdapter = recyclerView.getAdapter();
            this.position = position;
        }
    }
}
