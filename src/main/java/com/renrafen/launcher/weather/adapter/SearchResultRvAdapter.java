/*
 * Shows a list of cities as rows, each displaying the city's longName, and reports taps to one
 * optional listener by adapter position. RecyclerView's create and bind callbacks pass straight to
 * createCityViewHolder and bindCityViewHolder. setCities replaces the whole list and redraws every
 * row.
 */
package com.renrafen.launcher.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.weatherdata.core.module.city.CityData;

import java.util.List;

public class SearchResultRvAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<CityData> cities;

    private OnItemClickListener itemClickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCityViewHolder is the only source of holders here, whatever
        // the view type.
        bindCityViewHolder((CityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    public SearchResultRvAdapter(Context context, List<CityData> cities) {
        this.cities = cities;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout params are dropped; the next line sets
        // full width and content height instead.
        View view = inflater.inflate(R.layout.item_rv_weather_search_city_result, null);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CityViewHolder(view);
    }

    public void bindCityViewHolder(final CityViewHolder holder, int position) {
        // The list is non-null whenever a bind happens, since getItemCount reports 0 for a null
        // list and nothing is then bound.
        holder.cityNameView.setText(cities.get(position).longName);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at click time rather than captured at bind time, so a row
                // that moved since binding still reports where it is now. The listener is also
                // looked up at click time, so one set after binding still works.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return cities == null ? 0 : cities.size();
    }

    public void setCities(List<CityData> cities) {
        // The caller's list is kept by reference, not copied, so later changes to it show up at
        // the next bind.
        this.cities = cities;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = itemView.findViewById(R.id.tv_search_city_result_city_name);
        }
    }
}
