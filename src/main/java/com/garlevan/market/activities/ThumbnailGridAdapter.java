/*
 * Supplies square image cells for a settings grid, one per drawable name in the list. The cell
 * whose name matched the selection given at construction gets a white background.
 */
package com.garlevan.market.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlevan.market.views.GameView;

import java.util.List;

class ThumbnailGridAdapter extends BaseAdapter {

    private List<String> thumbnailList;
    private Context context;
    private int selectedIndex = 0;

    /**
     * indexOf returns -1 when selected is absent, so no cell is highlighted; the list is kept by
     * reference, not copied.
     */
    public ThumbnailGridAdapter(Context context, List<String> thumbnailList, String selected) {
        this.context = context;
        this.thumbnailList = thumbnailList;
        selectedIndex = thumbnailList.indexOf(selected);
    }

    @Override
    public int getCount() {
        return thumbnailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // New cells are sized only once; a recycled convertView keeps the size and padding it was
        // given when it was created.
        if (convertView == null) {
            imageView = new ImageView(context);
            float density =  GameView.getGameHolder().getScreenLayout().density;
            // Sizes are in dp scaled by the layout's density. At density 2.0 a cell is 140
            // px square with 12 px padding.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int)(70.0f * density),(int)(70.0f * density)));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding((int)(6.0f * density), (int)(6.0f * density), (int)(6.0f * density), (int)(6.0f * density));
        } else {
            imageView = (ImageView) convertView;
        }
        // Reset first, because a recycled view may still carry the white highlight from another
        // position.
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (position == selectedIndex) {
            imageView.setBackgroundColor(Color.WHITE);
        }
        String name = thumbnailList.get(position);
        // Names resolve to drawable ids at run time; an unknown name gives id 0.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        imageView.setImageResource(resId);
        return imageView;
    }
}
