/*
 * Robolectric tests of the goods detail flow against a local ShopServer. Each test gets a fresh
 * server on a free port, and its address is published under a system property before the test and
 * cleared after it. Tests open the detail screen through goodsDetailWithId or directly, and wait
 * in real time for the network reply with Screens.await. They drive the buy sheet by tapping
 * visible texts, and the events that GoodsDetailPage fires are recorded as strings in events.
 */
package com.evleza.awardframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.haihe.R;
import com.evleza.awardframework.bean.GoodsDetailBean;
import com.evleza.awardframework.ui.BuyNowPopup;
import com.evleza.awardframework.ui.GoodsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import stubs.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    private ShopServer shop;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startShop() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with port().
        shop = new ShopServer(0);
        // Set before any screen is started and cleared in stopShop, so no test sees another test's
        // port.
        System.setProperty("api.shop.example", "http://127.0.0.1:" + shop.port());
    }

    @After
    public void stopShop() {
        shop.stop();
        System.clearProperty("api.shop.example");
    }

    private static TextView view(View root, int id) {
        return root.findViewById(id);
    }

    private GoodsDetailActivity detail(String goodsId) throws Exception {
        PlugInManager module = new PlugInManager();
        module.mUniSDKInstance = Screens.page();
        // goodsId is passed as a JSON string, for example {"goodsId":"7"}.
        module.goodsDetailWithId("{\"goodsId\":\"" + goodsId + "\"}");
        return Screens.launchNext(GoodsDetailActivity.class);
    }

    @Test
    public void goodsDetailByIdFetchesTheGoodsFromTheShopAndShowsThem() throws Exception {
        GoodsDetailActivity screen = detail("7");
        TextView name = screen.findViewById(R.id.tv_award_name);
        // The name is filled only once the background fetch returns, so this polls in real time.
        Screens.await(() -> name.length() > 0);
        assertEquals("Ceramic Tea Set", name.getText().toString());
        assertTrue(view(screen.getWindow().getDecorView(), R.id.tv_picture).getText().toString().startsWith("Four cups and a pot"));
        // The loading text must be gone once the goods are shown.
        assertNull(Screens.text("商品加载中"));
        screen.findViewById(R.id.iv_back_white).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownIdShowsTheShopsMessageAndNoShopShowsUnknownError() throws Exception {
        detail("99");
        Screens.await(() -> ShadowToast.shownToastCount() == 1);
        // Unknown id 99: the toast shows the shop's own message.
        assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
        shop.stop();
        detail("7");
        // With the server stopped the fetch gets no reply. A toast count of 2 shows that each
        // failed fetch raised exactly one toast.
        Screens.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }

    private GoodsDetailPage component() throws Exception {
        UniSDKInstance page = Screens.page();
        // Records the type followed by the params' detail, or the type alone when params is null.
        // For example, "buyNow" and then "buy {...}".
        page.setEventListener((type, params) -> events.add(type + (params == null ? "" : " " + params.get("detail"))));
        GoodsDetailPage component = new GoodsDetailPage(page, null, null);
        ((android.view.ViewGroup) ((android.app.Activity) page.getContext()).findViewById(android.R.id.content)).addView(component.getHostView());
        // The component is given the same JSON the server holds for goods 7, read from its data
        // file, without a network fetch.
        String data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/shop_products.json")), "UTF-8")).getString("7");
        component.getGoodsDetailData(data);
        return component;
    }

    @Test
    public void goodsDetailPageFiresBuyNowThenBuyWithTheChosenVariant() throws Exception {
        GoodsDetailPage component = component();
        View root = component.getHostView();
        // The sales line has a tab between the label and the count.
        assertEquals("销量:\t128人购买", view(root, R.id.tv_award_sale).getText().toString());
        assertFalse(root.findViewById(R.id.tv_buy_now).isShown());
        component.setBuyVisibility(true);
        root.findViewById(R.id.tv_buy_now).performClick();
        Screens.idle(500);
        assertEquals(List.of("buyNow"), events);

        // Choosing blue shows a stock of 3, and + raises the quantity to 2 before the cash
        // purchase.
        Screens.tap("blue");
        assertNotNull(Screens.text("库存: 3"));
        Screens.tap("+");
        Screens.tap("现金购买");
        // events[1] is "buy " followed by the detail JSON, so the prefix is cut off before
        // parsing.
        JSONObject detail = JSON.parseObject(events.get(1).substring("buy ".length()));
        assertEquals("2", detail.getString("num"));
        assertEquals("xj", detail.getString("paytype"));
        assertEquals("64.00", detail.getString("price"));
        assertEquals("640", detail.getString("gemNum"));
        assertEquals("tea-b4", detail.getString("unique"));
        assertEquals("1200", detail.getString("user_gemstone"));
        // The sku lists the chosen value of each attribute row, and unique names the matching
        // variant.
        assertEquals(List.of("blue", "4 cups"), detail.getJSONArray("sku"));

        component.dismissBuyWindow();
        Screens.idle(1_000);
        assertNull(Screens.text("现金购买"));
        // The lifecycle calls that follow must run without error once the sheet has been
        // dismissed.
        component.onStop();
        component.onResume();
        component.onDestroy();
    }

    @Test
    public void buySheetSelectsOneTagPerRowAndRefusesAVariantTheShopLacks() throws Exception {
        GoodsDetailPage component = component();
        component.setBuyVisibility(true);
        component.getHostView().findViewById(R.id.tv_buy_now).performClick();
        Screens.idle(500);
        Screens.tap("6 cups");
        assertNotNull(Screens.text("价格: ￥79.00"));
        // Within one row, tapping white replaces blue and tapping blue again takes it back, so
        // only one tag per row is ever selected.
        Screens.tap("blue");
        Screens.tap("white");
        Screens.tap("blue");
        // blue with 6 cups is not sold: no stock, and the buttons refuse
        assertNotNull(Screens.text("库存: 0"));
        Screens.tap("金币购买");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // A refused purchase fires no event, so only the earlier buyNow is recorded.
        assertEquals(List.of("buyNow"), events);
    }

    @Test
    public void theBuySheetOfGoodsWithNoAttributesOrNoVariantsRefusesToBuy() throws Exception {
        Context context = Screens.page().getContext();
        // Removes first the attributes and then the variants from goods 7. The sheet, built
        // directly, must refuse either way with 库存不足 and fire nothing.
        for (String missing : new String[] {"productAttr", "productValue"}) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/shop_products.json")), "UTF-8")).getJSONObject("7");
            data.remove(missing);
            BuyNowPopup sheet = new BuyNowPopup(context, data.toJavaObject(GoodsDetailBean.Data.class), events::add);
            sheet.findViewById(R.id.tv_amount_buy).performClick();
            assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of(), events);
    }

    @Test
    public void goodsDetailPageActivityShowsTheFetchedGoodsWithItsBuySheet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailPageActivity.class).putExtra("id", 3);
        GoodsDetailPageActivity screen = Robolectric.buildActivity(GoodsDetailPageActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.tv_award_name);
        Screens.await(() -> name.length() > 0);
        assertEquals("Desk Lamp", name.getText().toString());
        // The gold line has a tab between the label and the amount.
        assertEquals("金币:\t1290", view(screen.getWindow().getDecorView(), R.id.tv_award_gold).getText().toString());
        screen.findViewById(R.id.tv_buy_now).performClick();
        Screens.idle(500);
        assertNotNull(Screens.text("库存: 8"));
        // + raises the quantity to 2 on the default variant, then silver switches the price to
        // 139.00.
        Screens.tap("+");
        Screens.tap("silver");
        assertNotNull(Screens.text("价格: ￥139.00"));
        // silver is out of stock: the quantity of 2 does not carry over, and buying is refused
        Screens.tap("现金购买");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }
}
