/*
 * Builds the side menu: a list of the configured modules (ConfigureUtils.mAppList), drawn one, two
 * or three per row depending on the menu style. Sizes, colors, padding and vertical placement are
 * all read from the configuration map when the fragment is constructed. onCreateView inflates the
 * layout and sets the background and gravity. Then setAppDataToView attaches MenuFrameLeftAdapter
 * and, unless isWelcomeClick(true) was called first, opens the first module. The adapter maps each
 * row to module indexes, sizes a row's cells once when it is inflated, and tracks the highlighted
 * cell in checkedModuleId and oldCheckedView, so a tap moves the highlight and navigates through
 * Go2Util.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app4x.R;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.file.FileHelper;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;

import java.util.List;

public class MenuFrameLeftFragment extends BaseFragment {
	private ListView mListView;
	private RelativeLayout mListLayout;
	/**
	 * Each setting below is read once, when the fragment object is built, from the configuration
	 * map with the default shown. menuGravity 2 centers the list vertically and 3 pushes it to the
	 * bottom; any other value leaves the layout's own placement.
	 */
	private int menuGravity = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "menuGravity", "0"));
	/**
	 * The four paddings are dip values converted with Util.dip2px in initViews; a value of 0 or
	 * less also hides the matching outer separator line (left, right, top) in initViewHolder.
	 */
	private int paddingLeft = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "paddingLeft", "0"));
	private int paddingTop = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "paddingTop", "0"));
	private int paddingRight = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "paddingRight", "0"));
	private int paddingBottom = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "paddingBottom", "0"));
	private int moduleSeparatorLineColor=ConfigureUtils.getMultiColor(ConfigureUtils.config_map,"moduleSeparatorlineColor","#dddddd");
	private int menuSize=ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "menuSize", "0"));
	/**
	 * With 0 the spacer view shows only in the first row; a positive value sizes every spacer as a
	 * square of that many dips.
	 */
	private int moduleSpacing=ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "moduleSpacing", "0"));
	/**
	 * Divisor turning a width into a height: with the default 1, cells and icons are square; with
	 * 1.25, a 100-pixel width gives an 80-pixel height.
	 */
	private float moduleSizePercent=ConvertUtils.toFloat(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "moduleSizePercent", "1"));
	private int menuTextSize=ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuTextSize", "0"));
	private int menuIconSize=ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuIconSize", "0"));
	private int menuDividerColor=ConfigureUtils.getMultiColor(ConfigureUtils.config_map,"attrs/menuDividerColor","#dddddd");
	private int menuDividerHeight=ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/menuDividerHeight", "0"));
	private int menuItemBgNormalColor=ConfigureUtils.getMultiColor(ConfigureUtils.config_map,"menuItemBgNormalColor","#ffffff");
	/**
	 * Fraction from 0 to 1, scaled by 255 into a background alpha, so 0.5 gives 127.
	 */
	private float menuItemBgNormalAlpha=ConvertUtils.toFloat(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "menuItemBgNormalAlpha", "1"));
	/**
	 * An empty value turns off all checked-item highlighting, both when binding rows and on taps.
	 */
	private String menuCheckedColor = ConfigureUtils.getMultiValue(ConfigureUtils.config_map,"menuCheckedColor","");
	private Bitmap bitmap;
	
	private MenuFrameLeftAdapter mAppAdapter;
	private RelativeLayout mMenuHeaderLayout;
	private ImageView mHeaderLogo, mHeaderCenterLogo;
	
	/**
	 * When true, setAppDataToView no longer opens the first module automatically.
	 */
	private boolean iswelcome = false;
	
	@Override
	@SuppressLint("InlinedApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContentView = mLayoutInflater.inflate(R.layout.menu_frame_left_layout, null);
		
		initViews();
		String pic = "menu_picture.png";
		// An asset image named menu_picture.png, when present, wins over the configured background
		// color.
		if(FileHelper.isAssetsExists(pic)){
			ThemeUtil.setAssetsDrawable(mContext, mContentView, pic, 0);
		}else{
			mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map,"attrs/menuBackgroundColor","#ffffff"));
		}
		if(menuGravity==2){//居中
			mListLayout.setGravity(Gravity.CENTER_VERTICAL);
		}else if(menuGravity==3){//底部
			mListLayout.setGravity(Gravity.BOTTOM);
		}

		// Called last because it needs mListView and mListLayout, which initViews has just looked
		// up.
		setAppDataToView();
		return mContentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ThemeUtil.recycleBitmap(bitmap);
	}
	
	private void initViews(){
		// initBaseViews is called before mLoadingFailureLayout, an inherited view, is given its
		// retry listener below.
		initBaseViews();
		
		mListView = (ListView) mContentView.findViewById(R.id.menu_frame_left_listview);
		mListView.setPadding(Util.dip2px(paddingLeft), Util.dip2px(paddingTop), Util.dip2px(paddingRight), Util.dip2px(paddingBottom));
		mListLayout = (RelativeLayout) mContentView.findViewById(R.id.menu_frame_left_listview_layout);
		mMenuHeaderLayout = (RelativeLayout)mContentView.findViewById(R.id.menu_frame_left_header_layout);
		mHeaderLogo = (ImageView)mContentView.findViewById(R.id.menu_frame_left_header_logo);
		mHeaderCenterLogo = (ImageView)mContentView.findViewById(R.id.menu_frame_left_header_center_logo);
		
		// Tapping the failure view retries by rebinding the list, which also reopens the first
		// module unless iswelcome is set.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setAppDataToView();
			}
		});
		
		// The header bar appears only when show_menu_navigate is exactly 1. Logo placement
		// "center" uses the centered image and hides the left one; any other value does the
		// reverse.
		if(ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "show_menu_navigate", "0")) == 1){
			mMenuHeaderLayout.setVisibility(View.VISIBLE);
			mMenuHeaderLayout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map,"attrs/colorScheme","#ffffff"));
			String logoPosition = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/navigate_magin_left", "left");
			if("center".equals(logoPosition)){
				mHeaderCenterLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderLogo.setVisibility(View.GONE);
			}else{
				mHeaderLogo.setImageResource(R.drawable.daohanglogo);
				mHeaderCenterLogo.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the request and failure views, then creates the adapter on the first call or refreshes
	 * it on later ones, so retries reuse the same adapter and its checked state.
	 */
	private void setAppDataToView(){
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		if(mAppAdapter != null){
			mAppAdapter.notifyDataSetChanged();
		}else{
			mAppAdapter = new MenuFrameLeftAdapter();
			mListView.setAdapter(mAppAdapter);
		}
		// Auto-opens the first module on every call, including retries; isWelcomeClick(true) has
		// to be called before onCreateView to suppress it. The adapter marks this same first
		// module as checked.
		if(ConfigureUtils.mAppList.size() > 0 && !iswelcome){
			moduleOnClick(mContext, ConfigureUtils.mAppList.get(0));
		}
	}
	
	public void isWelcomeClick(boolean iswelcome){
		this.iswelcome = iswelcome;
	}
	
	private void moduleOnClick(Context c, ModuleBean bean) {
		// Navigates using the module id joined through Go2Util.join and the module's url; the
		// remaining arguments are empty.
		Go2Util.goTo(c, Go2Util.join(bean.getModule_id(), "", null),bean.getUrl(), "", null);
	}
	
	/**
	 * Each list row holds one, two or three modules: style 3 puts two per row, style 4 three,
	 * other styles one. getItem and getItemId carry no data; cells take their ModuleBean from
	 * getLeft, getMiddle and getRight and keep it as the cell's tag for the click handler.
	 */
	private class MenuFrameLeftAdapter extends BaseAdapter{
		/**
		 * True until the first getView call has adjusted the list margins.
		 */
		private boolean hasSetPar = true;
		/**
		 * Icon size computed in initViewHolder and reused by loadImg for every later row.
		 */
		private int picwidth;
		private int pichight;
		private List<ModuleBean> list;
		/**
		 * Id of the highlighted module; oldCheckedView is the cell currently painted with
		 * menuCheckedColor.
		 */
		private String checkedModuleId;
		private View oldCheckedView;
		
		public MenuFrameLeftAdapter() {	
			// Holds the shared mAppList reference itself, so notifyDataSetChanged reflects changes
			// made to that list. The first module starts checked, matching the module
			// setAppDataToView opens.
			this.list = ConfigureUtils.mAppList;
			if(list!=null&&list.size()>0){
				this.checkedModuleId = list.get(0).getModule_id();
			}
		}

		@Override
		public int getCount() {
			// Rows are the module count divided by the cells per row, rounded up: 7 modules in
			// style 4 give 7/3 + 1 = 3 rows, and 6 in style 3 give 3.
			if(ConfigureUtils.getMenuStyle()==3){
				return list.size()%2==0?(list.size()/2):(list.size()/2+1);
			}else if(ConfigureUtils.getMenuStyle()==4){
				return  list.size()%3==0?(list.size()/3):(list.size()/3+1);
			}else{
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * First cell of a row: index position*2 in style 3, position*3 in style 4, position
		 * otherwise; row 2 in style 4 is module 6.
		 */
		public ModuleBean getLeft(int position){
			if(ConfigureUtils.getMenuStyle()==3){
				return list.get(position*2);
			}else if(ConfigureUtils.getMenuStyle()==4){
				return list.get(position*3);
			}else{
				return list.get(position);
			}
		}
		/**
		 * Second cell: position*2+1 in style 3, else position*3+1, so row 2 in style 4 is module
		 * 7; getView checks the index against the list size before calling.
		 */
		public ModuleBean getMiddle(int position){
			if(ConfigureUtils.getMenuStyle()==3){
				return list.get(position*2+1);
			}else{
				return list.get(position*3+1);
			}
			
		}
		/**
		 * Third cell, used only in style 4: row 2 gives module 8.
		 */
		public ModuleBean getRight(int position){
			return list.get(position*3+2);
		}
		/**
		 * Separator lines override the style and use item layout 5; styles 1 to 3 have their own
		 * layouts and any other style uses layout 4.
		 */
		public View getViewLayout(){
			int id;
			if(ConfigureUtils.hasSeparatorline()){
				id = R.layout.menu_frame_left_list_item_5;
			}else{
				int style = ConfigureUtils.getMenuStyle();
				switch (style) {
				case 1:
					id = R.layout.menu_frame_left_list_item_1;
					break;
				case 2:
					id = R.layout.menu_frame_left_list_item_2;
					break;
				case 3:
					id = R.layout.menu_frame_left_list_item_3;
					break;
				default:
					id = R.layout.menu_frame_left_list_item_4;
					break;
				}
			}
			return mLayoutInflater.inflate(id, null);
		}
		
		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when no recycled one is offered; the holder is stored as
			// its tag so later calls skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getViewLayout();
				
				holder.itemLayout1 = convertView.findViewById(R.id.item_layout1);
				holder.itemLayout2 = convertView.findViewById(R.id.item_layout2);
				holder.itemLayout3 = convertView.findViewById(R.id.item_layout3);
				
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.appcenter_listitem_img1);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.appcenter_listitem_img2);
				holder.img3 = (ImageView) convertView
						.findViewById(R.id.appcenter_listitem_img3);
				holder.txt1 = (TextView) convertView
						.findViewById(R.id.appcenter_listitem_txt1);
				holder.txt2 = (TextView) convertView
						.findViewById(R.id.appcenter_listitem_txt2);
				holder.txt3 = (TextView) convertView
						.findViewById(R.id.appcenter_listitem_txt3);
				// Some of these views may be absent from a given layout: initViewHolder checks
				// space and divider for null, and touches the six line views only when separator
				// lines are on, which is also when layout 5 is chosen.
				holder.space = convertView.findViewById(R.id.frame_line);
				
				holder.topLine = convertView.findViewById(R.id.item_top_line);
				holder.bottomLine = convertView.findViewById(R.id.item_bottom_line);
				holder.leftLine = convertView.findViewById(R.id.item_left_line);
				holder.leftCenterLine = convertView.findViewById(R.id.item_left_center_line);
				holder.rightCenterLine = convertView.findViewById(R.id.item_right_center_line);
				holder.rightLine = convertView.findViewById(R.id.item_right_line);
				holder.divider = convertView.findViewById(R.id.divider);
				
				// Runs only on inflation, so its position-dependent choices (top line, spacer)
				// follow the row this view was first built for.
				initViewHolder(position, holder);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ModuleBean bean1 = null;
			// Exceptions from the index lookup are printed and the cell is left as it was.
			try {
				bean1 = getLeft(position);
				if (bean1 != null) {
					holder.itemLayout1.setVisibility(View.VISIBLE);
					loadImg(holder.img1, bean1,picwidth,pichight);
					holder.txt1.setText(bean1.getName());
					holder.itemLayout1.setTag(bean1);
					setMenuCheckBackground(bean1,holder.itemLayout1);
				}
				setItemLayoutClick(holder.itemLayout1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
					

			// The second cell is filled when its index exists. Example: with 5 modules in style 3,
			// row 2 needs index 5, which is not below 5, so the else branch makes the cell
			// INVISIBLE, keeping its space in the row. In styles 1 and 2 neither branch runs.
			if (ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 < list.size()
					|| ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 < list.size()) {
				ModuleBean bean2=null;
				try {
					bean2 = getMiddle(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean2 != null) {
					// Set back to VISIBLE because a recycled row may have hidden this cell for a
					// shorter last row.
					holder.itemLayout2.setVisibility(View.VISIBLE);
					loadImg(holder.img2, bean2,picwidth,pichight);
					holder.txt2.setText(bean2.getName());
					holder.itemLayout2.setTag(bean2);
					setMenuCheckBackground(bean2,holder.itemLayout2);
				}
				setItemLayoutClick(holder.itemLayout2);
				
			}else if(ConfigureUtils.getMenuStyle() == 3 && position * 2 + 1 >= list.size()
					|| ConfigureUtils.getMenuStyle() == 4 && position * 3 + 1 >= list.size()){//空白的内容
				holder.itemLayout2.setVisibility(View.INVISIBLE);
			}

			// Same rule for the third cell, which only style 4 uses: with 7 modules, row 2 needs
			// index 8, so the cell is hidden.
			if (ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 < list.size()) {
				ModuleBean bean3=null;
				try {
					bean3 = getRight(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean3 != null) {
					holder.itemLayout3.setVisibility(View.VISIBLE);
					loadImg(holder.img3, bean3,picwidth,pichight);
					holder.txt3.setText(bean3.getName());
					holder.itemLayout3.setTag(bean3);
					setMenuCheckBackground(bean3,holder.itemLayout3);
				}
				setItemLayoutClick(holder.itemLayout3);
				
			}else if(ConfigureUtils.getMenuStyle() == 4 && position * 3 + 2 >= list.size()){//空白的内容
				holder.itemLayout3.setVisibility(View.INVISIBLE);
			}

			// Runs on the first getView call only. For gravity 2 or 3 it measures this row
			// unconstrained and estimates the list height as (moduleSpacing + row height) times
			// the row count. If that is smaller than mListLayout, the gap becomes margins.
			// Example: layout 1000, row 150, spacing 10 and 3 rows give 480; centered, each margin
			// is 260; at the bottom, the top margin is 520.
			if(hasSetPar){
				if(menuGravity==2||menuGravity==3){
					convertView.measure(0, 0);
					int itemViewHight = convertView.getMeasuredHeight();
					int listHight = (moduleSpacing+itemViewHight)*getCount();
					// Before layout has run this is 0, so the list never counts as shorter and no
					// margin is set.
					int layoutHight = mListLayout.getHeight();
					if(listHight<layoutHight){
						int padspace = (int) ((layoutHight-listHight)*0.5);
						RelativeLayout.LayoutParams listpar = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
						switch (menuGravity) {
						case 2:
							listpar.topMargin = padspace;
							listpar.bottomMargin = padspace;
							break;
						case 3:
							listpar.topMargin = layoutHight-listHight;
							break;
						default:
							break;
						}
						mListView.setLayoutParams(listpar);
					}
				}
				// Cleared even when no margin was applied, so the estimate is never redone.
				hasSetPar = false;
			}
			
			return convertView;
		}
		/**
		 * Sizes and colors a newly inflated row's views; it also sets picwidth and pichight, which
		 * getView reads right after this call.
		 */
		public void initViewHolder(int position,ViewHolder holder){
			if(holder.space!=null){
				if(moduleSpacing==0){//间距等于0
					if(position==0){
						holder.space.setVisibility(View.VISIBLE);
					}else{
						holder.space.setVisibility(View.GONE);
					}
				}else{
					LinearLayout.LayoutParams space_lp = (LinearLayout.LayoutParams) holder.space.getLayoutParams();
					space_lp.height = Util.dip2px( moduleSpacing );
					space_lp.width = space_lp.height;
					holder.space.setLayoutParams(space_lp);
				}
			}
			if(ConfigureUtils.hasSeparatorline()){ //上下左右分割线
				// Line thickness comes from moduleSeparatorlineWidth in dips (default 1);
				// horizontal lines fill the width and vertical lines fill the height.
				LayoutParams line_lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "moduleSeparatorlineWidth", "1"))));
				LayoutParams line_lp2 = new LinearLayout.LayoutParams(Util.dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "moduleSeparatorlineWidth", "1"))),LayoutParams.MATCH_PARENT);
				holder.topLine.setLayoutParams(line_lp1);
				holder.bottomLine.setLayoutParams(line_lp1);
				holder.leftLine.setLayoutParams(line_lp2);
				holder.leftCenterLine.setLayoutParams(line_lp2);
				holder.rightCenterLine.setLayoutParams(line_lp2);
				holder.rightLine.setLayoutParams(line_lp2);
				
				holder.topLine.setBackgroundColor(moduleSeparatorLineColor);
				holder.bottomLine.setBackgroundColor(moduleSeparatorLineColor);
				holder.leftLine.setBackgroundColor(moduleSeparatorLineColor);
				holder.leftCenterLine.setBackgroundColor(moduleSeparatorLineColor);
				holder.rightCenterLine.setBackgroundColor(moduleSeparatorLineColor);
				holder.rightLine.setBackgroundColor(moduleSeparatorLineColor);
				
				// Only the first row draws a top line, and not even that when paddingTop is 0 or
				// less; the outer left and right lines vanish without side padding.
				if(position==0){
					holder.topLine.setVisibility(View.VISIBLE);
				}else{
					holder.topLine.setVisibility(View.GONE);
				}
				if(paddingLeft<=0){
					holder.leftLine.setVisibility(View.GONE);
				}
				if(paddingRight<=0){
					holder.rightLine.setVisibility(View.GONE);
				}
				if(paddingTop<=0){
					holder.topLine.setVisibility(View.GONE);
				}
			}
			// Style 3 gives each cell weight 1 so the cells share the row, with height the menu
			// size plus a text band of menuTextSize + 8 dips.
			if(ConfigureUtils.getMenuStyle()==3){
				LayoutParams line_lp = new LinearLayout.LayoutParams(Util.parseSize320(menuSize), Util.parseSize320(menuSize)+Util.dip2px(menuTextSize+8),1);
				holder.itemLayout1.setLayoutParams(line_lp);
				holder.itemLayout2.setLayoutParams(line_lp);
				holder.itemLayout3.setLayoutParams(line_lp);
			}else{
				// Other styles fix the cell size: width from menuSize, height
				// width/moduleSizePercent plus the same text band. With width 100 and percent
				// 1.25, the picture part is 80.
				int width = Util.parseSize320(menuSize);
				int hight = (int) (width/moduleSizePercent);
				LayoutParams lp_item_1 = (LinearLayout.LayoutParams) holder.itemLayout1.getLayoutParams();
				lp_item_1.width = width;
				lp_item_1.height =Util.dip2px(menuTextSize+8) + hight;
				holder.itemLayout1.setLayoutParams(lp_item_1);
				
				LayoutParams lp_item_2 = (LinearLayout.LayoutParams) holder.itemLayout2.getLayoutParams();
				lp_item_2.width = width;
				lp_item_2.height =Util.dip2px(menuTextSize+8) + hight;
				holder.itemLayout2.setLayoutParams(lp_item_2);
				
				LayoutParams lp_item_3 = (LinearLayout.LayoutParams) holder.itemLayout3.getLayoutParams();
				lp_item_3.width = width;
				lp_item_3.height =Util.dip2px(menuTextSize+8) + hight;
				holder.itemLayout3.setLayoutParams(lp_item_3);
			}
			
			// Icons follow the same ratio, starting from menuIconSize.
			picwidth = Util.parseSize320(menuIconSize);
			pichight = (int) (picwidth/moduleSizePercent);
			
			LayoutParams lp_icon_1 = (LinearLayout.LayoutParams) holder.img1.getLayoutParams();
			lp_icon_1.height = pichight;
			lp_icon_1.width = picwidth;
			holder.img1.setLayoutParams(lp_icon_1);
			
			LayoutParams lp_icon_2 = (LinearLayout.LayoutParams) holder.img2.getLayoutParams();
			lp_icon_2.height = pichight;
			lp_icon_2.width = picwidth;
			holder.img2.setLayoutParams(lp_icon_2);
			
			LayoutParams lp_icon_3 = (LinearLayout.LayoutParams) holder.img3.getLayoutParams();
			lp_icon_3.height = pichight;
			lp_icon_3.width = picwidth;
			holder.img3.setLayoutParams(lp_icon_3);
			
			ColorStateList colorStateList=ConfigureUtils.getMenuTextColor();
			holder.txt1.setTextColor(colorStateList);
			holder.txt2.setTextColor(colorStateList);
			holder.txt3.setTextColor(colorStateList);
			
			// setTextSize with one argument takes sp units.
			holder.txt1.setTextSize(menuTextSize);
			holder.txt2.setTextSize(menuTextSize);
			holder.txt3.setTextSize(menuTextSize);
			
			if(holder.divider!=null){
				holder.divider.setBackgroundColor(menuDividerColor);
				LayoutParams lp = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
				// menuDividerHeight is used as raw pixels here, without dip2px.
				lp.height = menuDividerHeight;
				holder.divider.setLayoutParams(lp);
			}
		}
		
		/**
		 * Caches one row's views: the three cells with their icons and labels, the spacer, the
		 * separator lines and the divider.
		 */
		class ViewHolder {			//辅助Holder只提供控件
			View bottomLine,topLine,leftLine,leftCenterLine,rightCenterLine,rightLine;
			View itemLayout1, itemLayout2, itemLayout3;
			ImageView img1,img2,img3;
			TextView txt1, txt2, txt3;
			View divider;
			View space;
		}
		
		private void loadImg(ImageView image, ModuleBean bean,int width,int hight) {
			// Loads the module icon with the loading_50 placeholder, asking for the given width
			// and height.
			ImageLoaderUtil.loadingImg(mContext, bean.getIcon(),image,ImageLoaderUtil.loading_50,null,false,true,width,hight);
		}
		
		/**根据是否为选中模块设置item背景*/
		private void setMenuCheckBackground(ModuleBean bean,View view){
			// When highlighting is on, every bound cell gets either the checked color (and becomes
			// oldCheckedView) or the normal color at menuItemBgNormalAlpha. Because this runs on
			// every bind, a recycled cell is repainted for its new module.
			if(!TextUtils.isEmpty(menuCheckedColor)){
				if(TextUtils.equals(checkedModuleId, bean.getModule_id())){
					oldCheckedView = view;
					view.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
				}else{
					view.setBackgroundColor(menuItemBgNormalColor);
					view.getBackground().setAlpha((int) (255*menuItemBgNormalAlpha));
				}
			}
		}
		
		private void setItemLayoutClick(View view){
			try {
				// The tag must already hold the cell's ModuleBean, set in getView. A tap opens the
				// module. With highlighting on, it then paints this cell checked, restores the
				// previous cell to the normal color and alpha, and records the new view and module
				// id so later binds keep the highlight.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moduleOnClick(mContext, (ModuleBean) v.getTag());
						if(!TextUtils.isEmpty(menuCheckedColor)){
							v.setBackgroundColor(ConfigureUtils.parseColor(menuCheckedColor));
							if(oldCheckedView!=null&&oldCheckedView!=v){
								oldCheckedView.setBackgroundColor(menuItemBgNormalColor);
								oldCheckedView.getBackground().setAlpha((int) (255*menuItemBgNormalAlpha));
							}
							oldCheckedView = v;
							checkedModuleId = ((ModuleBean) v.getTag()).getModule_id();
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}
}
