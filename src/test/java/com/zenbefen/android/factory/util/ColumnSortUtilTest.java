/*
 * Checks ColumnSortUtil's column sync against a FinalDb database. Each test uses its own database
 * name. getComparedList is called repeatedly with the same arguments apart from the tag list, so
 * each assert shows how a new server list merges with what earlier calls stored. The second test
 * checks saveSubscribeColumn and getAllTag on ids that are substrings of stored ids.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbefen.android.factory.bean.TagBean;

import net.tsz.afinal.db.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColumnSortUtilTest {

    private static TagBean tag(String id, String name, String isDy) {
        TagBean bean = new TagBean();
        bean.setId(id);
        bean.setName(name);
        bean.setIs_dy(isDy);
        return bean;
    }

    private static List<String> names(List<TagBean> list) {
        List<String> names = new ArrayList<String>();
        for (TagBean bean : list) names.add(bean.getId() + ":" + bean.getName());
        return names;
    }

    @Test
    public void firstSyncSavesThenNextSyncDeletesInsertsAndRenames() {
        ColumnSortUtil util = new ColumnSortUtil(FinalDb.create(RuntimeEnvironment.getApplication(), "column.db"), "vod");
        // First sync: only the is_dy "1" tag is returned; "2" with is_dy "0" is left out.
        List<TagBean> first = util.getComparedList(new ArrayList<TagBean>(Arrays.asList(
                tag("1", "News", "1"), tag("2", "Sports", "0"))), "1", null, "");
        assertEquals(Arrays.asList("1:News"), names(first));

        // Id 1 comes back renamed, 2 is gone and 3 is new; the result keeps 1's stored place and
        // puts 3 after it.
        List<TagBean> next = util.getComparedList(new ArrayList<TagBean>(Arrays.asList(
                tag("1", "Headlines", "1"), tag("3", "Music", "1"))), "1", null, "");
        assertEquals(Arrays.asList("1:Headlines", "3:Music"), names(next));
        assertTrue(util.getHideTagListBySign().isEmpty());

        // Sent as 13 then 1, yet 1 is returned first, because stored ids keep their order and new
        // ones follow. Music (3), not sent this time, is dropped.
        List<TagBean> whole = util.getComparedList(new ArrayList<TagBean>(Arrays.asList(
                tag("13", "Film", "1"), tag("1", "Headlines Today", "1"))), "1", null, "");
        assertEquals(Arrays.asList("1:Headlines Today", "13:Film"), names(whole));

        // Id 1 is not sent, but the expected list keeps it first; its id is a prefix of the sent
        // "13". Id 3 returns after the stored ones.
        List<TagBean> inside = util.getComparedList(new ArrayList<TagBean>(Arrays.asList(
                tag("13", "Film", "1"), tag("3", "Music", "1"))), "1", null, "");
        assertEquals(Arrays.asList("1:Headlines Today", "13:Film", "3:Music"), names(inside));
    }

    @Test
    public void subscribingAnIdInsideAStoredOneSavesItsOwnRow() {
        ColumnSortUtil util = new ColumnSortUtil(FinalDb.create(RuntimeEnvironment.getApplication(), "subscribe.db"), "vod");
        // Stored as given, including 24 with is_dy "0"; getAllTag below returns both.
        util.saveColumn(Arrays.asList(tag("13", "Film", "1"), tag("24", "Talk", "0")));
        // "1" and "2" are substrings of the stored "13" and "24"; each must still get a row of its
        // own, listed after the saved columns.
        util.saveSubscribeColumn("1", "News");
        util.saveSubscribeColumn("2", "Sports");
        assertTrue(util.getIsSubscribeList("1"));
        assertTrue(util.getIsSubscribeList("2"));
        assertEquals(Arrays.asList("13:Film", "24:Talk", "1:News", "2:Sports"), names(util.getAllTag()));
    }
}
