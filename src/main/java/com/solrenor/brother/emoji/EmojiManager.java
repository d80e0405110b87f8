/*
 * Holds four lookup tables from text tokens to image names and turns bracketed tokens in text into
 * inline images. The constructor fills the face, symbol and two sticker tables. The get...Entries
 * methods copy one table into a list of Entry pairs sorted by the number in each value, for
 * building pickers. applyEmojiSpans merges the face and symbol tables, finds each key in the text
 * and sets an ImageSpan built from an asset PNG named by the value; toSpannable and
 * createSpannable are its two entry points. findFaceKey and findEmojiKey match a key at the end of
 * a string.
 */
package com.solrenor.brother.emoji;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmojiManager {

    // 心情表情
    public HashMap<String, String> faceEmoticons = new HashMap<>();

    // 符号表情
    public HashMap<String, String> emojiSymbols = new HashMap<>();


    // 自定义大表情
    public HashMap<String, String> stickerGroupOne = new HashMap<>();

    /**
     * As in stickerGroupOne, keys here are captions without brackets and values are p2_ plus an
     * index from 0 to 9. getStickerGroupTwo sorts on that index, and applyEmojiSpans never reads
     * either sticker table.
     */
    public HashMap<String, String> stickerGroupTwo = new HashMap<>();

    /**
     * Fills the tables on every construction, so each instance carries its own mutable maps. The
     * maps are public, so callers can add entries, and a later put with an existing key replaces
     * the earlier value.
     */
    public EmojiManager() {
        // 心情表情
        faceEmoticons.put("[爱你_88]", "aini_88");
        // Face keys are bracketed with a trailing _number, and values end in the same number.
        // getFaceEntries orders by it, so [微笑_1] comes first and [YES_90] last.
        faceEmoticons.put("[爱心_67]", "aixin_67");
        faceEmoticons.put("[傲慢_24]", "aoman_24");
        faceEmoticons.put("[白眼_23]", "baiyan_23");
        faceEmoticons.put("[抱拳_84]", "baoquan_84");
        faceEmoticons.put("[鄙视_49]", "bishi_49");
        faceEmoticons.put("[闭嘴_8]", "bizui_8");
        faceEmoticons.put("[便便_75]", "bianbian_75");
        faceEmoticons.put("[擦汗_41]", "cahan_41");
        faceEmoticons.put("[菜刀_56]", "caidao_56");
        faceEmoticons.put("[差劲_87]", "chajin_87");
        faceEmoticons.put("[呲牙_14]", "ciya_14");
        faceEmoticons.put("[大哭_10]", "daku_10");
        faceEmoticons.put("[蛋糕_69]", "dangao_69");
        faceEmoticons.put("[刀_72]", "dao_72");
        faceEmoticons.put("[得意_5]", "deyi_5");
        faceEmoticons.put("[凋谢_65]", "diaoxie_65");
        faceEmoticons.put("[调皮_13]", "tiaopi_13");
        faceEmoticons.put("[发呆_4]", "fadai_4");
        faceEmoticons.put("[发怒_12]", "fanu_12");
        faceEmoticons.put("[饭_62]", "fan_62");
        faceEmoticons.put("[奋斗_31]", "fendou_31");
        faceEmoticons.put("[疯了_36]", "fengle_36");
        faceEmoticons.put("[尴尬_11]", "ganga_11");
        faceEmoticons.put("[勾引_85]", "gouyin_85");
        faceEmoticons.put("[鼓掌_43]", "guzhang_43");
        faceEmoticons.put("[哈欠_48]", "haqian_48");
        faceEmoticons.put("[害羞_7]", "haixiu_7");
        faceEmoticons.put("[憨笑_29]", "hanxiao_29");
        faceEmoticons.put("[坏笑_45]", "huaixiao_45");
        faceEmoticons.put("[饥饿_25]", "jie_25");
        faceEmoticons.put("[惊恐_27]", "jingkong_27");
        faceEmoticons.put("[惊讶_15]", "jingya_15");
        faceEmoticons.put("[咖啡_61]", "kafei_61");
        faceEmoticons.put("[可怜_55]", "kelian_55");
        faceEmoticons.put("[抠鼻_42]", "koubi_42");
        faceEmoticons.put("[骷髅_38]", "kulou_38");
        faceEmoticons.put("[酷_17]", "ku_17");
        faceEmoticons.put("[快哭了_51]", "kuaikule_51");
        faceEmoticons.put("[困_26]", "kun_26");
        faceEmoticons.put("[篮球_59]", "lanqiu_59");
        faceEmoticons.put("[冷汗_18]", "lenghan_18");
        faceEmoticons.put("[礼物_78]", "liwu_78");
        faceEmoticons.put("[流汗_28]", "liuhan_28");
        faceEmoticons.put("[流泪_6]", "liulei_6");
        faceEmoticons.put("[玫瑰_64]", "meigui_64");
        faceEmoticons.put("[难过_16]", "nanguo_16");
        faceEmoticons.put("[啤酒_58]", "pijiu_58");
        faceEmoticons.put("[瓢虫_74]", "piaochong_74");
        faceEmoticons.put("[撇嘴_2]", "piezui_2");
        faceEmoticons.put("[乒乓_60]", "bingbang_60");
        faceEmoticons.put("[强_80]", "qiang_80");
        faceEmoticons.put("[敲打_39]", "qiaoda_39");
        faceEmoticons.put("[亲亲_53]", "qinqin_53");
        faceEmoticons.put("[糗大了_44]", "qiudale_44");
        faceEmoticons.put("[拳头_86]", "quantou_86");
        faceEmoticons.put("[弱弱_81]", "ruoruo_81");
        faceEmoticons.put("[色_3]", "se_3");
        faceEmoticons.put("[闪电_70]", "shandian_70");
        faceEmoticons.put("[胜利_83]", "shengli_83");
        faceEmoticons.put("[衰_37]", "shuai_37");
        faceEmoticons.put("[睡_9]", "shui_9");
        faceEmoticons.put("[太阳_77]", "taiyang_77");
        faceEmoticons.put("[吐_20]", "tu_20");
        faceEmoticons.put("[微笑_1]", "weixiao_1");
        faceEmoticons.put("[偷笑_21]", "touxiao_21");
        faceEmoticons.put("[委屈_50]", "weiqu_50");
        faceEmoticons.put("[握手_82]", "woshou_82");
        faceEmoticons.put("[吓_54]", "xia_54");
        faceEmoticons.put("[心碎_68]", "xinsui_68");
        faceEmoticons.put("[嘘_34]", "xu_34");
        faceEmoticons.put("[疑问_33]", "yiwen_33");
        faceEmoticons.put("[阴险_52]", "yinxian_52");
        faceEmoticons.put("[拥抱_79]", "yongbao_79");
        faceEmoticons.put("[悠闲_30]", "youxian_30");
        faceEmoticons.put("[右哼哼_47]", "youhengheng_47");
        faceEmoticons.put("[愉快_22]", "yukuai_22");
        faceEmoticons.put("[月亮_76]", "yueliang_76");
        faceEmoticons.put("[晕_35]", "yun_35");
        faceEmoticons.put("[再见_40]", "zaijian_40");
        faceEmoticons.put("[炸弹_71]", "zhadan_71");
        faceEmoticons.put("[咒骂_32]", "zhouma_32");
        faceEmoticons.put("[猪头_63]", "zhutou_63");
        faceEmoticons.put("[抓狂_19]", "zhuakuang_19");
        faceEmoticons.put("[足球_73]", "zuqiu_73");
        faceEmoticons.put("[嘴唇_66]", "zuichun_66");
        faceEmoticons.put("[左哼哼_46]", "zuohengheng_46");
        faceEmoticons.put("[NO_89]", "no_89");
        faceEmoticons.put("[YES_90]", "yes_90");

        // 符号表情
        emojiSymbols.put("[房子]", "emoji_0x1f3e0");
        // Symbol values are emoji_0x followed by hex digits. getEmojiEntries strips the 0x and
        // parses the rest in base 16, and applyEmojiSpans opens the value plus .png from assets.
        emojiSymbols.put("[炸弹]", "emoji_0x1f4a3");
        emojiSymbols.put("[肌肉]", "emoji_0x1f4aa");
        emojiSymbols.put("[星星]", "emoji_0x1f31f");
        emojiSymbols.put("[玫瑰]", "emoji_0x1f339");
        emojiSymbols.put("[向日葵]", "emoji_0x1f33b");
        emojiSymbols.put("[枫叶]", "emoji_0x1f341");
        emojiSymbols.put("[叶子]", "emoji_0x1f343");
        emojiSymbols.put("[啤酒]", "emoji_0x1f37a");
        emojiSymbols.put("[手机]", "emoji_0x1f4f1");
        emojiSymbols.put("[拳头]", "emoji_0x1f44a");
        emojiSymbols.put("[OK]", "emoji_0x1f44c");
        emojiSymbols.put("[厉害]", "emoji_0x1f44d");
        emojiSymbols.put("[差劲]", "emoji_0x1f44e");
        emojiSymbols.put("[鼓掌]", "emoji_0x1f44f");
        emojiSymbols.put("[幽灵]", "emoji_0x1f47b");
        emojiSymbols.put("[恶魔]", "emoji_0x1f47f");
        emojiSymbols.put("[钻石]", "emoji_0x1f48e");
        emojiSymbols.put("[放大镜]", "emoji_0x1f50d");
        emojiSymbols.put("[可爱]", "emoji_0x1f60a");
        emojiSymbols.put("[羞涩]", "emoji_0x1f60c");
        emojiSymbols.put("[花心]", "emoji_0x1f60d");
        emojiSymbols.put("[哼哼]", "emoji_0x1f60f");
        emojiSymbols.put("[亲]", "emoji_0x1f61a");
        emojiSymbols.put("[鬼脸]", "emoji_0x1f61c");
        emojiSymbols.put("[吐舌头]", "emoji_0x1f61d");
        emojiSymbols.put("[囧]", "emoji_0x1f61e");
        emojiSymbols.put("[瞌睡]", "emoji_0x1f62a");
        emojiSymbols.put("[哭]", "emoji_0x1f62d");
        emojiSymbols.put("[保佑]", "emoji_0x1f4a1");
        emojiSymbols.put("[月亮]", "emoji_0x1f319");
        emojiSymbols.put("[蝴蝶结]", "emoji_0x1f380");
        emojiSymbols.put("[礼物]", "emoji_0x1f381");
        emojiSymbols.put("[蛋糕]", "emoji_0x1f382");
        emojiSymbols.put("[圣诞老人]", "emoji_0x1f385");
        emojiSymbols.put("[猫]", "emoji_0x1f431");
        emojiSymbols.put("[小狗]", "emoji_0x1f436");
        emojiSymbols.put("[嘴]", "emoji_0x1f444");
        emojiSymbols.put("[向上]", "emoji_0x1f446");
        emojiSymbols.put("[向下]", "emoji_0x1f447");
        emojiSymbols.put("[向左]", "emoji_0x1f448");
        emojiSymbols.put("[向右]", "emoji_0x1f449");
        emojiSymbols.put("[裙子]", "emoji_0x1f457");
        emojiSymbols.put("[男孩]", "emoji_0x1f466");
        emojiSymbols.put("[女孩]", "emoji_0x1f467");
        emojiSymbols.put("[爸爸]", "emoji_0x1f468");
        emojiSymbols.put("[妈妈]", "emoji_0x1f469");
        emojiSymbols.put("[心碎]", "emoji_0x1f494");
        emojiSymbols.put("[钟表]", "emoji_0x1f559");
        emojiSymbols.put("[呲牙]", "emoji_0x1f601");
        emojiSymbols.put("[激动]", "emoji_0x1f602");
        emojiSymbols.put("[哈哈]", "emoji_0x1f603");
        emojiSymbols.put("[媚眼]", "emoji_0x1f609");
        emojiSymbols.put("[不服]", "emoji_0x1f612");
        emojiSymbols.put("[我汗]", "emoji_0x1f613");
        emojiSymbols.put("[忧郁]", "emoji_0x1f614");
        emojiSymbols.put("[苦逼]", "emoji_0x1f616");
        emojiSymbols.put("[飞吻]", "emoji_0x1f618");
        emojiSymbols.put("[生气]", "emoji_0x1f620");
        emojiSymbols.put("[愤怒]", "emoji_0x1f621");
        emojiSymbols.put("[难过]", "emoji_0x1f622");
        emojiSymbols.put("[难受]", "emoji_0x1f623");
        emojiSymbols.put("[尴尬]", "emoji_0x1f625");
        emojiSymbols.put("[我晕]", "emoji_0x1f628");
        emojiSymbols.put("[紧张]", "emoji_0x1f630");
        emojiSymbols.put("[害怕]", "emoji_0x1f631");
        emojiSymbols.put("[刺瞎]", "emoji_0x1f632");
        emojiSymbols.put("[呆]", "emoji_0x1f633");
        emojiSymbols.put("[口罩]", "emoji_0x1f637");
        emojiSymbols.put("[车]", "emoji_0x1f4a2");
        emojiSymbols.put("[闪电]", "emoji_0x26a1");
        emojiSymbols.put("[石头]", "emoji_0x270a");
        emojiSymbols.put("[胜利]", "emoji_0x270c");
        emojiSymbols.put("[太阳]", "emoji_0x2600");
        emojiSymbols.put("[乌云]", "emoji_0x2601");
        emojiSymbols.put("[下雨]", "emoji_0x2614");
        emojiSymbols.put("[咖啡]", "emoji_0x2615");
        emojiSymbols.put("[心]", "emoji_0x2764");
        emojiSymbols.put("[笑脸]", "emoji_0x1f604");
        emojiSymbols.put("[足球]", "emoji_0x26bd");

        // 第一套大表情
        stickerGroupOne.put("羡慕", "p1_0");
        // Sticker keys carry no brackets, and values are p1_ plus an index from 0 to 23.
        // getStickerGroupOne sorts on that index, so 羡慕 lists first and 赏你屎 last.
        stickerGroupOne.put("媚笑", "p1_1");
        stickerGroupOne.put("得意", "p1_2");
        stickerGroupOne.put("可怜", "p1_3");
        stickerGroupOne.put("花心", "p1_4");
        stickerGroupOne.put("呵呵", "p1_5");
        stickerGroupOne.put("玫瑰", "p1_6");
        stickerGroupOne.put("爱心", "p1_7");
        stickerGroupOne.put("惊讶", "p1_8");
        stickerGroupOne.put("害怕", "p1_9");
        stickerGroupOne.put("调皮", "p1_10");
        stickerGroupOne.put("屎", "p1_11");
        stickerGroupOne.put("哼哼", "p1_12");
        stickerGroupOne.put("嗯？", "p1_13");
        stickerGroupOne.put("唉！", "p1_14");
        stickerGroupOne.put("哼", "p1_15");
        stickerGroupOne.put("无奈", "p1_16");
        stickerGroupOne.put("偷笑", "p1_17");
        stickerGroupOne.put("笑碎啦", "p1_18");
        stickerGroupOne.put("窝火", "p1_19");
        stickerGroupOne.put("牛气", "p1_20");
        stickerGroupOne.put("被黑", "p1_21");
        stickerGroupOne.put("看好你", "p1_22");
        stickerGroupOne.put("赏你屎", "p1_23");

        // 第二套大表情
        stickerGroupTwo.put("啵一个", "p2_0");
        stickerGroupTwo.put("干哈！", "p2_1");
        stickerGroupTwo.put("恩，对啦", "p2_2");
        stickerGroupTwo.put("嗯哼", "p2_3");
        stickerGroupTwo.put("你等着", "p2_4");
        stickerGroupTwo.put("切", "p2_5");
        stickerGroupTwo.put("切，就这熊样", "p2_6");
        stickerGroupTwo.put("呜！我错了", "p2_7");
        stickerGroupTwo.put("吓死我了", "p2_8");
        stickerGroupTwo.put("找屎！", "p2_9");
    }

    /**
     * Copies stickerGroupOne into new Entry objects in a fresh list, so sorting or editing the
     * result never touches the map. HashMap iteration order is arbitrary, so the list must be
     * sorted before it is returned.
     */
    public ArrayList<Entry> getStickerGroupOne() {
        ArrayList<Entry> entries = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterable = stickerGroupOne.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String key = item.getKey();
            String value = item.getValue();
            Entry entry = new Entry();
            entry.key = key;
            entry.value = value;
            entries.add(entry);
        }
        // Orders ascending by the integer after the underscore, so p1_2 precedes p1_10, although a
        // string sort would put p1_10 first. A value without an underscore, or with a non-numeric
        // suffix, throws while sorting.
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                String value1 = entry1.value;
                String val1 = value1.split("_")[1];
                String value2 = entry2.value;
                String val2 = value2.split("_")[1];
                return Integer.valueOf(val1) - Integer.valueOf(val2);
            }
        });
        return entries;
    }

    /**
     * Builds the symbol list like getStickerGroupOne, but the comparator subtracts the first
     * number from the second. The list therefore runs from the largest hex number down: [口罩]
     * (emoji_0x1f637) first and [太阳] (emoji_0x2600) last.
     */
    public ArrayList<Entry> getEmojiEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterable = emojiSymbols.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String key = item.getKey();
            String value = item.getValue();
            Entry entry = new Entry();
            entry.key = key;
            entry.value = value;
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                String value1 = entry1.value;
                String val1 = value1.split("_")[1];
                // For emoji_0x1f3e0, split yields 0x1f3e0 and substring(2) drops the 0x, leaving
                // 1f3e0 for BigInteger to read in base 16.
                val1 = val1.substring(2);
                BigInteger bigInteger1 = new BigInteger(val1, 16);
                String value2 = entry2.value;
                String val2 = value2.split("_")[1];
                val2 = val2.substring(2);
                BigInteger bigInteger2 = new BigInteger(val2, 16);
                return bigInteger2.intValue() - bigInteger1.intValue();
            }
        });
        return entries;
    }

    /**
     * Same copy-and-sort as getStickerGroupOne, applied to stickerGroupTwo, giving p2_0 through
     * p2_9 in index order.
     */
    public ArrayList<Entry> getStickerGroupTwo() {
        ArrayList<Entry> entries = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterable = stickerGroupTwo.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String key = item.getKey();
            String value = item.getValue();
            Entry entry = new Entry();
            entry.key = key;
            entry.value = value;
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                String value1 = entry1.value;
                String val1 = value1.split("_")[1];
                String value2 = entry2.value;
                String val2 = value2.split("_")[1];
                return Integer.valueOf(val1) - Integer.valueOf(val2);
            }
        });
        return entries;
    }

    /**
     * Returns the first emojiSymbols key that the argument ends with, scanning in HashMap order,
     * or null when none matches. For example, abc[哭] yields [哭]. A null argument throws on
     * endsWith.
     */
    public String findEmojiKey(String key) {
        Iterator<Map.Entry<String, String>> iterable = emojiSymbols.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String k = item.getKey();
            if (key.endsWith(k)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Same suffix search over faceEmoticons: hello[微笑_1] yields [微笑_1], and a string ending in no
     * face key yields null.
     */
    public String findFaceKey(String key) {
        Iterator<Map.Entry<String, String>> iterable = faceEmoticons.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String k = item.getKey();
            if (key.endsWith(k)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Copies faceEmoticons into a fresh list of Entry pairs and sorts ascending by the number
     * after the underscore, so weixiao_1 comes first and yes_90 last.
     */
    public ArrayList<Entry> getFaceEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterable = faceEmoticons.entrySet().iterator();
        while (iterable.hasNext()) {
            Map.Entry<String, String> item = iterable.next();
            String key = item.getKey();
            String value = item.getValue();
            Entry entry = new Entry();
            entry.key = key;
            entry.value = value;
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                String value1 = entry1.value;
                String val1 = value1.split("_")[1];
                // The suffix is parsed as decimal here, unlike the base-16 parse in
                // getEmojiEntries, so aini_88 gives 88.
                BigInteger bigInteger1 = new BigInteger(val1);
                String value2 = entry2.value;
                String val2 = value2.split("_")[1];
                BigInteger bigInteger2 = new BigInteger(val2);
                return bigInteger1.intValue() - bigInteger2.intValue();
            }
        });
        return entries;
    }

    /**
     * Applies spans directly to the given Editable, taking match positions from its current text,
     * and returns that same object. The editable must be non-null, because toString is called on
     * it first.
     */
    public Spannable toSpannable(Editable editable, BaseActivity baseActivity) {
        return applyEmojiSpans(editable, baseActivity, editable.toString());
    }

    /**
     * Sets an image span over every occurrence of each face or symbol key in text and returns the
     * spannable that carries them. A given editable receives the spans, so text must match its
     * contents, because offsets come from text. A null editable is replaced by a new
     * SpannableString of text. Empty text returns null, and text lacking either [ or ] returns the
     * target without spans.
     */
    public Spannable applyEmojiSpans(Editable editable, BaseActivity baseActivity, String text) {
        Spannable spannable = editable;
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        if (editable == null) {
            spannable = new SpannableString(text);
        }
        if (!text.contains("[") || !text.contains("]")) {
            return spannable;
        }
        // One merged map lets a single pass handle both kinds of key. Because emojiSymbols is
        // added second, its value would win for a key present in both.
        HashMap<String, String> totalHashMap = new HashMap<>();
        totalHashMap.putAll(faceEmoticons);
        totalHashMap.putAll(emojiSymbols);
        InputStream is = null;
        for (Map.Entry<String, String> entry : totalHashMap.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            int start = text.indexOf(k);
            // Each pass handles one occurrence of k at start, and the loop ends once no later
            // occurrence exists. For text [哭][哭] with key [哭], spans cover 0 to 3 and then 3 to 6.
            while (start != -1 && start < text.length()) {
                // Looks in the emoji folder first and falls back to biaoqing. If both fail, is
                // stays null and no span is set for that match.
                try {
                    is = baseActivity.getAssets().open("emoji/" + v + ".png");
                } catch (Exception e) {
                    try {
                        is = baseActivity.getAssets().open("biaoqing/" + v + ".png");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    // Any exception while building or placing the drawable is printed by the catch
                    // below, including one caused by is staying null after both opens failed. That
                    // match is then left without a span.
                    Drawable drawable = Drawable.createFromStream(is, v + ".png");
                    // The image is always square: the 20.0 dp figure passed through
                    // DensityUtil.dip2px becomes both width and height, whatever the PNG's own
                    // size.
                    int w = DensityUtil.dip2px(baseActivity, 20.0F);
                    drawable.setBounds(0, 0, w, w);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token out of
                    // the span, which covers exactly k.length() characters from start.
                    spannable.setSpan(span, start, start + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so each match's stream is closed even when decoding
                    // fails, and the next match starts with is set to null.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        is = null;
                    }
                }
                // 设置下一次查找的起始位置
                if (start + k.length() >= text.length()) {
                    // A match that ends at the last character leaves nothing to search, so the
                    // loop stops.
                    break;
                }
                String substring = text.substring(start + k.length());
                // A remainder of two characters or fewer cannot hold another key, because every
                // face and symbol key is at least three characters long, like [囧].
                if (substring.length() > 2) {
                    int next = substring.indexOf(k);
                    if (next == -1) {
                        break;
                    }
                    // next is relative to the substring that begins after the current match. The
                    // new start is therefore the old start plus k.length() plus next: start 0,
                    // length 3 and next 2 give 5.
                    start += k.length() + next;
                } else {
                    break;
                }
            }
        }

        // Each stream is closed after its drawable is built; any stream still open is closed here.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return spannable;
    }

    /**
     * Builds a new SpannableString from text with spans applied, for text not held in an Editable.
     * Empty text gives null, as in applyEmojiSpans.
     */
    public Spannable createSpannable(BaseActivity baseActivity, String text) {
        return applyEmojiSpans(null, baseActivity, text);
    }

    /**
     * A key/value pair copied out of one table: key is the token or caption, and value is the
     * image name whose trailing number the get...Entries methods sort on.
     */
    public static class Entry {
        public String key;
        public String value;
    }
}
