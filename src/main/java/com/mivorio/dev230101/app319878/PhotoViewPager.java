/*
 * A ViewPager subclass with the two constructors needed for creation in code and for XML
 * inflation, which passes the attributes through.
 */
package com.mivorio.dev230101.app319878;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    Object d;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
