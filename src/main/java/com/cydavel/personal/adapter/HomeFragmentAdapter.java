/*
 * Builds the home screen from a JSONArray of sections, each a JSON object whose viewType field
 * picks one of nine layouts and whose childrenAuthoritys array supplies that section's entries.
 * getItemViewType maps viewType to a constant, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills the holder. Most sections are filled by giving a nested
 * RecyclerView or banner pager a fresh child adapter built from childrenAuthoritys. Activity
 * sections show their title only on the first one by position, as worked out by
 * isFirstActivitySection. The create-store button reports back to the host through
 * OnHomeAdapteListener when a shop ID already exists.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.widget.StoreValuationView;

public class HomeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray datas;
    private Activity context;

    /**
     * View-type constants returned by getItemViewType; their values equal the viewType numbers
     * found in the data, and MIDBANNER_VIEW reuses the banner layout and holder.
     */
    private final int BANNER_VIEW = 1;

    private final int BUSINESS_VIEW = 2;

    private final int FUNCTION_VIEW = 3;

    private final int MIDBANNER_VIEW = 4;

    private final int INCOME_VIEW = 5;

    private final int ACTIVITY_VIEW = 6;

    private final int ADVERT_VIEW = 7;

    private final int VALUATION_VIEW = 8;

    private final int CREATE_VIEW = 9;

    /**
     * Each of these holds only the child adapter created by the most recent bind of its section
     * type, because a new one is made on every bind.
     */
    private FunctionButtonAdapter functionButtonAdapter;
    private BusinessButtonAdapter businessButtonAdapter;
    private ActivityAdvertAdapter activityAdvertAdapter;
    private AdvertAdapter advertAdapter;

    /**
     * Set to 1 once an activity section has shown its title. Only the first activity section
     * by position shows the title, whatever the bind order.
     */
    private int size = 0;

    public HomeFragmentAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;

        setSize(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates one type's layout with attachToRoot false, since RecyclerView
        // attaches the view itself; MIDBANNER_VIEW shares item_fg_home_banner and BannerViewHolder
        // with BANNER_VIEW, and any other type returns null.
        if(viewType == BANNER_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_banner, parent, false);
            return new BannerViewHolder(inflate);
        }else if(viewType == BUSINESS_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_business, parent, false);
            return new BusinessViewHolder(inflate);
        }else if(viewType == FUNCTION_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_funtion, parent, false);
            return new FunctionViewHolder(inflate);
        }else if(viewType == MIDBANNER_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_banner, parent, false);
            return new BannerViewHolder(inflate);
        }else if(viewType == INCOME_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_store_income, parent, false);
            return new StoreIncomeViewHolder(inflate);
        }else if(viewType == ACTIVITY_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_activity_advert, parent, false);
            return new ActivityAdvertViewHolder(inflate);
        }else if(viewType == ADVERT_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_small_advert_rv, parent, false);
            return new AdvertViewHolder(inflate);
        }else if(viewType == VALUATION_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_store_valuation, parent, false);
            return new StoreValuationHolder(inflate);
        }else if(viewType == CREATE_VIEW){
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_create_store, parent, false);
            return new CreateStoreHolder(inflate);
        }else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The sections below are independent instanceof checks; no holder class extends another,
        // so at most one branch runs, and StoreIncomeViewHolder matches none, leaving income
        // sections exactly as inflated.
        final JSONObject jsonObject = datas.getJSONObject(position);

        if (holder instanceof BannerViewHolder){
            // Both top and middle banner sections arrive here, since both use BannerViewHolder.
            initBanner(((BannerViewHolder) holder).item_fg_home_banner,jsonObject.getJSONArray("childrenAuthoritys"));
        }
        if (holder instanceof BusinessViewHolder){
            // One grid column per entry puts all business buttons in a single row, e.g. 3 entries
            // give a 3-column grid of one row.
            int size = jsonObject.getJSONArray("childrenAuthoritys").size();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,size);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            ((BusinessViewHolder) holder).item_fg_home_business_rv.setLayoutManager(gridLayoutManager);
            ((BusinessViewHolder) holder).item_fg_home_business_rv.setNestedScrollingEnabled(false);
            ((BusinessViewHolder) holder).item_fg_home_business_rv.setHasFixedSize(true);
            ((BusinessViewHolder) holder).item_fg_home_business_rv.setFocusable(false);
            businessButtonAdapter = new BusinessButtonAdapter(jsonObject.getJSONArray("childrenAuthoritys"),context,false);
            ((BusinessViewHolder) holder).item_fg_home_business_rv.setAdapter(businessButtonAdapter);
        }
        if (holder instanceof FunctionViewHolder){
            // A fixed four columns, so e.g. 6 function buttons fill one row of 4 and a second row
            // of 2; the calls that follow turn off nested scrolling, mark the size as fixed and
            // drop focus, as nestedProblem does for the activity list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            ((FunctionViewHolder) holder).item_fg_home_funtion_rv.setLayoutManager(gridLayoutManager);
            ((FunctionViewHolder) holder).item_fg_home_funtion_rv.setNestedScrollingEnabled(false);
            ((FunctionViewHolder) holder).item_fg_home_funtion_rv.setHasFixedSize(true);
            ((FunctionViewHolder) holder).item_fg_home_funtion_rv.setFocusable(false);
            functionButtonAdapter = new FunctionButtonAdapter(jsonObject.getJSONArray("childrenAuthoritys"),context);
            ((FunctionViewHolder) holder).item_fg_home_funtion_rv.setAdapter(functionButtonAdapter);
        }

        if (holder instanceof ActivityAdvertViewHolder){
            // The activity list gets a vertical layout manager that never scrolls on its own, so
            // the outer home list does all the scrolling.
            nestedProblem(((ActivityAdvertViewHolder) holder).item_fg_home_new_activity_rv);
            activityAdvertAdapter = new ActivityAdvertAdapter(jsonObject.getJSONArray("childrenAuthoritys"),context);
            ((ActivityAdvertViewHolder) holder).item_fg_home_new_activity_rv.setAdapter(activityAdvertAdapter);

            // Depends on position, not on bind order, so a rebind after scrolling keeps the title
            // on the first activity section.
            if (!isFirstActivitySection(position)){
                ((ActivityAdvertViewHolder) holder).item_fg_home_new_activity_title.setVisibility(View.GONE);
            }else {
                ((ActivityAdvertViewHolder) holder).item_fg_home_new_activity_title.setVisibility(View.VISIBLE);
                // Records that a title has been shown; which section shows it rests on position
                // alone, not on this field.
                size = 1;
            }
        }

        if (holder instanceof AdvertViewHolder){
            // Small adverts use a two-column grid, e.g. 5 entries give rows of 2, 2 and 1.
            GridLayoutManager manager = new GridLayoutManager(context,2);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            ((AdvertViewHolder) holder).item_fg_home_small_advert_rv.setLayoutManager(manager);
            ((AdvertViewHolder) holder).item_fg_home_small_advert_rv.setNestedScrollingEnabled(false);
            ((AdvertViewHolder) holder).item_fg_home_small_advert_rv.setHasFixedSize(true);
            ((AdvertViewHolder) holder).item_fg_home_small_advert_rv.setFocusable(false);
            advertAdapter = new AdvertAdapter(jsonObject.getJSONArray("childrenAuthoritys"),context);
            ((AdvertViewHolder) holder).item_fg_home_small_advert_rv.setAdapter(advertAdapter);
        }

        if (holder instanceof StoreValuationHolder){
            ((StoreValuationHolder) holder).item_fg_home_store_valuation_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens StoreManagementActivity with the int extra "index" set to 3; how that
                    // value is read is up to that activity.
                    context.startActivity(new Intent(context, StoreManagementActivity.class).putExtra("index",3));
                }
            });
        }

        if (holder instanceof CreateStoreHolder) {
            ((CreateStoreHolder) holder).item_fg_home_create_store_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no stored shop ID the button opens NewCreateStoreActivity; once a shop
                    // ID exists it instead calls the host through onHomeAdapteListener, so the
                    // listener must be set before such a click.
                    if (PyUtils.isEmpty(PersonalPreferences.getShopID())){
                        context.startActivity(new Intent(context, NewCreateStoreActivity.class));
                    }else {
                        onHomeAdapteListener.onRefreshView();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // viewType values 1 to 9 map to the constants of the same value; getIntValue reads a
        // missing field as 0, and 0 or any other unmatched value falls through to the superclass
        // default. The object is fetched again for each comparison, so a value of 9 takes nine
        // lookups.
        if (datas.getJSONObject(position).getIntValue("viewType") == 1){
            return BANNER_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 2){
            return BUSINESS_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 3){
            return FUNCTION_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 4){
            return MIDBANNER_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 5){
            return INCOME_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 6){
            return ACTIVITY_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 7){
            return ADVERT_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 8){
            return VALUATION_VIEW;
        }else if(datas.getJSONObject(position).getIntValue("viewType") == 9){
            return CREATE_VIEW;
        }
        return super.getItemViewType(position);
    }

    /**
     * Holds the auto-rolling pager used by both top and middle banner sections.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private RollPagerView item_fg_home_banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            item_fg_home_banner = (RollPagerView) itemView.findViewById(R.id.item_fg_home_banner);
        }
    }

    class BusinessViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView item_fg_home_business_rv;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            item_fg_home_business_rv = (RecyclerView)itemView.findViewById(R.id.item_fg_home_business_rv);
        }
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView item_fg_home_funtion_rv;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            item_fg_home_funtion_rv = (RecyclerView)itemView.findViewById(R.id.item_fg_home_funtion_rv);
        }
    }

    /**
     * Looks up no child views, since the bind step does nothing for income sections.
     */
    class StoreIncomeViewHolder extends RecyclerView.ViewHolder{

        public StoreIncomeViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ActivityAdvertViewHolder extends RecyclerView.ViewHolder{
        private TextView item_fg_home_new_activity_title;
        private RecyclerView item_fg_home_new_activity_rv;

        public ActivityAdvertViewHolder(View itemView) {
            super(itemView);
            item_fg_home_new_activity_title = (TextView)itemView.findViewById(R.id.item_fg_home_new_activity_title);
            item_fg_home_new_activity_rv = (RecyclerView)itemView.findViewById(R.id.item_fg_home_new_activity_rv);
        }
    }

    class AdvertViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView item_fg_home_small_advert_rv;

        public AdvertViewHolder(View itemView) {
            super(itemView);

            item_fg_home_small_advert_rv = (RecyclerView)itemView.findViewById(R.id.item_fg_home_small_advert_rv);
        }
    }

    class CreateStoreHolder extends RecyclerView.ViewHolder{

        private TextView item_fg_home_create_store_btn;

        public CreateStoreHolder(View itemView) {
            super(itemView);
            item_fg_home_create_store_btn = (TextView)itemView.findViewById(R.id.item_fg_home_create_store_btn);
        }
    }

    class StoreValuationHolder extends RecyclerView.ViewHolder{

        private StoreValuationView item_fg_home_store_valuation_layout;

        public StoreValuationHolder(View itemView) {
            super(itemView);

            item_fg_home_store_valuation_layout = (StoreValuationView)itemView.findViewById(R.id.item_fg_home_store_valuation_layout);
        }
    }

    /**
     * Sets a 500 ms page transition. With more than one banner it plays every 5000 ms under
     * white-and-gray dot hints; otherwise it sets the delay to 0 and removes the hint view, so
     * e.g. a single banner gets no dots. The pager gets a new BannerAdapter built from the banners
     * on every bind.
     */
    private void initBanner(RollPagerView item_fg_home_banner, final JSONArray banners) {
        item_fg_home_banner.setAnimationDurtion(500);
        if (banners.size() > 1){
            item_fg_home_banner.setPlayDelay(5000);
            //设置圆点指示器颜色
            item_fg_home_banner.setHintView(new ColorPointHintView(context, Color.WHITE, Color.GRAY));
        }else {
            item_fg_home_banner.setPlayDelay(0);
            item_fg_home_banner.setHintView(null);
        }

        //设置适配器
        item_fg_home_banner.setAdapter(new BannerAdapter(item_fg_home_banner,banners,context));
        // Notifies the adapter just installed on the pager's inner ViewPager so it redraws with
        // the current banners.
        item_fg_home_banner.getViewPager().getAdapter().notifyDataSetChanged();
    }

    /**
     * Scans every earlier position and returns false at the first activity section found, so it
     * costs one type lookup per earlier row. Example: for view types [1, 6, 3, 6], position 1
     * returns true and position 3 returns false because position 1 is an activity section.
     */
    private boolean isFirstActivitySection(int position) {
        for (int i = 0; i < position; i++) {
            if (getItemViewType(i) == ACTIVITY_VIEW) {
                return false;
            }
        }
        return true;
    }

    /**
     * Public setter for the title flag; the constructor calls it with 0.
     */
    public void setSize(int size){
        this.size = size;
    }

    private void nestedProblem(RecyclerView recyclerView) {
        // canScrollVertically returning false, together with disabled nested scrolling, leaves
        // vertical scrolling to the outer home list; the inner list is also given a fixed size and
        // no focus.
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }

    private OnHomeAdapteListener onHomeAdapteListener;
    public void setOnHomeAdapteListener(OnHomeAdapteListener onHomeAdapteListener){
        this.onHomeAdapteListener = onHomeAdapteListener;
    }

    /**
     * Callback to the host, called only by the create-store button when a shop ID is already
     * stored.
     */
    public interface OnHomeAdapteListener{
        void onRefreshView();
    }
}
