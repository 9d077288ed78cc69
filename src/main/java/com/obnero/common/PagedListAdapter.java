/*
 * Base adapter over an app container filled page by page. addData is posted to the handler, so the
 * list change and notifyDataSetChanged happen together on the adapter's thread, and subclasses
 * supply the row views.
 */
package com.obnero.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnero.bean.AppContainer;

public abstract class PagedListAdapter extends BaseAdapter {
    protected Context mContext;
    protected AppContainer container = new AppContainer();
    protected Handler handler = new Handler();

    public PagedListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * @param container
     */
    protected void addData(final AppContainer container) {
        if (container != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Items from each page are appended, while its totals replace the earlier
                    // ones; a null container is ignored.
                    PagedListAdapter.this.container.appLists.addAll(container.appLists);
                    PagedListAdapter.this.container.totalPage = container.totalPage;
                    PagedListAdapter.this.container.totalItem = container.totalItem;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public AppContainer getContainer() {
        return container;
    }

    public void setContainer(AppContainer container) {
        // Replaces the container without notifying observers. A pending addData writes into
        // whichever container is current when it runs, since it reads the field at that time.
        this.container = container;
    }

    @Override
    public int getCount() {
        return container.appLists.size();
    }

    public Object getItem(int position) {
        return container.appLists.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when items shift.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

}
