/*
 * First page of the rating dialog: it shows the courier, lets the user pick a star level and up to
 * four delivery tags, and writes the choice into the shared Evaluation. withEvaluation sets it up
 * and starts the label request, whose result DeliveryLabelCallback stores on the Evaluation. The
 * rating bar calls selectLevel through RatingChangeListener, which fills the tag grid from that
 * level's labels. Each tag's TagClickListener edits starTag's set, after which syncEvaluate
 * rewrites stars and delivery_evaluate.
 */
package com.zensalio.client.ui.menu;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Evaluation;
import com.zensalio.client.http.entities.StarTag;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.MyRatingBar;

import retrofit.Call;

/**
 * 第一步：选择星级标签
 */
public class StarTagCommentFragment extends Fragment {

    LinearLayout tagsView;
    TextView hintText;
    MyRatingBar ratingBar;

    Evaluation evaluation;
    /**
     * Working copy of the current choice (level, label and the chosen tags keyed by slot), kept
     * apart from the StarTag templates that evaluation holds.
     */
    StarTag starTag;

    public StarTagCommentFragment() {
    }

    /**
     * Call this before the view is created, because onActivityCreated reads evaluation and starTag
     * without null checks. It also starts loading the delivery labels that selectLevel looks up
     * through evaluation.getTag. A page the system recreates has none and sets nothing up, since its
     * OrderCommentDialogFragment closes itself then.
     */
    public StarTagCommentFragment withEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
        // Each call makes a new StarTag, so a new page starts with no tags chosen.
        this.starTag = new StarTag();
        loadDeliveryLabels();
        return this;
    }

    public void setRightBarVisible(boolean visible) {
        getView().findViewById(R.id.right_bar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (evaluation == null) return;
        getView().findViewById(R.id.btn_next).setOnClickListener(new NextClickListener(this));
        SimpleDraweeView avatar = (SimpleDraweeView) getView().findViewById(R.id.courier_avatar);
        TextView score = (TextView) getView().findViewById(R.id.score_courier);
        tagsView = (LinearLayout) getView().findViewById(R.id.tags_view);
        hintText = (TextView) getView().findViewById(R.id.hint_text);
        ratingBar = (MyRatingBar) getView().findViewById(R.id.ratingBar);
        // courier_avatar must not be null, since Uri.parse rejects null, whereas a missing
        // courier_name falls back to an empty string.
        avatar.setImageURI(Uri.parse(evaluation.courier_avatar));
        score.setText(String.format(getString(R.string.score_courier),
                TextUtils.isEmpty(evaluation.courier_name) ? "" : evaluation.courier_name));
        ratingBar.setOnRatingChangeListener(new RatingChangeListener(this));
        // starTag outlives the view, so a view rebuilt while the dialog stays open starts from the
        // level chosen earlier.
        ratingBar.setRating(starTag.level, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_order_comment_a, container, false);
    }

    final void syncEvaluate() {
        // With no tags chosen, delivery_evaluate becomes the empty string rather than an empty
        // JSON array.
        if (starTag.getSet().size() == 0) {
            evaluation.delivery_evaluate = "";
            evaluation.stars = starTag.level;
            return;
        }

        // Builds a JSON array of the chosen tag texts in valueAt order; e.g. texts Fast and Polite
        // give ["Fast","Polite"].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < starTag.getSet().size(); i++) {
            sb.append("\"");
            sb.append(starTag.getSet().valueAt(i));
            sb.append("\"");
            if (i < starTag.getSet().size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        evaluation.delivery_evaluate = sb.toString();
        evaluation.stars = starTag.level;
    }

    void selectLevel(int level) {
        // This local template shadows the field; it comes from evaluation's loaded labels and is
        // null when none exists for the level.
        StarTag starTag = evaluation.getTag(level);

        // With no template for this level, the level is still recorded with an empty tag set, and
        // the hint replaces the tag grid.
        if (starTag == null) {
            if (this.starTag != null) {
                this.starTag.level = level;
                this.starTag.clear();
                syncEvaluate();
            }
            hintText.setVisibility(View.VISIBLE);
            tagsView.setVisibility(View.GONE);
            return;
        }

        this.starTag.level = starTag.level;
        this.starTag.label = starTag.label;
        // Changing the level always drops earlier tag picks, and syncEvaluate writes the new level
        // with an empty tag list before the grid is rebuilt.
        this.starTag.clear();
        syncEvaluate();

        String[] labels = this.starTag.getLabels();

        // tags are laid out in rows of three
        for (int i = 0; i < tagsView.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) tagsView.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView tag = (TextView) row.getChildAt(j);
                tag.setSelected(false);
                // Slots past the last label are made INVISIBLE, so they keep their space, and they
                // lose their click listener so they cannot be picked.
                if (labels == null || i * 3 + j >= labels.length) {
                    tag.setOnClickListener(null);
                    tag.setVisibility(View.INVISIBLE);
                    continue;
                } else {
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(labels[i * 3 + j]);
                    // The key is the slot number followed by the level as digits; e.g. row 1,
                    // column 1 is slot 4, which at level 3 gives "43", that is 43.
                    bindTagClick(tag, Integer.parseInt((i * 3 + j) + "" + level), labels[i * 3 + j]);
                }
            }
        }
        // Level 0 means no rating, so the hint shows instead of the grid even if labels exist for
        // it.
        hintText.setVisibility(level == 0 ? View.VISIBLE : View.GONE);
        tagsView.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
    }

    private void bindTagClick(View textView, int index, String text) {
        textView.setOnClickListener(new TagClickListener(this, index, text));
    }

    /**
     * Runs from withEvaluation, before the fragment is attached, so the token is read through the
     * application.
     */
    private void loadDeliveryLabels() {
        MyOrderService service = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        Call<BaseResponseList<StarTag>> call = service.get_delivery_label(UserSession.getToken(MyApplication.getInstance()));
        // The callback keeps this fragment and on success writes to evaluation, even before the
        // page is shown.
        call.enqueue(new DeliveryLabelCallback(this));
    }
}
