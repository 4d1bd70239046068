/*
 * Maps each character of a string to a lower-case initial. ASCII letters and digits are kept in
 * lower case and other ASCII is dropped. Any other character is encoded to GB2312, and its two
 * bytes become a four-digit number looked up in ascending intervals, with a short fallback list
 * for characters outside them. Anything still unmatched becomes '#'.
 */
package com.almelix.gkp.utils;

import java.nio.charset.Charset;

/**
 * 汉字取拼音首字母（GB2312 一级汉字按区位码区间查表），用于城市 A-Z 索引
 */
public class CharacterParser {
    private static final int[] CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Holds one entry fewer than CODES, so CODES[i + 1] is always the upper bound for LETTERS[i]
     * and the loop never reads past CODES.
     */
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();
    /** 常见城市名里的 GB2312 二级汉字（不按拼音排序），字与首字母成对 */
    private static final String EXTRA = "亳b衢q泸l漯l濮p儋d婺w岑c珲h涿z鄞y溧l沭s嵊s邳p莒j澧l邛q阆l梓z莞g泗s圳z";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** 每个字符换成其拼音首字母；字母数字原样保留，查不到的为 "#" */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // null gives an empty string rather than an exception.
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // ASCII spaces and punctuation are dropped, not turned into '#'.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toLowerCase(c));
                }
                continue;
            }
            sb.append(initial(c));
        }
        return sb.toString();
    }

    private char initial(char c) {
        // A character GB2312 cannot encode comes out as a single replacement byte, so it skips the
        // interval search and goes to the fallback list.
        byte[] b = String.valueOf(c).getBytes(GB2312);
        if (b.length == 2) {
            // For bytes 0xB0 0xA1: (0xB0-0xA0)*100 + (0xA1-0xA0) = 16*100 + 1 = 1601, which falls
            // in the first interval [1601, 1637) and gives 'a'.
            int code = ((b[0] & 0xff) - 0xa0) * 100 + ((b[1] & 0xff) - 0xa0);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= CODES[i] && code < CODES[i + 1]) {
                    return LETTERS[i];
                }
            }
        }
        for (int i = 0; i < EXTRA.length(); i += 2) {
            if (EXTRA.charAt(i) == c) {
                return EXTRA.charAt(i + 1);
            }
        }
        // Also returned for encodable characters outside every interval that are not in EXTRA.
        return '#';
    }
}
