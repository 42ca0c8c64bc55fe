package org.evrania.business.main.adapters;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters backed by a plain list. The list is held by reference, so changes the
 * owner makes to it show after notifyDataSetChanged. Subclasses build the rows in getView.
 */
public abstract class ListBaseAdapter extends BaseAdapter {

    private List<?> list;
    private LayoutInflater inflater;

    public ListBaseAdapter(List<?> list, LayoutInflater inflater) {
        this.list = list;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
