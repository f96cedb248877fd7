/*
 * Exercises sending the cart as an order from ShoppingActivity. cart signs in, writes a city and a
 * one-line cart, swaps the activity's private api field for a proxy that records each push request
 * and answers it at once, and opens the confirm form. send fills that form and submits it, and
 * alert reads the newest dialog's message. The tests check the written order, which admins are
 * pushed, the cleanup after the success dialog, that a refused or absent push still ends in
 * success, and the message for each missing field.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.notification.API;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.pojo.RequestModel;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Callback;

/** Placing the cart as an order, the admins' push, and the confirm dialog's checks. */
public class OrderTest extends AppTest {

    /**
     * Every request the real API built, in call order.
     */
    private final List<Request> pushes = new ArrayList<>();
    /**
     * Root view of the confirm form opened by cart and reused by send.
     */
    private View form;
    private boolean refused; // the push service answers 500 instead of failing

    /** The cart screen with one line, one city, and its push calls kept here instead of sent out. */
    private ShoppingActivity cart() throws Exception {
        signIn("sami@mail.com", "secret1");
        seed("city", "cairo", "name", "القاهرة", "nameEN", "Cairo", "price", "30");
        // One line of 2 at 12.5 gives the 25.0 total checked later; the badge is set to 1 to match
        // it.
        new Database(context).addToCart(new OrderModel("p1", "Rice", "2", "12.5", "d"));
        context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", 1).commit();
        ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();
        // The real API still builds each Call, so the recorded okhttp Request carries the true URL
        // and body.
        Field f = ShoppingActivity.class.getDeclaredField("api");
        f.setAccessible(true);
        API real = (API) f.get(a);
        // Each API method is forwarded to the real one for its request; the caller then gets a
        // fake Call that invokes its callback on the spot, with no network.
        f.set(a, Proxy.newProxyInstance(API.class.getClassLoader(), new Class<?>[]{API.class}, (p, m, args) -> {
            pushes.add(((Call<?>) m.invoke(real, args)).request());
            return Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, (c, m2, a2) -> {
                if (refused)
                    ((Callback) a2[0]).onResponse(null, retrofit2.Response.error(500, ResponseBody.create(null, "")));
                else
                    ((Callback<?>) a2[0]).onFailure(null, new IOException("offline"));
                return null;
            });
        }));
        // cart returns with the confirm form open.
        a.findViewById(R.id.confirmOrderShopping).performClick();
        form = ShadowDialog.getLatestDialog().findViewById(R.id.sendOrder).getRootView();
        return a;
    }

    /**
     * Fills the three fields, presses send and lets the resulting work run.
     */
    private void send(String address, String name, String phone) {
        ((EditText) form.findViewById(R.id.addressSendOrder)).setText(address);
        ((EditText) form.findViewById(R.id.nameSendOrder)).setText(name);
        ((EditText) form.findViewById(R.id.phoneSendOrder)).setText(phone);
        form.findViewById(R.id.sendOrder).performClick();
        idle();
    }

    /**
     * Message text of the newest dialog.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void placedOrderIsWrittenAdminsArePushedAndCartCleared() throws Exception {
        ShoppingActivity a = cart();
        seed("admin", "a1", "admin", true, "id_user", "u1", "tokin", "tokA");
        seed("admin", "a2", "admin", true, "id_user", "u2", "tokin", "tokB");
        // a3 has no tokin and a4 is no admin, so only a1 and a2 may be pushed.
        seed("admin", "a3", "admin", true, "id_user", "u3");
        seed("admin", "a4", "admin", false, "id_user", "u4", "tokin", "tokD");
        send("Nile St", "Sami", "01001234567");

        String sent = ""; // each push: its address, the admin it names and the token it goes to
        for (Request push : pushes) {
            Buffer body = new Buffer();
            push.body().writeTo(body);
            // The regex keeps the value after "sented" and the one after "to" in the JSON body, so
            // each line reads url, admin id, token.
            sent += push.url() + " " + body.readUtf8().replaceAll(".*\"sented\":\"(\\w+)\".*\"to\":\"(\\w+)\".*", "$1 $2") + "\n";
        }
        // Two pushes to the same endpoint, for u2 then u1, each with its admin's token.
        assertEquals("https://fcm.googleapis.com/fcm/send u2 tokB\nhttps://fcm.googleapis.com/fcm/send u1 tokA\n", sent);

        DocumentSnapshot order = docs("orders").get(0);
        RequestModel m = order.toObject(RequestModel.class);
        // The document id is copied into idOrder.
        assertEquals(order.getId(), m.getIdOrder());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), order.getString("UserId"));
        // 25.0 is 2 × 12.5, shipping 30 comes from the city, and 55.0 is their sum; M_NAME_PRICE
        // joins the city's name field with its price and LE.
        assertEquals("25.0 30 55.0 القاهرة 30 LE", m.getTotal() + " " + order.getString("shipping") + " "
                + m.getFinal_total() + " " + m.getM_NAME_PRICE());
        assertEquals("Nile St Sami 01001234567", order.getString("address") + " " + order.getString("name") + " " + order.getString("phone"));
        Field data = DocumentSnapshot.class.getDeclaredField("data"); // the line as stored, under its getters' names
        data.setAccessible(true);
        assertEquals("[{productID=p1, productName=Rice, quantity=2, price=12.5, desc=d}]",
                String.valueOf(((Map<?, ?>) data.get(order)).get("cart")));
        assertEquals(false, order.getBoolean("isDelete"));

        // Confirming the success dialog must empty the cart, store badge 0 (the -1 default tells a
        // stored zero from a missing key) and open MainActivity.
        assertEquals(context.getString(R.string.sendOrder), alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new Database(context).getCarts().isEmpty());
        assertEquals(0, context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", -1));
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void orderIsSentWhenNoAdminHasATokenOrThePushIsRefused() throws Exception {
        ShoppingActivity a = cart();
        // The only admin has no tokin field, and the order must still end in the success message.
        seed("admin", "a1", "admin", true, "id_user", "u1");
        send("Nile St", "Sami", "01001234567");
        assertEquals(context.getString(R.string.sendOrder), alert());

        // From here pushes are answered with 500, and an admin with a token makes one push happen.
        refused = true;
        seed("admin", "a2", "admin", true, "id_user", "u2", "tokin", "tokB");
        // The confirm form is opened again for the second order.
        a.findViewById(R.id.confirmOrderShopping).performClick();
        form = ShadowDialog.getLatestDialog().findViewById(R.id.sendOrder).getRootView();
        send("Nile St", "Sami", "01001234567");
        assertEquals(context.getString(R.string.sendOrder), alert());
    }

    @Test
    public void confirmRefusesEachEmptyFieldAndWritesNothing() throws Exception {
        cart();
        // A lone space counts as empty. Each refused send shows one message, checked in turn:
        // address, name, empty phone, then a 7-digit phone refused for not having 11.
        send(" ", "Sami", "01001234567");
        assertEquals(context.getString(R.string.addressReq), alert());
        send("Nile St", "", "01001234567");
        assertEquals(context.getString(R.string.phoneReq), alert());
        send("Nile St", "Sami", "");
        assertEquals(context.getString(R.string.mustPhone), alert());
        send("Nile St", "Sami", "0100123");
        assertEquals(context.getString(R.string.mustPhone11), alert());
        // No refused send writes an order.
        assertTrue(docs("orders").isEmpty());
    }
}
