/*
 * Declares two permission name strings as constants, so other code can refer to these custom
 * permissions by field.
 */
package com.zenbefen.android.app4x;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.zenbefen.android.jinan.permission.MIPUSH_RECEIVE";
        public static final String jinan = "getui.permission.GetuiService.com.hoge.android.jinan";
    }
}
