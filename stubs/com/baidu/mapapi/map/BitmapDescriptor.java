// Stand-in for the Baidu map SDK: a marker icon (a drawable resource or a view).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    public final int resId;
    public final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
