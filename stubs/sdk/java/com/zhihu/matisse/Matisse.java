/*
 * Stand-in for the Matisse image picker's entry point: from(Activity|Fragment).choose(types) starts
 * a selection, whose forResult opens the system picker (ACTION_GET_CONTENT) for a result, and
 * obtainResult reads the picked Uris back from the result Intent.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** 最近一次选择允许的张数；系统选择器不限张数，obtainResult 按它截断 */
    private static int sMaxSelectable = Integer.MAX_VALUE;

    private final Activity mActivity;
    private final Fragment mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    /** 结果回到 activity 的 onActivityResult */
    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    /** 结果回到 fragment 的 onActivityResult */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    /** 选择的图片 Uri：单选在 getData，多选在 getClipData；最多 maxSelectable 张 */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri) && uris.size() < sMaxSelectable) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    void startForResult(Intent intent, int requestCode, int maxSelectable) {
        sMaxSelectable = maxSelectable;
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else if (mActivity != null) {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
