/*
 * Sets the overscroll glow colour of a RecyclerView through its edge effect factory, and of a
 * ViewPager by reaching its private edge fields with reflection. Both return early below API 21,
 * where EdgeEffect.setColor does not exist.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

/**
 * Tints the overscroll glow of lists and pagers (Android 5.0 and later).
 */
public class EdgeEffectHelper {
    public static void setEdgeGlowColor(RecyclerView recyclerView, final int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The factory applies the colour to each edge effect the list creates from now on, with
        // the colour captured in the anonymous class.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(color);
                return edgeEffect;
            }
        });
    }

    public static void setEdgeGlowColor(ViewPager viewPager, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            for (String name : new String[]{"mLeftEdge", "mRightEdge"}) {
                Field field = ViewPager.class.getDeclaredField(name);
                field.setAccessible(true);
                ((EdgeEffect) field.get(viewPager)).setColor(color);
            }
        } catch (Exception e) {
            // A missing or differently typed field stops the loop here, so any edge not yet
            // reached keeps its default colour.
            e.printStackTrace();
        }
    }
}
