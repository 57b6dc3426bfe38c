package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qb.adsdk.bean.ClickAdData.ClickAdItem;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickParsersTest {
    // The vendor objects' obfuscated shapes: views wrapping views down to the GDT view ("a".."d"),
    // and holders whose field ("c" two classes up, or "d") keeps the ad info object.
    static class D { Object d; }
    static class A { Object a; }
    static class Info { final JSONObject info; Info(JSONObject info) { this.info = info; } }
    static class Base { Object c; }
    static class Mid extends Base { }
    static class Video extends Mid { }

    @Test
    public void gdtViewBoundDataGivesItem() {
        List<NativeExpressADView> views = new ArrayList<>();
        NativeExpressAD.NativeExpressADListener listener = (NativeExpressAD.NativeExpressADListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{NativeExpressAD.NativeExpressADListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onADLoaded")) {
                        views.addAll((List<NativeExpressADView>) args[0]);
                    }
                    return null;
                });
        new NativeExpressAD(RuntimeEnvironment.getApplication(), new ADSize(-1, -2), "p1", listener).loadAD(1);
        shadowOf(Looper.getMainLooper()).idle();
        NativeExpressADView view = views.get(0);

        ClickAdItem item = NativeExpressClickParser.parseClickAdItem(view);
        assertEquals("GDT ad p1-0", item.title);
        assertEquals("com.example.gdt.ad0", item.packageName);
        assertNull(NativeExpressClickParser.parseClickAdItem(null));
        assertNull(NativeExpressClickParser.parseClickAdItem(new View(RuntimeEnvironment.getApplication())));

        D d = new D();
        d.d = view;
        A chain = wrap(wrap(wrap(d)));
        assertEquals("GDT ad p1-0", ClickAdItemParser.extractAdItem(chain).title);
        d.d = "not a view";
        assertNull(ClickAdItemParser.extractAdItem(chain));
        assertNull(ClickAdItemParser.extractAdItem(null));
    }

    @Test
    public void fieldParsersReadTheHeldAdInfo() throws Exception {
        Info info = new Info(new JSONObject("{\"title\":\"t\",\"pkg_name\":\"com.x\",\"click_url\":\"u\"}"));
        Video video = new Video();
        video.c = info;
        ClickAdItem item = FieldClickAdParser.extractAdItem(video);
        assertEquals("com.x", item.packageName);
        assertEquals("u", item.clickUrl);
        assertNull(FieldClickAdParser.extractAdItem(null));
        assertNull(FieldClickAdParser.extractAdItem(new Mid()));

        D holder = new D();
        holder.d = info;
        assertEquals("t", ReflectClickAdParser.extractClickAdItem(holder).title);
        assertNull(ReflectClickAdParser.extractClickAdItem(null));
        assertNull(ReflectClickAdParser.extractClickAdItem(video));
    }

    private static A wrap(Object inner) {
        A a = new A();
        a.a = inner;
        return a;
    }
}
