/*
 * Shows live audio content as a pager of lists, one ListViewLayout per tab. When show builds a
 * page for a tab whose TagBean id is "-1", that page gets a header holding a three-column grid of
 * channel logos and uses LiveTypeFourVodAdapter. Every other tab uses LiveTypeFourVideoAdapter.
 * Building the header sends a channel request filtered by audioTagId; the raw response is cached
 * in the local database under the request URL and read back from there if the request fails. For
 * these reasons setTabs, setAudioTagId and setDataLoadListener need to run before show.
 */
package com.zenbefen.android.factory.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.LiveTypeFourVideoAdapter;
import com.zenbefen.android.factory.adapter.LiveTypeFourVodAdapter;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.LiveUtil;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.NoScrollGridView;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * @Description: 音频直播列表四
 */
public class LiveDataListFour extends SimplePagerView implements BaseDataList {
	/**
	 * Index of the last selected page; it stays 0 until onPageSelected runs.
	 */
	private int position = 0;
	private DataLoadListener mDataLoadListener;
	private List<TabData> tabs;
	/**
	 * Sent as node_id in the channel request, which goes out while show builds the "-1" tab.
	 */
	private String audioTagId;
	/**
	 * The module's "api" entry as a map; null when no module_data was given.
	 */
	private Map<String, String> api_data;
	/**
	 * Read from api_data with "0" as the default, and passed on when a grid logo is tapped.
	 */
	private int isInteract;
	/**
	 * The header grid and its container are assigned by initLiveHeader and later filled by the
	 * request callbacks.
	 */
	private NoScrollGridView live_list_item4_audio_header_gridlayout;
	private LinearLayout live_list_item4_audio_header_baselayout;
	

	public LiveDataListFour(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveDataListFour(Context context, Map<String, String> module_data,
			HogeActionBar actionBar, boolean isShowColumn) {
		super(context, R.layout.default_tag_pager_layout, module_data,
				actionBar);
		enableTabBar(isShowColumn);
		api_data = module_data!=null?ConfigureUtils.toMap(module_data.get("api")):null;
		isInteract = ConvertUtils.toInt(ConfigureUtils.getMultiValue(api_data, "isInteract", "0"));
		if(isShowColumn){
			// Lists start below the tab strip, whose height is converted from dip to px.
			listTopMargin = Util.dip2px(tabLayout.getTagHeight());
		}
	}

	/**
	 * Must be called before show, because the header request reads this value while the page is
	 * being built.
	 */
	public void setAudioTagId(String audioTagId){
		this.audioTagId = audioTagId;
	}
	@Override
	public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.mDataLoadListener = dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void show(boolean isLocal) {
		if (views == null) {
			views = new ArrayList<>();
		}
		ListViewLayout listView;
		List<View> newViews = new ArrayList<>();
		// No placeholder tab is made in this class, so the page count always equals the size of
		// the list given to setTabs.
		for (int i = 0; i < tabs.size(); i++) {
			if (i >= views.size()) {
				int bottomMargin = 20;
				if (ConfigureUtils.getMainUI() == MainUI.tabbed) {
					bottomMargin += Util.dip2px(ConvertUtils.toInt(ConfigureUtils
							.getSingleValue(ConfigureUtils.template_map,
									"menuHeight",
									"50")));
				}
				listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
				listView.setListLoadCall(mDataLoadListener);
				// The adapter is chosen only when a page is created. A reused page keeps the
				// adapter it was built with, even if its tab's id has changed.
				if(!TextUtils.equals("-1", ((TagBean) tabs.get(i).getTag()).getId())){
					listView.setAdapter(new LiveTypeFourVideoAdapter(getContext(), module_data));
				}else{
					// The header is attached and its request started before the adapter is set.
					initLiveHeader(listView);
					listView.setAdapter(new LiveTypeFourVodAdapter(getContext(), module_data));
				}
				listView.setEmptyText("无相关数据");
				listView.getListView().setPullLoadEnable(false);
			} else {
				listView = (ListViewLayout) views.get(i);
			}
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}
		setViews(newViews);
		tabLayout.setTags(tabs);
	}

	private void initLiveHeader(ListViewLayout listviewLayout){
		// Inflated without a parent, so layout params declared on the XML root are not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.live_list_item4_audio_list_header, null);
		live_list_item4_audio_header_gridlayout = (NoScrollGridView) view.findViewById(R.id.live_list_item4_audio_header_grid);
		live_list_item4_audio_header_baselayout = (LinearLayout) view.findViewById(R.id.live_list_item4_audio_header_baselayout);
    	TextView live_list_item4_audio_header_mark = (TextView) view.findViewById(R.id.live_list_item4_audio_header_mark);
    	TextView live_list_item4_audio_header_mark2= (TextView) view.findViewById(R.id.live_list_item4_audio_header_mark2);
    	
		// The configured button color, or #ef4850 when none is set, tints both marks.
		int button_color = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ef4850");
		GradientDrawable mark_bg = new GradientDrawable();
		mark_bg.setColor(button_color);
		int r = Util.dip2px(2);
		// The eight values give an x and y radius for each of the four corners, all set to 2 dip
		// here.
		mark_bg.setCornerRadii(new float[]{r,r, r,r, r,r, r,r});
		live_list_item4_audio_header_mark.setBackgroundDrawable(mark_bg);
    	// Both marks share one drawable instance.
    	live_list_item4_audio_header_mark2.setBackgroundDrawable(mark_bg);
		listviewLayout.setHeaderView(view);
    	getLiveAudioData();
	}

	private void getLiveAudioData() {
		// The same URL is the cache key for the save on success and the find on failure, so both
		// paths address one record.
		final String url = ConfigureUtils.getUrl(api_data,"channel") + "&count="+ Variable.DEFAULT_COUNT+ "&node_id=" + audioTagId;
		DataRequestUtil.getInstance(mContext).request(url,new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					// Only responses that pass validation are cached and parsed. The header
					// container becomes visible only when at least one item is parsed; otherwise
					// it stays as inflated.
					if (ValidateHelper.isValidData(mContext, response)) {
						Util.save(Util.getFinalDb(), DBListBean.class, response, url);
						ArrayList<LiveBean> newItems = LiveJsonParse.getLiveData(response);
						if(newItems!=null && newItems.size()>0){
							Util.setVisibility(live_list_item4_audio_header_baselayout, View.VISIBLE);
							AudioHeaderGridAdapter adapter = new AudioHeaderGridAdapter(newItems);
							live_list_item4_audio_header_gridlayout.setAdapter(adapter);
						}
					}
				}
		},new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// fall back to the cached list
						DBListBean bean = Util.find(Util.getFinalDb(), DBListBean.class, url);
						// With no cached record, the header is left as inflated.
						if(bean != null){
							ArrayList<LiveBean> newItems = LiveJsonParse.getLiveData(bean.getData());
							Util.setVisibility(live_list_item4_audio_header_baselayout, View.VISIBLE);
							AudioHeaderGridAdapter adapter = new AudioHeaderGridAdapter(newItems);
							live_list_item4_audio_header_gridlayout.setAdapter(adapter);
						}
					}
				});
		
	}
	
	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs = tabs;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		this.position = position;
		((ListViewLayout) views.get(position)).firstLoad();
		viewPager.setCurrentItem(position);
	}

	/**
	 * Holds the logo view of a grid cell, so recycled cells skip findViewById.
	 */
	class ViewHolder{
		RoundImageView live_list_item4_audio_header_image;
	}
	
	/**
	 * Adapter for the header grid over the parsed channel list. It reads mContext, module_data and
	 * isInteract from the enclosing view.
	 */
	private class AudioHeaderGridAdapter extends BaseAdapter{
		
		private ArrayList<LiveBean> newItems;
		private int picWidth;
		
		
		public AudioHeaderGridAdapter(ArrayList<LiveBean> list) {
			super();
			this.newItems = list;
			// Three columns share the screen width minus 46 dip of spacing. If dip2px(46) were 138
			// on a 1080 px screen, picWidth = (1080 - 138) / 3 = 314.
			picWidth = (Variable.WIDTH - Util.dip2px(46)) / 3;
		}

		@Override
		public int getCount() {
			// The count comes straight from the list passed in, so the grid shows every parsed
			// channel.
			return newItems.size();
		}

		@Override
		public Object getItem(int position) {
			return newItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if(convertView == null){
				holder = new  ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.live_list_item4_audio_list_grid_header_item, null);
				holder.live_list_item4_audio_header_image = (RoundImageView) convertView.findViewById(R.id.live_list_item4_audio_header_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final LiveBean bean = newItems.get(position);
			// Width is picWidth and height is 0.57 of it: with picWidth 314, (int)(314 * 0.57) =
			// (int)178.98 = 178. The image is requested at the same size.
			holder.live_list_item4_audio_header_image.getLayoutParams().width = picWidth;
			holder.live_list_item4_audio_header_image.getLayoutParams().height = (int) (picWidth*0.57);
			ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getLogo(), holder.live_list_item4_audio_header_image, picWidth, (int) (picWidth *0.57));
			
			// A new listener is set on every bind, so a recycled cell opens the item now at its
			// position.
			holder.live_list_item4_audio_header_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the live detail for this cell's item, using the isInteract flag read
					// in the constructor.
					LiveUtil.goLiveDetail(mContext, module_data, isInteract, bean);
				}
			});
			return convertView;
		}
		
		
	}
	

	@Override
	public boolean isNonLeftView() {
		return false;
	}

	@Override
	public void reinit() {

	}

	@Override
	public void destory() {

	}

	@Override
	public void setListAdapterType(int type) {

	}

	@Override
	public ThemeStyle getThemeStyle() {
		// No theme is supplied by this list.
		return null;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public View getCurrentListViewLayout() {
		// Returns the page at the last selected index, or the page at 0 before any selection.
		return (ListViewLayout) views.get(position);
	}
}
