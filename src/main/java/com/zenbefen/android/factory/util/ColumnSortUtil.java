/*
 * Keeps a local FinalDb table of TagBean channel rows in step with channel lists sent from the
 * network, and answers queries about those rows. getComparedList merges a network list into the
 * table by deleting, inserting and renaming rows, then reads back the selected rows. The subscribe
 * methods change or insert single rows by id. Where clauses are built as strings, with values
 * passed through escapeSql, and several writes delete every row with an id before saving it again.
 * The sign given at construction limits the BySign queries and is stamped on inserted rows.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

public class ColumnSortUtil {
    /**
     * The database handle used by every read and write in this class.
     */
    private FinalDb fdb;
    /**区分频道相关数据的标识*/
    private String sign;
    /**
     * A null sign reaches escapeSql as null, and string concatenation then turns it into the
     * literal text sign='null' in the BySign queries.
     */
    public ColumnSortUtil(FinalDb fdb, String sign) {
        this.fdb =fdb;
        this.sign = sign;
    }

    /**
     * 转义where条件中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside the SQL literal: a'b is written as 'a''b',
        // which SQLite reads back as a'b.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean isListEmpty(List<TagBean> netlist) {
        // Null and a size of zero both count as empty.
        if (netlist == null || netlist.size() == 0) return true;
        return false;
    }
    /**
     * 将网络频道列表与数据库对比并同步，返回已选择的频道
     */
    public List<TagBean> getComparedList(ArrayList<TagBean> list,String isOpenSort,TagBean localTagBean,String subscribeSign) {
        // When isOpenSort is anything but "1", the input list is returned unchanged and the
        // database is not touched.
        List<TagBean> result = list;
        if ("1".equals(isOpenSort)) {
            // The leading space lets the first id also be matched in the " id " form.
            String net_listString=" ";
            String all_listString = " ";
            String netname_listString= "\n";
            if (isListEmpty(list)) {
              // A non-empty subscribeSign reads rows of every sign; otherwise only rows with this
              // instance's sign are read.
              if (!Util.isEmpty(subscribeSign)) {
                  result = getSelectedTag();
              }else {
                  result = getSelectedTagBySign();
              }
            }else {
                List<TagBean>updatelist = new ArrayList<TagBean>();
                List<TagBean>all_dblist;
                if (!Util.isEmpty(subscribeSign)) {
                    all_dblist = getAllTag();
                }else {
                    all_dblist = getAllTagBySign();
                }
                // With nothing stored yet, the network list is saved as is and no comparison is
                // made.
                if (isListEmpty(all_dblist)) {
                    saveColumn(list);
                    if (!Util.isEmpty(subscribeSign)) {
                        result = getSelectedTag();
                    }else {
                        result = getSelectedTagBySign();
                    }
                }else {

                    // Example: network ids 5 and 7 with names Foo and Bar give net_listString " 5
                    // 7 " and netname_listString "\nFoo\nBar\n".
                    for (int i = 0,l = list.size(); i < l; i++) {
                        net_listString += list.get(i).getId()+" ";
                        netname_listString += list.get(i).getName()+"\n";
                    }
                    for (int i = 0,l = all_dblist.size(); i < l; i++) {
                        all_listString += all_dblist.get(i).getId()+" ";
                    }
                    // Example: against " 5 7 ", a stored row 9 that is not subscribed is deleted,
                    // and a stored row 5 named Old, when the network sends 5 as Foo, goes into
                    // updatelist.
                    for (TagBean tagBean:all_dblist) {
                        if (TextUtils.isEmpty(tagBean.getId())) {
                            continue;
                        }
                        // Ids sit between spaces, so only a whole id counts as present. Rows not
                        // subscribed and absent from the network list are deleted, except
                        // localTagBean.
                        if (!TextUtils.equals("1", tagBean.getSubscribe())&&!net_listString.contains(" "+tagBean.getId()+" ")) {
                            if (localTagBean!=null&&localTagBean.equals(tagBean)) {
                                continue;
                            }
                            fdb.delete(tagBean);
                        }else {
                            // Network names sit between line breaks, so only a whole name counts
                            // as unchanged. Only rows whose id is still sent but whose name is
                            // not found get renamed.
                            if (!netname_listString.contains("\n"+tagBean.getName()+"\n")&&net_listString.contains(" "+tagBean.getId()+" ")) {
                                updatelist.add(tagBean);
                            }
                        }
                    }
                    // Network rows whose id is not among the stored ids are inserted with this
                    // sign. They are marked subscribed only when subscribeSign is set.
                    for (TagBean tagBean:list) {
                        if (TextUtils.isEmpty(tagBean.getId())) {
                            continue;
                        }
                        if (!all_listString.contains(" "+tagBean.getId()+" ")) {
                            if (!Util.isEmpty(subscribeSign)) {
                                tagBean.setSubscribe("1");
                            }
                            tagBean.setSign(sign);
                            fdb.save(tagBean);
                        }
                    }
                    // Renames run after the delete and insert loops. Each queued row takes the
                    // name of the first network row with the same id and is updated in place.
                    for (TagBean tagBean:updatelist) {
                        for (TagBean netBean:list) {
                            if (TextUtils.equals(tagBean.getId(), netBean.getId())) {
                                tagBean.setName(netBean.getName());
                                fdb.update(tagBean);
                                break;
                            }
                        }
                    }
                    if (!Util.isEmpty(subscribeSign)) {
                        result = getSelectedTag();
                    }else {
                        result = getSelectedTagBySign();
                    }
                }
            }
        }
        return result;
    }
    /**
     * 保存数据
     */
    public void saveColumn(List<TagBean> list){
        for(TagBean bean:list){
            // Null entries are skipped, and a row whose is_dy is "1" is stored as subscribed.
            if (bean == null) continue;
                if (TextUtils.equals("1", bean.getIs_dy())) {
                    bean.setSubscribe("1");
                }
            bean.setSign(sign);
            // Removing every row with this id before saving leaves a single row for it from this
            // call.
            fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(bean.getId())+"'");
            fdb.save(bean);
        }
    }
    /**
     * 删除数据
     */
    public void deleteAllColumn(){
        // No where clause is given, so the delete is not limited to this sign or to any id.
        fdb.deleteByWhere(TagBean.class, null);
    }
    /**
     * 删除单条
     */
    public void deleteColumn(TagBean bean){
        fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(bean.getId())+"'");
    }

    /**
     * 获取隐藏的频道
     */
    public List<TagBean> getHideTagList(){
        // Only rows whose is_dy is exactly '0' are hidden. Under SQL comparison rules a NULL is_dy
        // fails both this test and the is_dy!='0' test in getSelectedTag.
        return fdb.findAllByWhere(TagBean.class, "is_dy='0'");
    }
    /**
     * 按照sign获取隐藏的频道
     */
    public List<TagBean> getHideTagListBySign(){
        return fdb.findAllByWhere(TagBean.class, "is_dy='0'"+" and sign='"+escapeSql(sign)+"'");
    }

    /**
     * 获取已选择的频道列表
     */
    public List<TagBean> getSelectedTag() {
        // Complement of getHideTagList, except for rows whose is_dy is NULL, which appear in
        // neither list.
        return fdb.findAllByWhere(TagBean.class, "is_dy!='0'");
    }
    /**
     * 按照sign获取已选择的频道列表
     */
    public List<TagBean> getSelectedTagBySign() {
        return fdb.findAllByWhere(TagBean.class, "is_dy!='0'"+" and sign='"+escapeSql(sign)+"'");
    }

    /**
     * 获取所有频道
     */
    public List<TagBean> getAllTag() {
        // Unlike getAllTagBySign, this ignores sign.
        return fdb.findAllByWhere(TagBean.class, null);
    }
    /**
     * 按照sign获取所有频道
     */
    public List<TagBean> getAllTagBySign() {
        return fdb.findAllByWhere(TagBean.class, "sign='"+escapeSql(sign)+"'");
    }
    /**
     * 详情页保存订阅
     * */
    public void saveSubscribeColumn(String id,String name){
        // Example: subscribed ids 3 and 4 give db_IDString " 3 4 ".
        String db_IDString = " ";
        String all_IDString = " ";
        List<TagBean> list = getSubscribeColumn();
        List<TagBean> alllist = getAllTag();
        for (int i = 0,l = list.size(); i < l; i++) {
            db_IDString += list.get(i).getId()+" ";
        }
        for (int i = 0,l = alllist.size(); i < l; i++) {
            all_IDString += alllist.get(i).getId()+" ";
        }
        // Ids sit between spaces, so only a whole id counts as known. A row with a known id is
        // rewritten as subscribed and visible; an unknown id is inserted with new_tag "1".
        if (TextUtils.isEmpty(db_IDString)||!db_IDString.contains(" "+id+" ")) {
            // For a known id, the stored row is read, every row with the id is deleted, and the
            // row is saved back with is_dy and subscribe set to "1", keeping its other fields.
            if (all_IDString.contains(" "+id+" ")) {
                TagBean bean = getTagBeanList(id).get(0);
                fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(id)+"'");
                bean.setIs_dy("1");
                bean.setSubscribe("1");
                fdb.save(bean);
            }else {
                // new_tag "1" marks rows created here, so that deleteSubscribeColumn and
                // ishideList can delete them outright.
                TagBean bean = new TagBean();
                bean.setSign(sign);
                bean.setId(id);
                bean.setSubscribe("1");
                bean.setNew_tag("1");
                bean.setName(name);
                fdb.save(bean);
            }
        }
    }
    /**
     * 详情页取消订阅
     * */
    public void deleteSubscribeColumn(String id) {
        // A row created by saveSubscribeColumn is deleted outright. Any other row is rewritten
        // with is_dy and subscribe set to "0", so it becomes hidden but stays in the table.
        List<TagBean> list = fdb.findAllByWhere(TagBean.class, "id='"+escapeSql(id)+"' and new_tag='1'");
        if (list == null || list.size() == 0) {
            TagBean bean = getTagBeanList(id).get(0);
            fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(id)+"'");
            bean.setIs_dy("0");
            bean.setSubscribe("0");
            fdb.save(bean);
        }else {
            fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(id)+"'");
        }
    }

    /**
     * 判断频道是否在数据表中
     * @param id 频道id
     */
    public boolean ishideList(String id) {
        // Returns true when no row with this id carries new_tag "1". Otherwise every row with the
        // id is deleted and false is returned.
        List<TagBean> list = fdb.findAllByWhere(TagBean.class, "id='"+escapeSql(id)+"' and new_tag='1'");
        if (list == null || list.size() == 0) {
            return true;
        }else {
            fdb.deleteByWhere(TagBean.class, "id='"+escapeSql(id)+"'");
        }
        return false;
    }

    /**
     * 从数据库里获取有订阅的频道列表
     * */
    public List<TagBean> getSubscribeColumn(){
        return fdb.findAllByWhere(TagBean.class, "subscribe='1'");
    }
    /**
     * 获取某个留存得到频道
     * */
    public List<TagBean> getTagBeanList(String id){
        // An empty or null id gives null rather than an empty list, so callers have to check for
        // null, as getIsSubscribeList does.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return fdb.findAllByWhere(TagBean.class, "id='"+escapeSql(id)+"'");
    }

    /**
     * 删除某个搜索的大搜索频道
     * */
    public void deleteSearchTag(String keyword){
        fdb.deleteByWhere(TagBean.class, "keyword='"+escapeSql(keyword)+"'");
    }

    /**
     * 查询表里是否有订阅的频道
     * */
    public boolean getIsSubscribeList(String id){
        if (!TextUtils.isEmpty(id)) {
           List<TagBean> list = getTagBeanList(id);
            if (list != null && list.size()>0) {
                TagBean bean = list.get(0);
                // Only a subscribe value of exactly "1" on the first matching row counts as
                // subscribed.
                if (!TextUtils.isEmpty(bean.getSubscribe())&&TextUtils.equals("1", bean.getSubscribe())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**得到由搜索进去的频道
     * */
    public List<TagBean> getIsKeyWordColumn(){
        return fdb.findAllByWhere(TagBean.class, "isKeyWord='1'");
    }
    /**得到与网络数据对比的结果
     * */
    public ArrayList<TagBean> getComparedDBList(ArrayList<TagBean> tag_list,TagBean localTagBean,TagBean removeBean){
        // An empty input gives back a new empty list instead of the list that was passed in.
        if (tag_list.size()==0) {
            tag_list= new ArrayList<TagBean>();
        }else {
            if (removeBean != null) {
                // List.remove drops the first element that TagBean.equals matches.
                tag_list.remove(removeBean);
            }
            List<TagBean> subscribe_list = getSubscribeColumn();
            if (subscribe_list != null && subscribe_list.size() > 0) {
                String net_listString="";
                for (int i = 0,l = tag_list.size(); i < l; i++) {
                    net_listString += tag_list.get(i).getId()+" ";
                }
                for (int i = 0,l = subscribe_list.size(); i < l; i++) {
                    // A subscribed row whose id is found in the joined network ids is removed from
                    // tag_list, unless it equals localTagBean. It is added back by the loop below.
                    if (net_listString.contains(subscribe_list.get(i).getId())&&(localTagBean == null || !localTagBean.equals(subscribe_list.get(i)))) {
                        tag_list.remove(subscribe_list.get(i));
                    }
                }
                // Subscribed rows are appended after the remaining network rows, in the order the
                // query returned them.
                for (TagBean tagBean :subscribe_list) {
                    tag_list.add(tagBean);
                }
            }
            // Rows entered from search go through the same remove-then-append step, but are
            // matched by keyword instead of id.
            List<TagBean> keyword_list = getIsKeyWordColumn();
            if (keyword_list != null && keyword_list.size()>0) {
                String net_listString="";
                for (int i = 0,l = tag_list.size(); i < l; i++) {
                    net_listString += tag_list.get(i).getKeyword()+" ";
                }
                for (int i = 0,l = keyword_list.size(); i < l; i++) {
                    if (net_listString.contains(keyword_list.get(i).getKeyword())) {
                        tag_list.remove(keyword_list.get(i));
                    }
                }
                for (TagBean tagBean :keyword_list) {
                    tag_list.add(tagBean);
                }
            }
        }
        return tag_list;
    }
}
