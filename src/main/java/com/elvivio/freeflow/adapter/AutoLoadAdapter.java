/*
 * Base adapter for lists that fetch more data as the user scrolls: subclasses supply the data rows
 * and their count, and the adapter adds one footer row after them. Drawing that footer while more
 * data is expected calls the load-more listener. The owner must then call setLoadOver after each
 * load, both to record whether more data remains and to allow the next call.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvivio.freeflow.R;

public abstract class AutoLoadAdapter extends BaseAdapter {

    public static final int ITEM_TYPE_DATA = 0;
    public static final int ITEM_TYPE_LOADING = 1;
    public static final int ITEM_TYPE_COUNT = 2;

    protected LayoutInflater inflater;
    protected Context mContext;

    private boolean showLoadOver;
    private boolean autoLoad;
    private boolean loadOver;
    private boolean isLoading;

    private OnLoadMoreListener listener;

    public AutoLoadAdapter(Context context) {
        this(context, true);
    }

    public AutoLoadAdapter(Context context, boolean autoLoad) {
        mContext = context;
        this.autoLoad = autoLoad;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With autoLoad on, a non-empty list gets one footer row while loading is not over, and after
     * that only if showLoadOver is set; 20 data rows then give 21 rows. An empty list, or autoLoad
     * off, gets no footer.
     */
    @Override
    public int getCount() {
        int count = getDataCount();
        if (autoLoad) {
            if (loadOver == false) {
                if (count != 0) {
                    count++;
                }
            } else {
                if (showLoadOver && count != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any position at or past the data count is the footer, e.g. position 20 when there are 20
        // data rows.
        return getDataCount() > position ? ITEM_TYPE_DATA : ITEM_TYPE_LOADING;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case ITEM_TYPE_DATA:
                view = getDataView(position, convertView, parent);
                break;
            case ITEM_TYPE_LOADING:
                view = getLoadingView(position, convertView, parent);
                break;
        }

        return view;
    }

    protected abstract View getDataView(int position, View convertView,
                                        ViewGroup parent);

    public abstract int getDataCount();

    protected View getLoadingView(int position, View convertView,
                                  ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_loading_item,
                        null);
            }

            ProgressBar loadingBar = (ProgressBar) convertView.findViewById(R.id.loadingBar);
            TextView loadingText = (TextView) convertView.findViewById(R.id.loadingText);
            // Once loading is over, the footer shows only a no-more text; until then it shows the
            // spinner and a loading text, and asks for more.
            if (loadOver) {
                loadingBar.setVisibility(View.GONE);
                loadingText.setText("没有更多了");

                Log.i("DEBUG", "show load more bar...");
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                loadingText.setText("加载中...");
                loadMore(convertView);

                Log.i("DEBUG", "load more...");
            }
        } catch (Exception e) {
            //ignore
        }
        return convertView;
    }

    public void setLoadOver(boolean loadOver) {
        this.loadOver = loadOver;
        this.isLoading = false;
    }

    public void setShowLoadOver(boolean showLoadOver) {
        this.showLoadOver = showLoadOver;
    }

    private void loadMore(View loadingItem) {
        // isLoading stops repeated redraws of the footer from firing several loads, and stays set
        // until setLoadOver clears it. With no listener the footer is hidden instead.
        if (isLoading == false) {
            if (listener != null) {
                isLoading = true;
                listener.onLoadMore();
            } else {
                loadingItem.setVisibility(View.GONE);
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
