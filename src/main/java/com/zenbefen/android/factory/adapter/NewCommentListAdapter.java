/*
 * Binds comments to the rows of a RecyclerView from the vod6_comment_item layout. setBundleData
 * gathers the content's ids and title into one bundle. Each row's tap copies that bundle, adds the
 * comment's id as "fid", and opens the module's comment editor as a reply.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;

import net.tsz.afinal.db.FinalDb;

/**
 * The rows of a comment list: the writer's picture and name (nickname, else user name), the
 * comment, its like count and, for a reply, the comment it quotes. A tap on a row replies to it
 * (the comment editor of the module, with the content given by setBundleData).
 */
public class NewCommentListAdapter extends BaseSimpleRecycleAdapter<NewCommentListAdapter.CommentHolder> {
    private final Context mContext;
    /**
     * Given at construction and replaced by setBundleData; it is the module of the comment editor
     * that a tap opens.
     */
    private String sign;
    /** The content the comments are filed under. */
    private final Bundle bundle = new Bundle();

    /** The request util and database are for row actions that send (likes); these rows have none. */
    public NewCommentListAdapter(Context context, DataRequestUtil dataRequestUtil, String sign, FinalDb fdb) {
        this.mContext = context;
        this.sign = sign;
    }

    /** The module and the content the listed comments belong to. */
    public void setBundleData(String sign, String column_id, String content_id, String module_id, String bundle_id,
                              String content_fromid, String title, String outlink) {
        // Only the content id, module id, bundle id and title go into the shared bundle, under the
        // keys the comment editor reads; each call overwrites the values of the last one.
        this.sign = sign;
        bundle.putString("content_id", content_id);
        bundle.putString("mod_uniqueid", module_id);
        bundle.putString("app_uniqueid", bundle_id);
        bundle.putString("content_title", title);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.vod6_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // Each item is cast to CommentBean, so every item of this adapter must be one.
        final CommentBean bean = (CommentBean) items.get(position);
        ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), holder.avatar);
        // An empty nickname, whether null or "", falls back to the user name.
        holder.name.setText(!TextUtils.isEmpty(bean.getNickName()) ? bean.getNickName() : bean.getUserName());
        holder.content.setText(bean.getContent());
        holder.useful.setText(bean.getUseful());
        boolean quote = !TextUtils.isEmpty(bean.getOri_content());
        holder.original.setVisibility(quote ? View.VISIBLE : View.GONE);
        // The text is set to "" as well as hidden when there is nothing to quote, so a recycled
        // row cannot keep the quote of an earlier comment.
        holder.original.setText(quote ? bean.getOri_username() + "：" + bean.getOri_content() : "");
        holder.itemView.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Copied for each tap, so one row's fid never goes into the bundle shared by the
                // other rows.
                Bundle reply = new Bundle(bundle);
                reply.putString("fid", bean.getId());
                Go2Util.goToComment(mContext, sign, true, reply);
            }
        });
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does no view lookups.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name, content, useful, original;

        CommentHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.comment_avatar);
            name = (TextView) view.findViewById(R.id.comment_name);
            content = (TextView) view.findViewById(R.id.comment_content);
            useful = (TextView) view.findViewById(R.id.comment_useful);
            original = (TextView) view.findViewById(R.id.comment_original);
        }
    }
}
