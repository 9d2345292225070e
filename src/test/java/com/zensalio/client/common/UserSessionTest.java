package com.zensalio.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.http.entities.VipServiceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    @Test
    public void savedObjectsAndSwitchesReadBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertSame(MyInfo.EMPTY, UserSession.getMyInfo(ctx));
        assertNull(UserSession.getSplashScreenAdv(ctx));
        assertSame(Product.EMPTY, UserSession.getProduct(ctx));
        assertTrue(UserSession.isPushNoticeEnabled(ctx));

        MyInfo info = new MyInfo();
        info.account = "13900000001";
        info.points = 12;
        VipServiceItem vip = new VipServiceItem();
        vip.available = true;
        info.vip_services.put("1", vip);
        UserSession.saveMyInfo(ctx, info);
        SplashScreenAdv adv = new SplashScreenAdv();
        adv.seconds = 3;
        adv.cover = "http://localhost:8765/img/splash.png";
        UserSession.saveSplashScreenAdv(ctx, adv);
        Product product = new Product();
        product.product_id = 7;
        product.cover = "http://localhost:8765/img/plus.png";
        UserSession.saveProduct(ctx, product);
        UserSession.savePushNoticeToggle(ctx, false);

        MyInfo back = UserSession.getMyInfo(ctx);
        assertEquals("13900000001", back.account);
        assertEquals(12, back.points);
        assertTrue(back.vip_services.get("1").available);
        assertEquals(3, UserSession.getSplashScreenAdv(ctx).seconds);
        assertEquals(adv.cover, UserSession.getSplashScreenAdv(ctx).cover);
        assertEquals(7, UserSession.getProduct(ctx).product_id);
        assertEquals(product.cover, UserSession.getProduct(ctx).cover);
        assertFalse(UserSession.isPushNoticeEnabled(ctx));
    }
}
