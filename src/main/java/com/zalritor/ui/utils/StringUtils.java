/*
 * Two static string helpers: joining a list with commas, and checking for null, empty or blank
 * text.
 */
package com.zalritor.ui.utils;

import java.util.Iterator;
import java.util.List;

public class StringUtils {

    /**
     *
     * 将字符串集合拼接为以“,”分隔的字符串，集合为空时返回null
     *
     */
    public static String join(List<String> arr){

        if(arr != null && arr.size() > 0) {

                String string = "";

                Iterator<String> i = arr.iterator();
                while (i.hasNext()) {
                    string += i.next() + ",";
                }

                //去掉最后的“,”
                string = string.substring(0, string.lastIndexOf(","));

                return string;
        }

        return null;
    }


    /**
     * 是否为空字符串<br>
     *
     * <pre>
     * StringUtils.isEmpty(null)   =   true
     * StringUtils.isEmpty(&quot;&quot;)     =   true
     * StringUtils.isEmpty(&quot;  &quot;)   =   true
     * </pre>
     *
     *
     * @param str 被检测的字符串
     * @return 是否为空
     */
    public static final boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0) || "".equals(str.trim());
    }
}
