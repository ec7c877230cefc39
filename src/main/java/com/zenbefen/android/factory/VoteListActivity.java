/*
 * Shows a pull-to-refresh, paged list of votes for one sort id, and each row opens a vote detail
 * screen. onCreate builds a ListViewLayout around a VoteAdapter and starts the first load. The
 * layout then calls onLoadMore for refreshes and further pages. onLoadMore builds the request URL
 * and may show the cached copy stored under it. It then requests the same URL, saves valid answers
 * under that key and appends the parsed VoteBeans to the adapter. The activity registers with
 * LoginUtil in onCreate and unregisters in onDestroy.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.VoteBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VoteJsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.util.ArrayList;

/**
 * Paged list of votes for one sort id. A cached copy of the first page (of a later page only
 * without a network) is shown first, then the network response for the same URL is loaded into
 * the list.
 */
public class VoteListActivity extends BaseSimpleActivity implements
		DataLoadListener {
	private ListViewLayout mListView;
	private String title;
	private String sortId;
	private boolean mCanScroll2Left = true;
	private VoteAdapter adapter;
	/**
	 * Holds the page parsed most recently, from cache or network; the rows shown live in the
	 * adapter's own list.
	 */
	private ArrayList<VoteBean> page = new ArrayList<VoteBean>();
	/**
	 * Last request URL, which is also the key the cached answer is saved and looked up under.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListViewLayout(mContext, null);
		setContentView(mListView);
		adapter = new VoteAdapter();
		mListView.setAdapter(adapter);
		// sortId is concatenated into every request URL, so a missing id is sent as the text
		// "null".
		sortId = bundle.getString("id");
		title = bundle.getString("title");
		actionBar.setTitle(TextUtils.isEmpty(title) ? "调查" : title);
		mListView.setListLoadCall(this);
		mListView.setEmptyImage(R.drawable.favor_nodata_2x);
		mListView.firstLoad();

		LoginUtil.getInstance(mContext).register(this);

	}

	@Override
	public void left2Right() {
		if (mCanScroll2Left)
			super.left2Right();
	}

	@Override
	public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {
		// Example: with 20 rows listed, a load-more asks for ...&sortid=X&offset=20, so the offset
		// is the count of rows already shown; a refresh sends no offset and gets the first page.
		url = ConfigureUtils.getUrl(api_data, "vote_list") + "&sortid=" + sortId;
		if (!isRefresh) {
			url = url + "&offset=" + adapter.getCount();
		}
		// The lookup uses the exact URL, offset included, so each page has its own cache entry.
		DBDetailBean dbBean = Util.find(fdb,
				DBDetailBean.class, url);
		// Cached data is shown at once on a refresh (the answer below replaces it), or on a
		// load-more without network; otherwise the network page would be appended after it again.
		if (dbBean != null && (isRefresh || !Util.isConnected())) {
			try {
				// A parse failure here skips the append and the showData call, and the network
				// request below still runs.
				page = VoteJsonUtil.getVoteList(dbBean.getData());
				if (isRefresh) {
					adapter.clearData();
				}
				adapter.appendData(page);
				mListView.updateRefreshTime(dbBean.getSave_time());
				mListView.showData(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Captured now because the url field is reassigned by any later onLoadMore before this
		// answer may arrive.
		final String key = url;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				if (ValidateHelper.isValidData(mContext,response)) {
					// The raw answer is saved before parsing, so it is cached even if parsing then
					// throws.
					Util.save(fdb, DBDetailBean.class, response, key);
					try {
						// If parsing throws, nothing is appended and paging is left as it was, but
						// the finally block still shows the list.
						page = VoteJsonUtil.getVoteList(response);
						if (isRefresh) {
							adapter.clearData();
						}
						adapter.appendData(page);
						// A page of fewer than 20 items is the last one and turns paging off; a full
						// page (a refresh's too) turns it on.
						mListView.setPullLoadEnable(page.size() >= Variable.DEFAULT_COUNT);
						// Only when no rows are listed at all (an empty next page keeps the rows).
						if (adapter.getCount() <= 0) {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
						mListView.updateRefreshTime();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						mListView.showData(true);
					}

				} else {
					// Invalid data shows the empty state even when rows from the cache or earlier
					// pages are listed, and paging is not changed.
					mListView.showEmpty();
				}
			}
		},new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				// The toast depends on connectivity, and the failure view is shown whether or not
				// cached rows are already listed.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
				mListView.showFailure();
			}
		});
	}

	/**
	 * Keeps its own VoteBean list. appendData notifies the list view but clearData does not, so a
	 * clear must be followed by an append, as onLoadMore does.
	 */
	class VoteAdapter extends DataListAdapter {

		class ViewHolder {
			TextView title;
			TextView marks;
			ImageView preview;
			LinearLayout layout;
		}

		private ArrayList<VoteBean> list = new ArrayList<VoteBean>();

		public VoteAdapter() {
		}

		@Override
		public void appendData(ArrayList data) {
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The vote id must be a decimal number; any other string makes Long.parseLong throw
			// NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each inflated row keeps its child views in a ViewHolder stored as its tag, so
			// recycled rows skip findViewById.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item_1, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.marks = (TextView) convertView
						.findViewById(R.id.item_marks);
				holder.preview = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.vote_list_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VoteBean model = list.get(position);
			holder.title.setText(model.getTitle());

			// Only the flag "ing" gets the in-progress background, and any other flag, null
			// included, gets the finished one. In both cases the server's status text wins over
			// the built-in wording.
			String status = model.getStatus_flag();
			if (!TextUtils.isEmpty(status) && status.equals("ing")) {
				if(!Util.isEmpty(model.getStatus_text())){
					holder.marks.setText(model.getStatus_text());
				}else{
					holder.marks.setText("投票进行中");
				}
				holder.marks.setBackgroundResource(R.drawable.vote_mark_in);
			} else {
				holder.marks.setBackgroundResource(R.drawable.vote_mark_over);
				if(!Util.isEmpty(model.getStatus_text())){
					holder.marks.setText(model.getStatus_text());
				}else if (TextUtils.equals("close", status)) {
					holder.marks.setText("投票已关闭");
				} else if (TextUtils.equals("will", status)) {
					holder.marks.setText("投票即将开始");
				} else {
					holder.marks.setText("投票已结束");
				}
			}

			// The width is the screen width minus 15 * DENSITY. The height keeps a 244:565 ratio
			// with integer division, e.g. 1080 * 244 / 565 = 466.
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
					(int) (Variable.WIDTH - 15 * Variable.DENSITY),
					Variable.WIDTH * 244 /565);
			holder.preview.setLayoutParams(params);

			// Same width as the preview; the height uses a 327:587 ratio, e.g. 1080 * 327 / 587 =
			// 601.
			android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
					(int) (Variable.WIDTH - 15 * Variable.DENSITY),
					Variable.WIDTH * 327 /587);
			holder.layout.setLayoutParams(params1);

			if (TextUtils.isEmpty(model.getPicUrl())) {
				ThemeUtil.setImageResource(mContext, holder.preview,
						R.drawable.default_logo_50);
			} else {
				// Requested at the preview's own layout size, so the loaded bitmap matches the box
				// set above.
				ImageLoaderUtil.loadingImg(mContext,
						model.getPicUrl(), holder.preview,
						(int) (Variable.WIDTH - 15 * Variable.DENSITY),
						Variable.WIDTH * 244 /565);
			}

			// Set again on every bind so the listener captures the model of the row now shown, not
			// of a recycled one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Util.isConnected()) {
						showToast(R.string.no_connection, 100);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("id", model.getId());
						// Passes the list's title, not the vote's own title.
						bundle.putString("title", title);
						bundle.putString("isActive", model.getStatus_flag());
						
						// A vote marked "1" needs a login when no user token is set. Navigation
						// then waits for login success and uses the context given to the callback,
						// adding a slide transition that the direct path below does not have.
						if(TextUtils.equals("1", model.getIsLogin()) && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
							LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {

								@Override
								public void onLoginSuccess(Context mContext) {
									Go2Util.goTo(mContext,
											Go2Util.join(sign, "VoteDetail", null), "",
											"", bundle);
									((BaseActivity) mContext)
											.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								}
							});
						}else{
							Go2Util.goTo(mContext,
									Go2Util.join(sign, "VoteDetail", null), "",
									"", bundle);
						}
					}
				}
			});

			return convertView;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		LoginUtil.getInstance(mContext).unregister(this);
	}
}
