/*
 * Turns the fetched AppItem list into grid cells. It reuses a recycled cell when the grid offers
 * one and inflates app_item otherwise, and Glide loads each icon URL into the cell's image view
 * off the main thread.
 */
package com.alvoro.srirama.navami.photo.frames.newapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoro.srirama.navami.photo.frames.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One grid cell per app: its icon, loaded from its URL, and its name.
 */
public class AppsAdapter extends BaseAdapter {

    private Context context;
    private List<AppItem> apps;

    public AppsAdapter(Context context, List<AppItem> apps, int type) {
        this.context = context;
        // The list is kept by reference, so changes made to it by the caller show up after
        // notifyDataSetChanged.
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an app if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        AppItem app = apps.get(position);
        ((TextView) cell.findViewById(R.id.appName)).setText(app.getName());
        // Starting a Glide load into a reused image view replaces any load still pending there, so
        // a recycled cell does not end up showing an older icon.
        Glide.with(context).load(app.getIcon()).into((ImageView) cell.findViewById(R.id.appIcon));
        return cell;
    }
}
