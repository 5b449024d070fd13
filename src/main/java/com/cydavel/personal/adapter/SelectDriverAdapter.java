/*
 * Shows driver applications from a fastjson array, one row per JSONObject, with apply time, order
 * count, avatar, plate number, a short name plus car type label and the offered price. Every bind
 * reads its fields by key from the object at that position, and nothing parsed is kept between
 * binds. Each row has three actions: dialling the driver's mobile, opening DriverInfoActivity for
 * the driverId, and an agree button that reports the row position. That position goes to the
 * listener given to setOnSelectDriverListener, which is the only route by which an agree click
 * leaves the adapter. setDatas swaps the whole array and redraws all rows.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class SelectDriverAdapter extends RecyclerView.Adapter<SelectDriverAdapter.ViewHolder> {


    //司机申请数据源
    private JSONArray datas;
    //上下文
    private Context context;
    //2位小数
    private DecimalFormat df = new DecimalFormat("######0.00");


    public SelectDriverAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Stores the reference rather than copying it, so later changes to the passed array appear on
     * the next bind. notifyDataSetChanged rebinds every visible row.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public SelectDriverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_driver,parent, false);
        return new SelectDriverAdapter.ViewHolder(view);
    }

    /**
     * Holders are recycled, so every view written here is overwritten on each bind.
     */
    @Override
    public void onBindViewHolder(final SelectDriverAdapter.ViewHolder holder, final int position) {
        final JSONObject item = datas.getJSONObject(position);
        String createTimeTxt = item.getString("applyTime");
        // Drops the last three characters. For a value shaped like yyyy-MM-ddTHH:mm:ss this
        // removes the :ss part, and the next line turns the rest into yyyy.MM.dd HH:mm.
        String createTime = createTimeTxt.substring(0,createTimeTxt.length()-3);
        //替换T和-
        createTime = (createTime.replace("T"," ")).replace("-",".");
        holder.item_select_dirver_time.setText("申请时间:"+createTime);
        holder.item_select_dirver_count.setText(item.getString("orderCount"));
        // With no URL, any pending Picasso load aimed at this recycled view is cancelled before
        // the image is cleared. Otherwise an earlier row's image could still arrive and fill the
        // blank avatar.
        if(!PyUtils.isEmpty(item.getString("headImageUrl"))){
            Picasso.with(context).load(item.getString("headImageUrl")).into(holder.item_select_dirver_img);
        } else {
            Picasso.with(context).cancelRequest(holder.item_select_dirver_img);
            holder.item_select_dirver_img.setImageDrawable(null);
        }
        holder.item_select_dirver_car_number.setText(item.getString("carPlateNumber"));
        // Keeps only the first character of driverName and adds 师傅 and two spaces, then the car
        // type follows. A name starting with X therefore shows as X师傅, two spaces, and the car
        // type.
        String driverName = item.getString("driverName").substring(0,1)+"师傅"+"  ";
        holder.item_select_dirver_name.setText(driverName+item.getString("carTypeName"));
        // applyOffer is held in hundredths: 12345 times 0.01 is 123.45, which is shown as ￥123.45.
        double applyOffer = item.getDouble("applyOffer");
        holder.item_select_dirver_price.setText("￥"+df.format(applyOffer * 0.01));

        // Does nothing when driverMobile is empty. ACTION_DIAL only opens the dialer with the
        // number filled in. NEW_TASK is set because the context is typed only as Context, not
        // Activity.
        holder.item_select_dirver_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PyUtils.isEmpty(item.getString("driverMobile"))) {
                    return;
                }
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getString("driverMobile"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // Passes the position captured at bind time. The listener field is read when the click
        // happens, so a listener set after binding still receives clicks.
        holder.item_select_dirver_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectDriverListener != null) {
                    onSelectDriverListener.clickItem(position);
                }
            }
        });

        // Tapping the avatar opens the driver's details. A missing driverId shows a toast instead,
        // and no activity is started.
        holder.item_select_dirver_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PyUtils.isEmpty(item.getString("driverId"))) {
                    ToastUtil.showToast(context, "司机数据异常");
                    return;
                }
                context.startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", item.getString("driverId")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        //申请时间
        private TextView item_select_dirver_time;
        //累计单数
        private TextView item_select_dirver_count;
        //头像
        private CircleImageView item_select_dirver_img;
        //车牌号
        private TextView item_select_dirver_car_number;
        //司机称呼和车型
        private TextView item_select_dirver_name;
        //申请价格
        private TextView item_select_dirver_price;
        //拨打电话
        private TextView item_select_dirver_call;
        //同意申请
        private TextView item_select_dirver_agree;
        //分割线
        private View item_select_dirver_line;

        public ViewHolder(View itemView) {
            super(itemView);
            item_select_dirver_time = (TextView) itemView.findViewById(R.id.item_select_dirver_time);
            item_select_dirver_count = (TextView) itemView.findViewById(R.id.item_select_dirver_count);
            item_select_dirver_img = (CircleImageView) itemView.findViewById(R.id.item_select_dirver_img);
            item_select_dirver_car_number = (TextView) itemView.findViewById(R.id.item_select_dirver_car_number);
            item_select_dirver_name = (TextView) itemView.findViewById(R.id.item_select_dirver_name);
            item_select_dirver_price = (TextView) itemView.findViewById(R.id.item_select_dirver_price);
            item_select_dirver_call = (TextView) itemView.findViewById(R.id.item_select_dirver_call);
            item_select_dirver_agree = (TextView) itemView.findViewById(R.id.item_select_dirver_agree);
            item_select_dirver_line = (View) itemView.findViewById(R.id.item_select_dirver_line);
        }
    }


    /**
     * Null until setOnSelectDriverListener is called, and agree clicks are dropped while it is
     * null.
     */
    private OnSelectDriverListener onSelectDriverListener;

    public interface OnSelectDriverListener{

        public void clickItem(int position);

    }

    public void setOnSelectDriverListener(OnSelectDriverListener onSelectDriverListener){
        this.onSelectDriverListener = onSelectDriverListener;
    }
}
