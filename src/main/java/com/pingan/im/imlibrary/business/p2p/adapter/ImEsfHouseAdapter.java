/*
 * RecyclerView adapter over a list of second-hand house beans. Each HouseHolder looks up its four
 * views once, and onBindViewHolder loads the picture through ImageLoaderUtil with default_img as
 * placeholder, then sets the title, a joined info line and the price. A null list is replaced by
 * an empty one in both the constructor and setHouseList, so getItemCount never sees null.
 * setHouseList also redraws every row.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.im.R;
import com.fenralia.imagelibrary.core.ImageLoaderUtil;
import com.pingan.im.imlibrary.business.bean.IMEsfInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of second-hand houses: picture, title, layout/area/floor and total price.
 */
public class ImEsfHouseAdapter extends RecyclerView.Adapter<ImEsfHouseAdapter.HouseHolder> {

    private final Context context;
    private List<IMEsfInfoBean> houseList;

    public ImEsfHouseAdapter(Context context, List<IMEsfInfoBean> houseList) {
        this.context = context;
        this.houseList = houseList != null ? houseList : new ArrayList<IMEsfInfoBean>();
    }

    public void setHouseList(List<IMEsfInfoBean> houseList) {
        this.houseList = houseList != null ? houseList : new ArrayList<IMEsfInfoBean>();
        // The whole list is redrawn, because the adapter cannot tell which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public HouseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HouseHolder(LayoutInflater.from(context).inflate(R.layout.lib_item_im_esf_house, parent, false));
    }

    @Override
    public void onBindViewHolder(HouseHolder holder, int position) {
        IMEsfInfoBean house = houseList.get(position);
        ImageLoaderUtil.loadImage(holder.image, house.getImgUrl(), R.drawable.default_img);
        holder.title.setText(house.getTitle());
        // Layout, area, floor and total floors are joined into one line, e.g. layout "2室1厅", area
        // "89", floor "5" and total "18" give "2室1厅 89㎡ 5/18层".
        holder.info.setText(house.getHouseType() + " " + house.getArea() + "㎡ "
                + house.getCurrentFloor() + "/" + house.getTotalFloor() + "层");
        // Price and unit are joined with no space, e.g. "320" and a unit "X" give "320X".
        holder.price.setText(house.getTotalPrice() + house.getTotalPriceUnit());
    }

    @Override
    public int getItemCount() {
        return houseList.size();
    }

    /**
     * Caches the four looked-up views, so binding a recycled row does no findViewById.
     */
    static class HouseHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView info;
        final TextView price;

        HouseHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_esf_house_img);
            title = itemView.findViewById(R.id.tv_esf_house_title);
            info = itemView.findViewById(R.id.tv_esf_house_info);
            price = itemView.findViewById(R.id.tv_esf_house_price);
        }
    }
}
