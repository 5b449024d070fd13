/*
 * Lists map search results (AMap PoiItem), each with a title, its distance from the current
 * position, its address and a selection mark. Selection state lives in a separate JSONArray passed
 * to setDatas and is read by row position under the key isSelect. Distances come from
 * calculateDistance, measured from the last non-null LatLng that was passed in. Row clicks hand
 * the POI's latitude, longitude and position to the OnSendLocationAdapter listener. The adapter
 * never changes the selection flags itself; the caller has to update them and call setDatas again.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.cydavel.personal.R;

import java.util.ArrayList;
import java.util.List;

public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.ViewHolder> {

    //数据源
    private List<PoiItem> pois;
    //上下文
    private Context context;
    //当前经纬度
    private LatLng latLng;
    //选择标记
    private JSONArray select;

    public SendLocationAdapter(List<PoiItem> pois,Context context) {
        if (pois == null) {
            this.pois = new ArrayList<>();
        }else {
            this.pois = pois;
        }
        this.context = context;
    }

    public void setDatas(List<PoiItem> pois,JSONArray select,LatLng latLng) {
        this.pois = pois;
        this.select = select;
        if (latLng != null) {
            this.latLng = latLng;
        }
        notifyDataSetChanged();
    }

    @Override
    public SendLocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_location,parent, false);
        return new SendLocationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SendLocationAdapter.ViewHolder holder, final int position) {
        final PoiItem item = pois.get(position);
        holder.item_send_location_title.setText(item.getTitle());
        if (latLng == null) {
            holder.item_send_location_km.setText("--km");
        } else {
            LatLng latLng2 = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            // Bands: under 100 shows 100m内, 100 to 999 shows whole metres such as 250m, and 1000
            // or more is divided by 1000.0. So 1534 shows as 1.534km and 2000 as 2.0km.
            int distance = calculateDistance(latLng,latLng2);
            //小于1000米时以米显示
            if (distance < 1000) {
                if(distance < 100){
                    holder.item_send_location_km.setText("100m内");
                } else {
                    holder.item_send_location_km.setText(distance + "m");
                }
            } else {
                holder.item_send_location_km.setText(distance / 1000.0 + "km");
            }
        }
        // City, district and snippet are joined with no separator between them.
        holder.item_send_location_des.setText(item.getCityName()+item.getAdName()+item.getSnippet());
        // isSelect is looked up at the same index as the POI, so select must list entries in the
        // same order as pois and be at least as long.
        if (select.getJSONObject(position).getBoolean("isSelect")) {
            holder.item_send_location_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_send_location_img.setVisibility(View.GONE);
        }
        holder.item_send_location_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendLocationAdapter != null) {
                    onSendLocationAdapter.clickItem(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude(),position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder{

        //布局
        private RelativeLayout item_send_location_layout;
        //标题
        private TextView item_send_location_title;
        //距离
        private TextView item_send_location_km;
        //描述
        private TextView item_send_location_des;
        //选择
        private ImageView item_send_location_img;

        public ViewHolder(View itemView) {
            super(itemView);
            item_send_location_layout = (RelativeLayout) itemView.findViewById(R.id.item_send_location_layout);
            item_send_location_title = (TextView) itemView.findViewById(R.id.item_send_location_title);
            item_send_location_km = (TextView) itemView.findViewById(R.id.item_send_location_km);
            item_send_location_des = (TextView) itemView.findViewById(R.id.item_send_location_des);
            item_send_location_img = (ImageView) itemView.findViewById(R.id.item_send_location_img);
        }
    }

    /**
     * 根据经纬计算距离
     * @param from
     * @param to
     * @return
     */
    public int calculateDistance(LatLng from,LatLng to) {

        // The longer overload takes longitude before latitude, so the fields are passed in that
        // order here.
        return calculateDistance(from.longitude,from.latitude,to.longitude,to.latitude);
    }

    /**
     * Scales each coordinate by the same constant and builds each point's unit-sphere vector from
     * sin and cos. asin of half the chord length gives half the central angle. The final constant
     * turns that into the count the callers display as metres, and the int cast truncates rather
     * than rounds.
     */
    public int calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {

        double lon1 = longitude1 * 0.01745329251994329;
        double lat1 = latitude1 * 0.01745329251994329;
        double lon2 = longitude2 * 0.01745329251994329;
        double lat2 = 0.01745329251994329 * latitude2;
        double sinLon1 = Math.sin(lon1);
        double sinLat1 = Math.sin(lat1);
        double cosLon1 = Math.cos(lon1);
        double cosLat1 = Math.cos(lat1);
        double sinLon2 = Math.sin(lon2);
        double sinLat2 = Math.sin(lat2);
        double cosLon2 = Math.cos(lon2);
        double cosLat2 = Math.cos(lat2);
        //两点在单位球面上的弦向量,由弦长求球面距离
        double[] chord = {cosLon1 * cosLat1 - cosLon2 * cosLat2, cosLat1 * sinLon1 - cosLat2 * sinLon2, sinLat1 - sinLat2};
        return (int) (Math.asin(Math.sqrt(chord[0] * chord[0] + chord[1] * chord[1] + chord[2] * chord[2]) / 2.0) * 1.27420015798544E07);
    }

    
    /**
     * Null until setOnSendLocationAdapter is called, and row clicks are ignored while it is null.
     */
    private OnSendLocationAdapter onSendLocationAdapter;

    public interface OnSendLocationAdapter{
        
        /**
         * Arguments come in the order latitude, longitude, then the bound row position.
         */
        public void clickItem(double lant,double lont,int position);
        
    }

    public void setOnSendLocationAdapter(OnSendLocationAdapter onSendLocationAdapter) {
        this.onSendLocationAdapter = onSendLocationAdapter;
    }
}
