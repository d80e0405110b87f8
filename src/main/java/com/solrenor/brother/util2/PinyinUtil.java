package com.solrenor.brother.util2;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（用于索引与排序），以及应用的存储根目录。
 * 一级汉字在 GB2312 中按拼音排列，所以用各声母第一个字的编码做边界即可查出首字母；
 * 二级汉字（按部首排列）和 GB2312 以外的字查不出，记作 '#'。
 */
public class PinyinUtil {

    // GB2312 一级汉字中各首字母的起始编码：啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝
    private static final int[] BOUNDARIES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
    // 一级汉字的最后一个编码（座）
    private static final int LEVEL1_END = 0xD7F9;

    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * 单个字符的首字母：英文字母转大写，数字原样，一级汉字查表，其余为 '#'
     */
    private static char getFirstLetter(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return (char) (ch - 'a' + 'A');
        }
        if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            return ch;
        }
        if (ch < 0x80) {
            return '#';
        }
        byte[] bytes = String.valueOf(ch).getBytes(GB2312);
        if (bytes.length != 2) {
            return '#';
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < BOUNDARIES[0] || code > LEVEL1_END) {
            return '#';
        }
        for (int i = BOUNDARIES.length - 1; i >= 0; i--) {
            if (code >= BOUNDARIES[i]) {
                return LETTERS[i];
            }
        }
        return '#';
    }

    /**
     * 每个字的首字母连成的串，如 "张三" → "ZS"，"Tom李" → "TOML"。空格与符号略去；
     * 结果为空时返回 "#"，所以总能取 charAt(0)
     */
    public static String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (Character.isWhitespace(ch) || (ch < 0x80 && !Character.isLetterOrDigit(ch))) {
                    continue;
                }
                sb.append(getFirstLetter(ch));
            }
        }
        return sb.length() == 0 ? "#" : sb.toString();
    }

    /**
     * 索引字母："A" 到 "Z"，其余（数字、查不出的字、空名）为 "#"
     */
    public static String getIndexLetter(String text) {
        char first = getPinyin(text).charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /**
     * 排序键：先按首字母串，再按原文区分同首字母的名字
     */
    public static String getSortKey(String text) {
        return getPinyin(text) + "|" + (text == null ? "" : text);
    }

    /**
     * 应用的存储根目录（不带结尾的 /）：外部存储可用时用应用的外部文件目录，否则用内部文件目录
     */
    public static String getStoragePath(Context context) {
        File dir = null;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }
}
