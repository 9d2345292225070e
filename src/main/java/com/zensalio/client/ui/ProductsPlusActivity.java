/*
 * Full-screen overlay that shows one product cover with rounded corners. When the session flags a
 * new product, the stored product's cover is loaded and the flag is cleared. Otherwise the product
 * list is requested from the server and only the first product's cover is loaded, with a snackbar
 * on any error. The loaded bitmap is rounded, widened to suit the image view's height, and the
 * hint text is hidden. On destruction the activity hands control back to NoticeManager, which is
 * asked to show its next notice.
 */
package com.zensalio.client.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.common.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Overlay showing one product cover. Closing it always ends notice 2.
 */
public class ProductsPlusActivity extends Activity {
    SimpleDraweeView productImage;
    View closeButton;
    TextView hintText;
    DisplayImageOptions displayOptions;

    public ProductsPlusActivity() {
        // The float_box drawable is set for loading, empty and failed images. Decoded bitmaps are
        // cached in memory and on disk and use RGB_565.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.float_box).showImageForEmptyUri(R.drawable.float_box).showImageOnFail(R.drawable.float_box).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_plus_float_box);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initViews();
        loadProduct();
    }

    // Rounds the corners and stretches the width when the bitmap is taller than h.
    final Bitmap roundCorners(Bitmap source, float h) {
        // Drawn into a new ARGB_8888 bitmap so the cut-away corners can be transparent; the source
        // bitmap is not drawn on.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // A corner radius of 10 dip, converted to pixels for this screen.
        float radius = UserSession.dipToPx(getBaseContext(), 10.0F);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the black rounded rectangle was drawn, so the four
        // corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        // Only the width is scaled, by hh / h. For example, a bitmap 600 px tall shown in a 400 px
        // view gets 1.5 times wider and keeps its height. A view not laid out yet (h 0) scales
        // nothing.
        float hh = result.getHeight();
        if (h > 0 && h < hh) {
            Matrix matrix = new Matrix();
            float scale = hh / h;
            matrix.postScale(scale, 1.0F);
            return Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }

        return result;
    }

    private void initViews() {
        productImage = (SimpleDraweeView) findViewById(R.id.img_product);
        hintText = (TextView) findViewById(R.id.hint_text);
        closeButton = findViewById(R.id.btn_finish);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    final void loadCover(final String cover) {
        ImageLoader.getInstance().loadImage(cover, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Uses the view's height at the moment loading completes. Before layout that
                // height is 0, and roundCorners then skips the scaling.
                Bitmap roundedBitmap = roundCorners(loadedImage, productImage.getHeight());
                // The hint is hidden only once a cover has loaded.
                hideHint();
                productImage.setImageBitmap(roundedBitmap);
            }
        });
    }

    private void loadProduct() {
        // When the session reports a new product, its stored copy is used and no network request
        // is made.
        boolean needReload = UserSession.hasNewProductPlus(getApplicationContext());
        if (needReload) {
            Product cachedProduct = UserSession.getProduct(getApplicationContext());
            String cover = cachedProduct.cover;
            loadCover(cover);
            // Clearing the flag makes the next opening fetch the list from the server instead.
            UserSession.setProductPlusHasNew(this, false);
        } else {
            String token = UserSession.getToken(getApplicationContext());
            APIServices services = RetrofitUtils.getRetrofit().create(APIServices.class);
            Call<BaseResponseList<Product>> call = services.requestProductsPlus(token);
            call.enqueue(new Callback<BaseResponseList<Product>>() {
                @Override
                public void onResponse(Response<BaseResponseList<Product>> response, Retrofit retrofit) {
                    // Both the HTTP status and the body's own status must report success.
                    if (response.isSuccess() && response.body().isSuccess()) {
                        List<Product> products = response.body().getResponseParams();
                        // Only the first product's cover is shown; an empty list shows none.
                        if (products.isEmpty()) return;
                        Product product = products.get(0);
                        String cover = product.cover;
                        loadCover(cover);
                    } else {
                        String info = ProductsPlusActivity.this.getString(R.string.load_fail);
                        Object errorInfo;
                        // Reports the body's code when HTTP succeeded but the body did not, and
                        // the HTTP status otherwise. For example, an HTTP 404 formats the
                        // load_fail string with "404".
                        if (response.isSuccess()) {
                            errorInfo = Integer.valueOf(response.body().getCode());
                        } else {
                            errorInfo = String.valueOf(response.code());
                        }
                        info = String.format(info, errorInfo);
                        MyApplication.getInstance().showSnackbar(closeButton, info);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Network or parsing failures show a generic check-network message instead of
                    // a code.
                    MyApplication.getInstance().showSnackbar(closeButton, getString(R.string.check_network));
                    t.printStackTrace();
                }
            });
        }
    }

    final void hideHint() {
        hintText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, whichever path closed the overlay.
        NoticeManager.getInstance(getApplicationContext()).removeNotice(2);
        NoticeManager.getInstance(getApplicationContext()).showNextNotice();
    }
}
