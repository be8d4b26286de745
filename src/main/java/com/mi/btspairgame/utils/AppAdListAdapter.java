/*
 * Backs a list of ad rows with a JSONArray: each row shows an object's app_name and p_name and
 * loads its icon_url into a square image through Picasso. Rows are recycled through a ViewHolder
 * stored as the view's tag, so findViewById runs only when a row is inflated. getItem and
 * getItemId return null and 0, so the ads array is the only source of row data.
 */
package com.mi.btspairgame.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.btspairgame.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdListAdapter extends BaseAdapter {


    private final int width;
    Context context;
    JSONObject currentAd = null;
    private LayoutInflater l_Inflater;
    JSONArray ads;

    public AppAdListAdapter(Context context, JSONArray ads, int width) {
        this.ads = ads;
        this.width = width;
        l_Inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return ads.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // Inflating with a null parent discards the root layout parameters of the item layout.
            view = l_Inflater.inflate(R.layout.app_ad_list_item, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.txtAdAppTitle);
            holder.packageName = view.findViewById(R.id.txtAdAppPackage);
            holder.logo = view.findViewById(R.id.imgAdAppLogo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //  SIZE
        holder.logo.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        try {
            currentAd = ads.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each key is read in its own try block, so a missing key skips only that field.
        try {
            holder.title.setText(currentAd.getString("app_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            holder.packageName.setText(currentAd.getString("p_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String logoUrl = null;
        try {
            logoUrl = currentAd.getString("icon_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Picasso loads the icon asynchronously and sets it into the view when it is ready.
        Picasso.get().load(logoUrl).into(holder.logo);

        return view;
    }
    class ViewHolder {
        TextView title;
        ImageView logo;
        TextView packageName;
    }

}
