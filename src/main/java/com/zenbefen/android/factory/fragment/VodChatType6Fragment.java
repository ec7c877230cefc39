/*
 * Shows the comments on one video-on-demand item in a pull-to-load list, with a bottom bar for
 * writing a comment or opening the full comment list. A host passes the item and a change flag
 * through setLive3VodChatParams, and the list reloads once the fragment is visible: from
 * setUserVisibleHint, or from onCreateView if the view is built while visible. onLoadMore builds
 * the comment URL from the item's ids and an offset, fills an empty list from the local cache on a
 * refresh, then asks the server and updates the rows, the count in the bottom bar and the
 * load-more switch. A "success" comment event on the fragment's sign triggers a refresh 100 ms
 * later, and the bar's two callbacks hand a bundle of the item's ids to the login-comment and
 * comment-list screens.
 */
package com.zenbefen.android.factory.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.NewCommentListAdapter;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VodUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.view.VodCommentlBottomType6Layout;
import com.zenbefen.android.factory.views.recyclerview.RecyclerViewLayout;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerDataLoadListener;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerListener;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VodChatType6Fragment extends BaseFragment implements RecyclerDataLoadListener, VodCommentlBottomType6Layout.VodBottomLayoutListener {
    private RecyclerViewLayout comment_list;
    private NewCommentListAdapter adapter;
    private VodBean vodbean;
    private VodCommentlBottomType6Layout commentLayout;
    /**
     * Set by setLive3VodChatParams and cleared after every handled success response; while it and
     * vodbean are set, becoming visible reloads the list.
     */
    private boolean isChange;
    /**
     * Rows held by the adapter after the last non-empty page; the bottom bar shows this number.
     */
    private int commentnum;

    /** For the system, which recreates the fragment with its arguments. */
    public VodChatType6Fragment() {
    }

    /** The module's sign goes into the arguments too, so a recreated fragment has the module. */
    public VodChatType6Fragment(Map<String, String> module_data) {
        this.module_data = module_data;
        Bundle args = new Bundle();
        args.putString("sign", module_data.get("module_id"));
        setArguments(args);
    }

    /**
     * Only stores the values and starts no request; the load happens when visibility or view
     * creation next sees isChange true.
     */
    public void setLive3VodChatParams(VodBean bean,boolean isChange) {
        this.vodbean = bean;
        this.isChange=isChange;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when a change is flagged and a bean is set. isChange is cleared in the
        // success callback's finally block, so each change triggers one reload. Shown before its
        // view exists, the fragment loads when onCreateView makes the list.
        if (isVisibleToUser && isChange&&vodbean!=null&&comment_list!=null) {
            onLoadMore(comment_list, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While mContentView is set, the view, adapter and event registration are not built again,
        // so the register call runs once per view made here.
        if (mContentView == null) {
            // Inflated with no parent, so this call does not apply the root's layout_* attributes.
            mContentView=inflater.inflate(R.layout.vod6_chat_layout,null);
            comment_list= (RecyclerViewLayout) mContentView.findViewById(R.id.vod_comment_list);
            commentLayout= (VodCommentlBottomType6Layout) mContentView.findViewById(R.id.detail_bottom_layout);
            commentLayout.setCallBackListener(this);
            adapter = new NewCommentListAdapter(mContext, mDataRequestUtil, sign, fdb);
            comment_list.setListLoadCall(this);
            comment_list.setBackgroundColor(Color.WHITE);
            comment_list.setAdapter(adapter);
            comment_list.setPullLoadEnable(false);
            // Registered once with the view and unregistered in onDestroy, so onEventMainThread
            // receives events for the whole life of the fragment.
            EventUtil.getInstance().register(this);
            if (getUserVisibleHint() && isChange && vodbean != null) {
                onLoadMore(comment_list, true);
            }
        }
        // A reused view may still sit in the container of an earlier call; detaching it first lets
        // the system add it again without the "already has a parent" error.
        ViewGroup viewgroup = (ViewGroup) mContentView.getParent();
        if (viewgroup != null) {
            viewgroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onLoadMore(final RecyclerListener recyclerLayout,final boolean isRefresh) {
        // Before a program is chosen there is nothing to list (a pull on the list crashed here).
        if (vodbean == null) {
            recyclerLayout.showData(true);
            return;
        }
        // The adapter is given the sign and the item's ids and title on every load, so its rows
        // act on the item current at that time.
        final BaseSimpleRecycleAdapter recycleAdapter = recyclerLayout.getAdapter();
        if (recycleAdapter != null) {
            ((NewCommentListAdapter) recycleAdapter).setBundleData(sign, "", vodbean.getContent_id(), vodbean.getModule_id(), vodbean.getBundle_id(), "", TextUtils.isEmpty(vodbean.getTitle()) ? "" : vodbean.getTitle(), "");
        }
        // A refresh asks from offset 0; a load-more asks from the rows already held, so 20 loaded
        // rows give offset=20.
        int offset=0;
        if(!isRefresh){
            offset=recycleAdapter.getAdapterItemCount();
        }
        Map<String,String> params=new HashMap<>();
        params.put("content_id", vodbean.getContent_id());
        params.put("mod_uniqueid", vodbean.getModule_id());
        params.put("app_uniqueid", vodbean.getBundle_id());
        params.put("offset",String.valueOf(offset));
        // The full URL, offset included, is also the cache key, so the cache read and write below
        // only meet on offset-0 URLs.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", params);
        if(isRefresh){
            // The cached page is shown only when the list is empty, so rows already on screen are
            // not replaced by older data while the request runs.
            if (recyclerLayout.getAdapter().isEmpty()) {
                DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null) {
                    ArrayList<CommentBean> commentList = JsonUtil.getCommentBeanList(dbListBean.getData());
                    recycleAdapter.clearData();
                    recycleAdapter.appendData(commentList);
                    recyclerLayout.showData(false);
                }
            }

        }

        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                try {
                    // Invalid data on a refresh empties the list and the count; on a load-more the
                    // rows and count stay as they were.
                    if (!ValidateHelper.isValidData(mActivity,t)) {
                        if(isRefresh){
                            recycleAdapter.clearData();
                            commentLayout.setCommentNum("");
                        }

                        return;
                    }
                    if(isRefresh){
                        // Only refresh responses are stored, matching the refresh-only read above.
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    ArrayList<CommentBean> commentList = JsonUtil.getCommentBeanList(t);
                    if(commentList!=null&&commentList.size()!=0){
                        if(isRefresh){
                            recycleAdapter.clearData();
                        }
                        recycleAdapter.appendData(commentList);
                        // commentnum is the rows loaded so far (it was never set, so a short
                        // load-more page replaced the count with its own size).
                        commentnum = recycleAdapter.getAdapterItemCount();
                        // The count shows the larger of this page's size and commentnum, which
                        // is now always commentnum: the rows loaded so far.
                        commentLayout.setCommentNum(commentList.size()>commentnum?commentList.size()+"":commentnum+"");
                        // Load-more stays on only after a full page: DEFAULT_COUNT rows keep it
                        // on, one fewer turns it off.
                        recyclerLayout.setPullLoadEnable(commentList.size() >= Variable.DEFAULT_COUNT);
                    }else{
                        // An empty page means "no more data" on a load-more; on a refresh it empties
                        // the list and the count and shows the failure view.
                        if(!isRefresh){
                            CustomToast.showToast(mContext,  "没有更多数据", 0);
                        }else{
                            recycleAdapter.clearData();
                            commentLayout.setCommentNum("");
                            recyclerLayout.showFailure();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // This block runs after the early return and after a swallowed exception too,
                    // so every success response ends the loading state and clears isChange.
                    recyclerLayout.showData(true);
                    isChange=false;
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The error path leaves isChange set, so the next time the fragment becomes
                // visible it tries again.
                recyclerLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    @Override
    public void onEventMainThread(EventBean eventBean) {
        super.onEventMainThread(eventBean);
        // 评论成功后延迟刷新评论列表
        if (EventUtil.isEvent(eventBean, sign, "comment_action_comment")) {
            // Only a String object equal to "success" triggers the reload; any other payload is
            // ignored.
            if (eventBean.object instanceof String) {
                String type = (String) eventBean.object;
                if (TextUtils.equals(type, "success")) {
                    // Refreshes from offset 0 after 100 ms on the handler from Util.getHandler;
                    // the run still passes onLoadMore's vodbean check, so without an item nothing
                    // is requested.
                    Util.getHandler(mContext).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMore(comment_list, true);
                        }
                    }, 100);
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventUtil.getInstance().unregister(this);
    }

    @Override
    public void onCommentAction() {
        // Without an item the tap does nothing.
        if (vodbean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_id",vodbean.getContent_id());
            bundle.putString("content_title", TextUtils.isEmpty(vodbean.getTitle()) ? "" : vodbean.getTitle());
            bundle.putString("app_uniqueid", vodbean.getBundle_id());
            bundle.putString("mod_uniqueid", vodbean.getModule_id());
            // Both callbacks send the same keys: content id, title (empty when missing), bundle
            // and module ids, and the statistics bean from VodUtil.
            bundle.putSerializable("CloudStatisticsbean", VodUtil.getCloudBean(vodbean));
            LoginUtil.goLoginComment(mContext, sign, bundle);

        }
    }

    @Override
    public void goCommentList() {
        // Same bundle as onCommentAction, sent to the comment list instead of the login-comment
        // screen.
        if (vodbean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_id",vodbean.getContent_id());
            bundle.putString("content_title", TextUtils.isEmpty(vodbean.getTitle()) ? "" : vodbean.getTitle());
            bundle.putString("app_uniqueid", vodbean.getBundle_id());
            bundle.putString("mod_uniqueid", vodbean.getModule_id());
            bundle.putSerializable("CloudStatisticsbean", VodUtil.getCloudBean(vodbean));
            Go2Util.goToComment(mContext, sign, false, bundle);
        }
    }
}
