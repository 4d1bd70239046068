/*
 * Lists cities grouped by first letter, with a letter header. Each city's fristChar is set to the
 * uppercased first letter of the string CharacterParser.getSelling returns for its name, except
 * that any name containing "重庆" is forced to "C". The constructor only sets the letters.
 * notifyDataSetChanged sets them again and also sorts the list by letter, and getView shows the
 * header and divider only on the first row of each letter group.
 */
package com.almelix.gkp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almelix.gkp.R;
import com.almelix.gkp.model.CityModel;
import com.almelix.gkp.utils.CharacterParser;
import com.valnovan.library.adapter.LibraryAdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityListAdapter extends LibraryAdater {

    public CityListAdapter(Context context, List<CityModel> beanList) {
        super(context, beanList);
        if (beanList == null) {
            beanList = new ArrayList<CityModel>();
        }
        setFristChar();
    }

    @Override
    public void notifyDataSetChanged() {
        setFristChar();
        // Collections.sort is stable, so cities with the same letter keep the order they had
        // before.
        Collections.sort(mList, new NameAscComparator());
        super.notifyDataSetChanged();
    }


    /**
     * The section is the character code of the row's letter, e.g. "B" gives 66.
     */
    public int getSectionForPosition(int position) {
        return ((CityModel) mList.get(position)).fristChar.charAt(0);
    }

    /**
     * Does a linear scan that returns the first row whose letter matches, or −1 if no row does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((CityModel) mList.get(i)).fristChar;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_city_list_item, parent, false);
        }
        CityModel bean = (CityModel) mList.get(position);
        TextView fristCharTv = ViewHolder.get(convertView, R.id.fristChar);
        TextView nameTv = ViewHolder.get(convertView, R.id.name);
        View lineView = ViewHolder.get(convertView, R.id.v_line);
        int section = getSectionForPosition(position);
        // The header appears only on the first row of its letter. For example, sorted rows with
        // letters B, C, C get headers on rows 0 and 1 only. This depends on the list being sorted;
        // if it is not, a letter that comes back later gets no header.
        if (position == getPositionForSection(section)) {
            fristCharTv.setVisibility(View.VISIBLE);
            fristCharTv.setText(bean.fristChar);
            lineView.setVisibility(View.VISIBLE);
        } else {
            fristCharTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        nameTv.setText(bean.name);
        return convertView;
    }

    private void setFristChar() {
        for (Object obj : mList) {
            CityModel city = (CityModel) obj;
            // Any name containing this text is grouped under "C", whatever getSelling returns for
            // it.
            if (city.name.contains("重庆")) {
                city.fristChar = "C";
            } else {
                String pinyin = CharacterParser.getInstance().getSelling(city.name);
                // substring(0, 1) throws if getSelling returns an empty string.
                city.fristChar = pinyin.substring(0, 1).toUpperCase();
            }
        }
    }

    public class NameAscComparator implements Comparator<CityModel> {
        @Override
        public int compare(CityModel lhs, CityModel rhs) {
            // Compares only the one-letter keys, so cities are ordered only by letter.
            return lhs.fristChar.compareTo(rhs.fristChar);
        }
    }

}
