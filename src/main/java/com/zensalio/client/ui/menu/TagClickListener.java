/*
 * Toggles one delivery tag on the star page, keeping the view's selected state and starTag's set
 * in step, and caps the set at four entries.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;

class TagClickListener implements View.OnClickListener {
    final StarTagCommentFragment fragment;
    final int index;
    final String text;

    TagClickListener(StarTagCommentFragment fragment, int index, String text) {
        this.fragment = fragment;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        boolean selected = v.isSelected();
        if (selected) {
            v.setSelected(false);
            fragment.starTag.getSet().remove(index);
        } else {
            // A tag is added only while fewer than four are chosen; a fifth tap shows a snackbar
            // and changes nothing.
            if (fragment.starTag.getSet().size() < 4) {
                v.setSelected(true);
                fragment.starTag.getSet().put(index, text);
            } else {
                MyApplication.getInstance().showSnackbar(v, "最多可选四个");
            }
        }
        // syncEvaluate runs only when the selection actually changed, so a refused fifth tag
        // leaves delivery_evaluate as it was.
        if (selected != v.isSelected()) {
            fragment.syncEvaluate();
        }
    }
}
