/*
 * Provides a null-safe blank test for strings, alongside a class-wide Random and fixed sets of
 * digit and letter characters.
 */
package cn.solratra.update.download;

import java.util.Random;

public final class StringUtil {
    
    // ------------------------------------------------------------
    // Member
    // ------------------------------------------------------------
    
    /** 随机数 */
    private static Random random;
    
    static {
        // Created once when the class loads and shared by every caller.
        random = new Random();
    }

    /** 数字字符串 */
    private static final StringBuffer digits = new StringBuffer("0123456789");

    /** 字母字符串 */
    private static final StringBuffer letters = new StringBuffer(
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    /** 数字和字母组合字符串 */
    private static final StringBuffer alphanumerics = new StringBuffer(
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    // ------------------------------------------------------------
    // User Define Method
    // ------------------------------------------------------------
    
    /**
     * string判断
     * 
     * <pre>
     * (StringUtil.isBlank(null))      = true;
     * (StringUtil.isBlank(""))        = true;
     * (StringUtil.isBlank("    "))    = true;
     * (StringUtil.isBlank(" 1 "))     = false;
     * (StringUtil.isBlank("null"))    = false;
     * </pre>
     * 
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // The null check comes first so trim is never called on null; trim drops every char up to
        // U+0020, so a string of only tabs and newlines also counts as blank.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }
}
