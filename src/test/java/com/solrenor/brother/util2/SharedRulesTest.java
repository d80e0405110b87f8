package com.solrenor.brother.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rules of the shared helpers that lists, groups and the response cache rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void pinyinIndexesAndSortsNames() {
        assertEquals("ZS", PinyinUtil.getPinyin("张三"));
        assertEquals("L", PinyinUtil.getIndexLetter("李四"));
        assertEquals("T", PinyinUtil.getIndexLetter("tom"));
        assertEquals("#", PinyinUtil.getIndexLetter("8号"));
        List<String> names = Arrays.asList("王五", "阿强", "李四");
        names.sort((a, b) -> PinyinUtil.getSortKey(a).compareTo(PinyinUtil.getSortKey(b)));
        assertEquals(Arrays.asList("阿强", "李四", "王五"), names);
    }

    @Test
    public void displayTimeNamesNearDaysAndDatesOtherwise() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long day = 24L * 3600 * 1000;
        Date now = new Date();
        assertEquals("今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(now), DateTimeUtils.formatDisplayTime(0, f.format(now)));
        assertEquals("明天", DateTimeUtils.formatDisplayTime(1, f.format(new Date(now.getTime() + day))));
        assertEquals("昨天", DateTimeUtils.formatDisplayTime(1, f.format(new Date(now.getTime() - day))));
        assertEquals("2001年06月01日 08:30", DateTimeUtils.formatDisplayTime(0, "2001-06-01 08:30:00"));
        assertEquals("6,1", DateTimeUtils.formatDisplayTime(1, "2001-06-01 08:30:00"));
        assertEquals("06月01日 周六", DateTimeUtils.formatChineseDate("2024-06-01"));
        assertEquals("not a date", DateTimeUtils.formatChineseDate("not a date"));
    }

    @Test
    public void groupNumbersReadInChinese() {
        assertEquals("一", StringUtils.toChineseNumber(1));
        assertEquals("十", StringUtils.toChineseNumber(10));
        assertEquals("十二", StringUtils.toChineseNumber(12));
        assertEquals("二十", StringUtils.toChineseNumber(20));
        assertEquals("九十九", StringUtils.toChineseNumber(99));
        assertTrue(StringUtils.isPhoneNumber("13800000000"));
        assertTrue(!StringUtils.isPhoneNumber("2380000000"));
    }

    @Test
    public void cachedResponsesExpireByAge() {
        Context context = RuntimeEnvironment.getApplication();
        CacheStore.put(context, "{\"error_code\":1}", "user/info/?id=1");
        assertEquals("{\"error_code\":1}", CacheStore.get(context, "user/info/?id=1", 60000));

        File entry = new File(new File(context.getCacheDir(), "api_cache"), new File(context.getCacheDir(), "api_cache").list()[0]);
        entry.setLastModified(System.currentTimeMillis() - 120000);
        assertNull(CacheStore.get(context, "user/info/?id=1", 60000));
        assertEquals("{\"error_code\":1}", CacheStore.get(context, "user/info/?id=1", Integer.MAX_VALUE));

        CacheStore.clearCache(context, 0);
        assertNull(CacheStore.get(context, "user/info/?id=1", Integer.MAX_VALUE));
    }
}
