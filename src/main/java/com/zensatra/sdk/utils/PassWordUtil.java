/*
 * Classifies password text. charClass and isLetterDigit test the kinds of characters used, same
 * tests for one repeated character, and simpleLetterAndNumCheck finds runs of ASCII letters or
 * digits that step up or down by one; isConsecutive applies that check to the whole string.
 */
package com.zensatra.sdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassWordUtil {

    /**
     * Returns false for mixed-class passwords (charClass "4"). Otherwise it is true only when the whole
     * password is one run of consecutive characters, such as "abcd" or "4321". Strings under 2
     * characters give false.
     */
    public static boolean isConsecutive(String pw) {
        if ("4".equals(charClass(pw))) {
            return false;
        }
        return simpleLetterAndNumCheck(pw, pw.length());
    }

    public static String charClass(String pwd) {
        Pattern lowercase = Pattern.compile("[a-z]*");  //小写字母
        Pattern uppercase = Pattern.compile("[A-Z]*");  //大写字母
        Pattern digits = Pattern.compile("[0-9]*");  //数字
        Matcher m1 = lowercase.matcher(pwd);  //小写
        Matcher m2 = uppercase.matcher(pwd);  //大写
        Matcher m3 = digits.matcher(pwd);  //数字

        // The patterns are tried in order, and all of them match the empty string, so "" gives 1;
        // "abc1" and "a!" match none and give 4.
        if (m1.matches()) {
            return "1";
        } else if (m2.matches()) {
            return "2";
        } else if (m3.matches()) {
            return "3";
        } else {
            return "4";
        }
    }

    //判断是否包含字母数字
    public static boolean isLetterDigit(String str) {
        // Accepts only ASCII letters and digits with at least one of each: "abc1" passes, "abc"
        // and "123" fail the lookaheads, and "ab-1" fails on the hyphen.
        return str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
    }

    //判断current是否在min、max之间（含边界） value :{  48-57(数字)    65-90(大写字母)   97-122(小写)}
    public static boolean rangeInDefined(int current, int min, int max) {
        // Both sides equal current only when min <= current <= max. For example, 50 in 48..57
        // gives 50 == 50, while 47 gives 48 != 47.
        return Math.max(min, current) == Math.min(current, max);
    }

    //判断全部相同
    public static boolean same(String str) {
        if (str == null || str.length() <= 1) {
            return false;
        }
        char[] ch = new char[str.length()];
        for (int i = 0; i < ch.length; i++) {
            ch[i] = str.charAt(i);

            // Each character is compared with the next, so "aaa" gives true and "aab" returns
            // false at the second pair.
            if (i != ch.length - 1 && ch[i] != str.charAt(i + 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @Method: simpleLetterAndNumCheck
     * @Description 简单的字母，数字组合密码判断
     * 这个利用ASCII码表为因素，如果连续的n位
     */
    public static boolean simpleLetterAndNumCheck(String pwd, int runLength) {

        char a;
        char b;
        int num = 1;
        for (int i = 0; i < pwd.length() - 1; i++) {
            a = pwd.charAt(i);
            b = pwd.charAt(i + 1);
            if (rangeInDefined(a, 48, 57) || rangeInDefined(a, 65, 90) || rangeInDefined(a, 97, 122)) {  //判断是否在三个范围之中
                if (rangeInDefined(b, 48, 57) || rangeInDefined(b, 65, 90) || rangeInDefined(b, 97, 122)) {
                    // num counts the characters in the current run. For "abcd" with runLength 4 it
                    // reaches 2, 3 and 4 over the three pairs and returns true, while "abd" resets
                    // to 1 at the pair b, d.
                    if (Math.abs(b - a) == 1) {    //差的绝对值：为了顺序以及逆序，等于1连续都连续
                        num++;
                    } else {
                        num = 1;   //不连续的字符清空
                    }
                }
            }

            // The check runs after every pair, so a runLength of 1 or less returns true on the
            // first pair of any string with two or more characters.
            if (num >= runLength) {
                return true;
            }

        }

        return false;
    }

}
