/*
 * Turns a layout id and its inflated root view into the matching data-binding object for three
 * guide and permission layouts. layoutIdMap gives each layout a code from 1 to 3. b checks the
 * root's tag against the tag that layout expects and then builds the binding, and a lists two
 * further mappers. An unknown layout gives null, and a known layout with a missing or mismatched
 * tag throws.
 */
package com.hd.videoplayer;

import databinding.ActivityGuideBindingImpl;
import databinding.DialogStoragePermissionBindingImpl;
import databinding.FragmentGuideBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.video.videoplayer.R;

import d0.a_2;
import d0.d_2;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends a_2 {
    /**
     * Filled once in the static block; codes start at 1 because b treats 0 as a missing key.
     */
    public static final SparseIntArray layoutIdMap;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(3);
        layoutIdMap = sparseIntArray;
        sparseIntArray.put(R.layout.activity_guide, 1);
        sparseIntArray.put(R.layout.dialog_storage_permission, 2);
        sparseIntArray.put(R.layout.fragment_guide, 3);
    }

    @Override
    public final List a() {
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.chad.library.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final d_2 b(View view, int layoutId) {
        // SparseIntArray.get yields 0 for a layout not in the map, which the next check turns into
        // null.
        int layoutType = layoutIdMap.get(layoutId);
        if (layoutType <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Codes 3 and 2 are handled first and code 1 last; any other positive code returns null.
        if (layoutType != 1) {
            if (layoutType != 2) {
                if (layoutType != 3) {
                    return null;
                }
                // The tag must equal this exact string, so a tag such as layout/fragment_guide_1
                // is rejected with IllegalArgumentException.
                if ("layout/fragment_guide_0".equals(tag)) {
                    // Binds the fragment_guide views in place and schedules the first rebind
                    SparseIntArray viewsWithIds = FragmentGuideBindingImpl.viewsWithIds;
                    Object[] views = new Object[3];
                    d_2.R(view, views, viewsWithIds, true);
                    AppCompatImageView firstImage = (AppCompatImageView) views[1];
                    AppCompatImageView secondImage = (AppCompatImageView) views[2];
                    FragmentGuideBindingImpl binding = new FragmentGuideBindingImpl(view, secondImage);
                    // All dirty bits are set first, then narrowed to 1 under the binding's lock
                    // before S runs.
                    binding.dirtyFlags = -1L;
                    ((ConstraintLayout) views[0]).setTag(null);
                    // Stores the binding on the root under R.id.dataBinding so the same object can
                    // be found again from the view.
                    view.setTag(R.id.dataBinding, binding);
                    synchronized (binding) {
                        binding.dirtyFlags = 1L;
                    }
                    binding.S();
                    return binding;
                }
                throw new IllegalArgumentException("The tag for fragment_guide is invalid. Received: " + tag);
            }
            if ("layout/dialog_storage_permission_0".equals(tag)) {
                return new DialogStoragePermissionBindingImpl(view);
            }
            throw new IllegalArgumentException("The tag for dialog_storage_permission is invalid. Received: " + tag);
        }
        if ("layout/activity_guide_0".equals(tag)) {
            return new ActivityGuideBindingImpl(view);
        }
        throw new IllegalArgumentException("The tag for activity_guide is invalid. Received: " + tag);
    }
}
