/*
 * Dialog that shares an order's coupon page to WeChat, either to a single chat or to the timeline.
 * Callers set the order id, and optionally a title and share text, before showing it.
 * onActivityCreated applies the title, wires the three buttons and marks CheckoutActivity's order
 * as submitted. shareToWeChat builds the message and hands it to the WeChat app; the outcome comes
 * back through the static WXEntryActivity.errCode, which onResume reads when the user returns.
 * Inside CheckoutActivity, every dismissal also opens the order progress screen.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.ui.CheckoutActivity;
import com.zensalio.client.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galdarel.zkyutils.util.ToastUtils;

import java.io.ByteArrayOutputStream;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Becomes the order_id query value of the shared link, so it must be set before a share button
     * is tapped.
     */
    String orderId;
    /**
     * When non-null, this text is the message's title and description and no thumbnail is
     * attached; when null, a fixed title and the img_share thumbnail are used.
     */
    String shareText;
    /**
     * Replaces the dialog heading only when non-null; it is then left-aligned and shown in the
     * a3a3a3 color.
     */
    String title;

    public ShareDialogFragment() {
    }

    private void shareToWeChat(boolean isFriend) {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        // The link points at the coupon page for orderId under MyApplication.urlDomain.
        webpage.webpageUrl = MyApplication.urlDomain + "api/base/share_wechat_coupon_html/?order_id=" + orderId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (shareText != null) {
            // With share text, the webpage object passed to the constructor is replaced by a text
            // object, so in that case no link is sent.
            WXTextObject obj = new WXTextObject();
            obj.text = shareText;
            msg.mediaObject = obj;
            msg.title = shareText;
            msg.description = shareText;
        } else {
            msg.title = "有一个红包可以领取,下次叫外卖可以用哦!";
            msg.description = "有一个红包可以领取,下次叫外卖可以用哦!";
            // The drawable is PNG-compressed at quality 100 into thumbData, and the bitmap is
            // recycled right after, since only the bytes are kept.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_share);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 100, os);
            thumb.recycle();
            msg.thumbData = os.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // isFriend true sends to a single chat (WXSceneSession), false to the timeline.
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Without the WeChat app installed nothing is sent, and a toast is shown instead.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(getContext(), "您还未安装微信客户端");
            return;
        }
        // checkArgs validates the assembled request; if it fails, a toast is shown and nothing is
        // sent.
        if (req.checkArgs()) {
            api.sendReq(req);
        } else {
            ToastUtils.showToast(getContext(), "参数不完整");
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (title != null) {
            TextView v = (TextView) getView().findViewById(R.id.share_title);
            v.setText(title);
            v.setGravity(Gravity.LEFT);
            v.setTextColor(getResources().getColor(R.color.a3a3a3));
        }
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.share_to_wxcircle).setOnClickListener(this);
        getView().findViewById(R.id.share_to_wxfriend).setOnClickListener(this);
        // Set as soon as the dialog's views exist, before any share, so the checkout screen treats
        // the order as submitted even if sharing is cancelled.
        if (getActivity() instanceof CheckoutActivity) {
            ((CheckoutActivity) getActivity()).orderSubmitted = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.share_to_wxcircle:
                shareToWeChat(false);
                break;
            case R.id.share_to_wxfriend:
                shareToWeChat(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is attached, so this happens here: no
        // title, a transparent background, a bottom-in animation, and a tap outside does not close
        // the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.view_share, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, a handled share result and any other dismissal all pass through here, so
        // checkout always moves on to order progress once the dialog closes.
        if (getActivity() instanceof CheckoutActivity) {
            ((CheckoutActivity) getActivity()).openOrderProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // -100 means no pending result from the WeChat callback activity
        if (WXEntryActivity.errCode != -100) {
            // Only the listed codes show a toast; any other value still falls through to the reset
            // and dismiss below.
            switch (WXEntryActivity.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast(getContext(), "分享成功");
                    dismiss();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showToast(getContext(), "分享错误");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(getContext(), "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.showToast(getContext(), "授权失败");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    ToastUtils.showToast(getContext(), "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    ToastUtils.showToast(getContext(), "不支持");
                    break;
            }
            // Reset before dismissing, so a later resume does not handle the same result again.
            WXEntryActivity.errCode = -100;
            dismiss();
            if (getActivity() instanceof CheckoutActivity) {
                ((CheckoutActivity) getActivity()).openOrderProgress();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Stretches the dialog window to the whole screen once the window exists; the layout
        // decides where its content sits within it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
