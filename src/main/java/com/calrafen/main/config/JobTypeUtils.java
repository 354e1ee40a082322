/*
 * Fixed job-category labels in Chinese, offered both as separate constants and as a single array
 * in a fixed order for pickers or lists.
 */
package com.calrafen.main.config;

import java.util.ArrayList;
import java.util.List;

public class JobTypeUtils {
    public static final String TYPE_UNKNOWN = "未设置";
    public static final String TYPE_INSTRUCTOR = "体育教练";
    public static final String TYPE_STUDENT = "学生";
    public static final String TYPE_IT = "计算机/互联网/通信";
    public static final String TYPE_PRODUCE = "生产/工艺/个体经营";
    public static final String TYPE_COMMERCE = "商业/服务业/个体经营";
    public static final String TYPE_FINANCE = "金融/银行/投资/保险";
    public static final String TYPE_AD ="文化/广告/传媒";
    public static final String TYPE_ENTERTAINMENT ="娱乐/艺术/表演";
    
    /**
     * Builds a new list on every call and copies it into a new 9-element array, so callers may
     * change the returned array without affecting anyone else; order follows the adds, with
     * TYPE_UNKNOWN at index 0.
     */
    public static final String[] getJobTypeArray() {
        List<String> list = new ArrayList<String>();
        list.add(TYPE_UNKNOWN);
        list.add(TYPE_INSTRUCTOR);
        list.add(TYPE_STUDENT);
        list.add(TYPE_IT);
        list.add(TYPE_PRODUCE);
        list.add(TYPE_COMMERCE);
        list.add(TYPE_FINANCE);
        list.add(TYPE_AD);
        list.add(TYPE_ENTERTAINMENT);
		return list.toArray(new String[list.size()]);
    }
}
