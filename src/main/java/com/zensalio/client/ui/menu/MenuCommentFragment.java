package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zensalio.client.R;
import com.zensalio.client.adapter.OrderMenuWithThumbListAdapter;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Evaluation;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.common.OrderTextFormatter;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Call;

/**
 * 第二步—评论总评：
 * [editText]
 * [ListView]
 * [submit]
 */
public class MenuCommentFragment extends Fragment {

    ListView menuList;
    EditText commentEdit;
    boolean submitting = false;

    private Evaluation evaluation;

    public MenuCommentFragment() {
    }

    /**
     * Call this before the view is created. The Evaluation is the same object the star page fills,
     * so its stars and delivery_evaluate reach submit. A page the system recreates has none and
     * sets nothing up, since its OrderCommentDialogFragment closes itself then.
     */
    public MenuCommentFragment withEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public void setLeftBarVisible(boolean visible) {
        getView().findViewById(R.id.left_bar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (evaluation == null) return;
        setLeftBarVisible(false);
        commentEdit = (EditText) getView().findViewById(R.id.editText);
        menuList = (ListView) getView().findViewById(R.id.list);
        OrderMenuWithThumbListAdapter adapter = new OrderMenuWithThumbListAdapter(evaluation.menus);
        menuList.setAdapter(adapter);
        OrderTextFormatter.setListViewHeightByRows(menuList, 3);
        getView().findViewById(R.id.btn_submit).setOnClickListener(new SubmitClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_order_comment_b, container, false);
    }

    /**
     * Sets submitting first so that repeat taps are ignored until EvaluationCallback clears the
     * flag. Stars and delivery tags are sent as last synced by StarTagCommentFragment.
     */
    final void submit() {
        submitting = true;
        evaluation.custom_evaluate = commentEdit.getText().toString();
        evaluation.menu_evaluate = buildMenuEvaluateJson();
        MyOrderService service = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        Call<BaseResponse> call = service.consumer_evaluation(
                UserSession.getToken(getContext()),
                evaluation.order_code,
                evaluation.stars,
                evaluation.delivery_evaluate,
                evaluation.menu_evaluate,
                evaluation.custom_evaluate);
        call.enqueue(new EvaluationCallback(this));
    }

    /**
     * Builds one object inside an array, keyed by menu id. For example, menus 7 (rated 5) and 9
     * (rated 3) give [{"7":5,"9":3}]. No menus gives [{}].
     */
    private String buildMenuEvaluateJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("[{");
        for (int i = 0; i < evaluation.menus.size(); i++) {
            sb.append("\"").append(evaluation.menus.get(i).menu_id)
                    .append("\":").append(evaluation.menus.get(i).evaluate);
            if (i < evaluation.menus.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("}]");
        return sb.toString();
    }

    /**
     * EvaluationCallback calls this on every outcome. The dialog closes only after a success; a
     * failed attempt keeps it open with what was entered, to be sent again. The cast requires the
     * parent to be OrderCommentDialogFragment.
     */
    final void notifyResult(boolean success) {
        ToastUtils.showToast(getContext(), success ? "提交成功" : "提交失败");
        if (success) ((OrderCommentDialogFragment) getParentFragment()).dismiss();
    }
}
