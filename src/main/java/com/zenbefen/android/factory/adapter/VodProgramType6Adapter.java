/*
 * Lists a channel's programs as rows of title and publish date and highlights the row being
 * played. The constructor reads the first saved AudioHistoryBean from the database once, and
 * appendData uses it to pick the highlighted row when a list is filled anew. A row click moves the
 * highlight and posts both the chosen program and the whole list on the EventUtil channel named by
 * sign.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.AudioHistoryBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.factory.util.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VodProgramType6Adapter extends DataListAdapter {

    private Context mContext;
    /**
     * The played entry is read once at construction, so history rows written later are not seen by
     * this adapter.
     */
    private AudioHistoryBean mCurrentVodBean;
    private int selectedItem = 0;
    private String sign;
    private int checkedColor;

    public VodProgramType6Adapter(Context context, String sign) {

        mContext = context;
        this.sign = sign;
        getSavedVodBean();
        Map<String, String> moduleData = ConfigureUtils.getModuleData(sign);
        // Same color lookup as the channel grid: the module's button color, defaulting to the
        // global color scheme or "#ff4c87".
        checkedColor = ConfigureUtils.getMultiColor(moduleData, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ff4c87"));
    }

    private void getSavedVodBean() {
        // A null where clause fetches every history row; only the first is kept, and an empty
        // result leaves mCurrentVodBean null, so appendData attempts no match.
        List<AudioHistoryBean> beans = Util.getFinalDb().findAllByWhere(AudioHistoryBean.class, null);
        if (beans == null || beans.size() <= 0) {
            mCurrentVodBean = null;
        } else {
            mCurrentVodBean = beans.get(0);
        }

    }

    @Override
    public void appendData(@SuppressWarnings("rawtypes") ArrayList array) {
        // A refill (a refresh or another channel) starts at the first row, the one the page plays;
        // only then is the history matched, so a load-more keeps the row the user chose. (The old
        // index used to stay highlighted in the new channel's list.)
        boolean refill = items.isEmpty();
        super.appendData(array);
        if (refill) selectedItem = 0;

        // The selection matches the history audioid against the program id.
        if (refill && items != null && items.size() > 0 && mCurrentVodBean != null) {
            for (int i = 0; i < items.size(); i++) {
                VodBean bean = (VodBean) items.get(i);
                if (TextUtils.equals(mCurrentVodBean.getAudioid(), bean.getId())) {
                    selectedItem = i;
                    break;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.vod6_program_item, null);
            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VodBean bean = (VodBean) items.get(position);
        holder.item_name.setText(bean.getTitle());
        // publish_time_stamp holds seconds and is multiplied by 1000 to get milliseconds;
        // Long.parseLong throws NumberFormatException if it is null or not numeric.
        holder.item_time.setText(DataConvertUtil.timestampToString(Long.parseLong(bean.getPublish_time_stamp()) * 1000, "yyyy年MM月dd日"));
        // Both branches set a color because rows are recycled and would otherwise keep the
        // highlight of another position.
        if (selectedItem == position) {
            holder.item_name.setTextColor(checkedColor);
        } else {
            holder.item_name.setTextColor(Color.parseColor("#333333"));
        }

        // The listener is bound again on every call so that position and bean refer to the row now
        // shown.
        convertView.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The index is updated before the bean check. The two events carry the clicked
                // VodBean and the full items list, and the redraw then moves the highlight.
                if (position != selectedItem) {
                    selectedItem = position;
                    if (bean != null) {
                        EventUtil.getInstance().post(sign, "refresh_vod_bean", bean);
                        EventUtil.getInstance().post(sign, "refresh_vod_List", items);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView item_name, item_time;
    }

}
