/*
 * Shows a full-screen popup with three linked wheels (province, city, area) built from the bundled
 * areaList.json, and writes the chosen region into a caller-supplied TextView. The parsed list is
 * flattened by parent id: entries whose id or parent id is "100000" become provinces, and children
 * are found by matching getParentId. Turning the province wheel rebuilds the city and area wheels,
 * and turning the city wheel rebuilds the area wheel. Each rebuild replaces both the backing list
 * and its adapter field, so the listeners read the current pair. Callers must call setTextView
 * before the sure button does anything; setNumTextView is optional.
 */
package com.almelix.gkp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.AdAreaModel;
import com.almelix.gkp.utils.FileUtils;
import com.almelix.gkp.wheelview.OnWheelChangedListener;
import com.almelix.gkp.wheelview.OnWheelScrollListener;
import com.almelix.gkp.wheelview.WheelView;
import com.almelix.gkp.wheelview.adapter.AbstractWheelTextAdapter1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 地区选怎对话框
 */
public class AreaPopwindow extends PopupWindow {
    private Context mContext;
    private View lyChangeAddressChild;
    private WheelView wvArea;
    private WheelView wvCitys;
    private WheelView wvProvince;
    private TextView btnSure;
    private TextView txv_area;
    private TextView txv_num;
    private TextView btnCancel;
    /**
     * Replaced by the Gson result in initDatas; holds every region in one flat list, linked only
     * through parent ids.
     */
    private List<AdAreaModel> areaModelList = new ArrayList<AdAreaModel>();
    /**
     * Each of these lists is the one backing the matching wheel, so the wheel's getCurrentItem
     * index is read from it in the sure handler.
     */
    private List<AdAreaModel> areaModelCityList = new ArrayList<AdAreaModel>();
    private List<AdAreaModel> areaModelAreaList = new ArrayList<AdAreaModel>();
    private List<AdAreaModel> areaModelProvinceList = new ArrayList<AdAreaModel>();

    private AddressTextAdapter areaAdapter;
    private AddressTextAdapter cityAdapter;
    private AddressTextAdapter provinceAdapter;

    /**
     * Text sizes for the centred item and the other items, applied by setTextviewSize through
     * TextView.setTextSize, which treats them as scaled pixels.
     */
    private int maxsize = 14;
    private int minsize = 12;

    public AreaPopwindow(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.layout_dialog_area, null);
        wvArea = (WheelView) view.findViewById(R.id.wv_address_area);
        wvCitys = (WheelView) view.findViewById(R.id.wv_address_city);
        wvProvince = (WheelView) view.findViewById(R.id.wv_address_province);
        btnSure = (TextView) view.findViewById(R.id.txv_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no target view set, the click does nothing, and the popup is not dismissed
                // either.
                if (txv_area != null) {

                    AdAreaModel areaNameModel = areaModelAreaList.get(wvArea.getCurrentItem());
                    AdAreaModel cityNameModel = areaModelCityList.get(wvCitys.getCurrentItem());
                    AdAreaModel provicnceNameModel = areaModelProvinceList.get(wvProvince.getCurrentItem());

                    // Choosing the whole-country province or the whole-province city entry selects
                    // the province itself. For example, the whole-country entry gives a hint of
                    // 6000 and any other province gives 3000.
                    if ("全国".equals(provicnceNameModel.getName()) || "全省".equals(cityNameModel.getName())) {
                        txv_area.setTag(provicnceNameModel);
                        txv_area.setText(provicnceNameModel.getName());
                        if (txv_num != null) {
                            if ("全国".equals(provicnceNameModel.getName())) {
                                txv_num.setHint("最低" + 6000 + "份");
                            } else {
                                txv_num.setHint("最低" + 3000 + "份");
                            }
                        }
                    } else {
                        // The synthesized whole-city entry sets only an id and a name, so a
                        // selection with no full name is treated as choosing the whole city: the
                        // tag becomes the city model and the text is the province name plus the
                        // city name.
                        if (TextUtils.isEmpty(areaNameModel.getFullName())) {
                            if (txv_num != null) {
                                txv_num.setHint("最低" + 500 + "份");
                            }
                            txv_area.setTag(cityNameModel);
                            txv_area.setText(provicnceNameModel.getName() + cityNameModel.getName());
                        } else {
                            if (txv_num != null) {
                                txv_num.setHint("最低" + 100 + "份");
                            }
                            // The tag carries the chosen model, so callers can read its id rather
                            // than parse the displayed text.
                            txv_area.setTag(areaNameModel);
                            txv_area.setText(areaNameModel.getFullName());
                        }
                    }

                    dismiss();
                }
            }
        });

        btnCancel = (TextView) view.findViewById(R.id.txv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lyChangeAddressChild = view.findViewById(R.id.ly_myinfo_changeaddress_child);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input; together with the background drawable this lets
        // outside touches and the back key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Data and adapters are set up before initEvents adds any listener, so the
        // setCurrentItem(0) calls during setup trigger no change callbacks.
        initDatas();
        initEvents();
    }

    private void initDatas() {
        String jsonString = FileUtils.readLocalJson(mContext, "areaList.json");
        Type type = new TypeToken<ArrayList<AdAreaModel>>() {
        }.getType();
        // Gson builds an ArrayList<AdAreaModel> from the JSON array using the captured generic
        // type; the TypeToken subclass is needed because a plain class literal would lose the
        // element type.
        areaModelList = new Gson().fromJson(jsonString, type);

        //省份列表
        initProvinceList();
        provinceAdapter = new AddressTextAdapter(mContext, areaModelProvinceList, maxsize, minsize);
        wvProvince.setVisibleItems(3);
        wvProvince.setViewAdapter(provinceAdapter);
        wvProvince.setCurrentItem(0);

        //城市列表
        areaModelCityList = getCityList("100000");
        cityAdapter = new AddressTextAdapter(mContext, areaModelCityList, maxsize, minsize);
        wvCitys.setVisibleItems(3);
        wvCitys.setViewAdapter(cityAdapter);
        wvCitys.setCurrentItem(0);

        //地区列表
        areaModelAreaList = getAreaList("allProvince");
        areaAdapter = new AddressTextAdapter(mContext, areaModelAreaList, maxsize, minsize);
        wvArea.setVisibleItems(3);
        wvArea.setViewAdapter(areaAdapter);
        wvArea.setCurrentItem(0);
    }

    private void initEvents() {
        wvProvince.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The adapter field is read here, not captured once, because the other listeners
                // replace cityAdapter and areaAdapter with new instances.
                String currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, provinceAdapter);

                //获取城市列表
                areaModelCityList = getCityList(areaModelProvinceList.get(wheel.getCurrentItem()).getId());
                cityAdapter = new AddressTextAdapter(mContext, areaModelCityList, maxsize, minsize);
                wvCitys.setVisibleItems(3);
                wvCitys.setViewAdapter(cityAdapter);
                wvCitys.setCurrentItem(0);
                setTextviewSize("0", cityAdapter);

                //获取地区列表
                areaModelAreaList = getAreaList(areaModelCityList.get(0).getId());
                areaAdapter = new AddressTextAdapter(mContext, areaModelAreaList, maxsize, minsize);
                wvArea.setVisibleItems(3);
                wvArea.setViewAdapter(areaAdapter);
                wvArea.setCurrentItem(0);
                setTextviewSize("0", areaAdapter);
            }
        });

        wvProvince.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, provinceAdapter);
            }
        });

        wvCitys.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, cityAdapter);

                //获取地区列表
                areaModelAreaList = getAreaList(areaModelCityList.get(wheel.getCurrentItem()).getId());
                areaAdapter = new AddressTextAdapter(mContext, areaModelAreaList, maxsize, minsize);
                wvArea.setVisibleItems(5);
                wvArea.setViewAdapter(areaAdapter);
                wvArea.setCurrentItem(0);
                setTextviewSize("0", areaAdapter);
            }
        });

        wvCitys.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, cityAdapter);
            }
        });

        wvArea.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) areaAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, areaAdapter);
            }
        });
        wvArea.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) areaAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, areaAdapter);
            }
        });
    }

    //初始化省份列表
    private void initProvinceList() {
        for (AdAreaModel areaModel : areaModelList) {
            // Keeps the root entry itself as well as its direct children, in JSON order.
            if ("100000".equals(areaModel.getId()) || "100000".equals(areaModel.getParentId())) {
                areaModelProvinceList.add(areaModel);
            }
        }
    }

    //获取城市列表
    private List<AdAreaModel> getCityList(String provinceId) {
        List<AdAreaModel> tempList = new ArrayList<AdAreaModel>();
        // The root id has no real cities here, only the whole-province choice.
        if ("100000".equals(provinceId)) {
            AdAreaModel allCityModel = new AdAreaModel();
            allCityModel.setId("allProvince");
            allCityModel.setName("全省");
            tempList.add(allCityModel);
        } else {
            for (AdAreaModel areaModel : areaModelList) {
                if (provinceId.equals(areaModel.getParentId())) {
                    tempList.add(areaModel);
                }
            }
            // A province with exactly one child city gets no whole-province entry, so its list is
            // that single city.
            if (tempList.size() > 1) {
                //多个城市时显示全省
                AdAreaModel allCityModel = new AdAreaModel();
                allCityModel.setId("allProvince");
                allCityModel.setName("全省");
                tempList.add(0, allCityModel);
            }
        }
        return tempList;
    }

    //获取地区列表
    private List<AdAreaModel> getAreaList(String cityId) {
        List<AdAreaModel> tempList = new ArrayList<AdAreaModel>();
        // The whole-province id matches no parent id, so it returns only the whole-city entry.
        if ("allProvince".equals(cityId)) {
            AdAreaModel allCityModel = new AdAreaModel();
            allCityModel.setId("allcity");
            allCityModel.setName("全市");
            tempList.add(0, allCityModel);
        } else {
            for (AdAreaModel areaModel : areaModelList) {
                if (cityId.equals(areaModel.getParentId())) {
                    tempList.add(areaModel);
                }
            }
            //显示全市
            AdAreaModel allCityModel = new AdAreaModel();
            allCityModel.setId("allcity");
            allCityModel.setName("全市");
            // The whole-city entry is always inserted at index 0, so the returned list is never
            // empty and index 0 always exists for setCurrentItem(0).
            tempList.add(0, allCityModel);
        }
        return tempList;
    }

    /**
     * Enlarges every text view currently created by the adapter whose text equals the given text
     * to maxsize and shrinks the rest to minsize; matching is by displayed text, so two items with
     * the same name are both enlarged.
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxsize);
            } else {
                textvew.setTextSize(minsize);
            }
        }
    }

    //显示地区
    public void setTextView(TextView txv_area) {
        this.txv_area = txv_area;
    }

    //显示份数
    public void setNumTextView(TextView txv_num) {
        this.txv_num = txv_num;
    }

    /**
     * 地区列表适配器
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter1 {
        List<AdAreaModel> areaList;

        protected AddressTextAdapter(Context context, List<AdAreaModel> areaModelList, int maxsize, int minsize) {
            // Passes item_birth_year as the row layout, with tempValue as the text view that
            // getItemText fills.
            super(context, R.layout.item_birth_year, 0, 0, maxsize, minsize);
            this.areaList = areaModelList;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return areaList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // a null CharSequence.
            return areaList.get(index).getName() + "";
        }
    }
}
