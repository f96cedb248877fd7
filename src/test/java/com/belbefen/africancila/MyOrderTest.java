/*
 * Exercises the my-orders screen of MainActivity. Orders are written with a chosen age in minutes,
 * and the screen must list only the signed-in user's undeleted ones and open a row's details.
 * Deleting sets the flag and drops the row, and editing refills the local cart and leads to a
 * ShoppingActivity whose send rewrites the same order. A sign-in before each test stores its uid,
 * which order writes as the owner. myOrders reaches the screen through the drawer menu, and list
 * lays out the RecyclerView so its rows exist to be read and clicked.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.drwaer.myOrder.DetailsOrderActivity;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** My orders — list, details, delete within 5 minutes, edit within 10 minutes and send again. */
public class MyOrderTest extends AppTest {

    /**
     * Id of the account signed in before each test; order stores it as UserId so those rows count
     * as the user's own.
     */
    private String uid;

    /**
     * Writes an order whose id also ends its date text, with two cart lines (2 × 12.5 and 1 × 40),
     * total 25.0, shipping 30, final_total 55.0 and a timestamp minutesAgo back; that age decides
     * which actions the row offers.
     */
    private void order(String id, String user, boolean deleted, int minutesAgo) {
        // minutesAgo * 60_000L is done in long arithmetic, so 8 minutes subtracts 480000 ms from
        // now.
        seed("orders", id, "idOrder", id, "UserId", user, "total", "25.0", "m_NAME_PRICE", "Cairo 30 LE",
                "shipping", "30", "final_total", "55.0", "orderState", 0, "isDelete", deleted, "isOpen", 0,
                "date", "01-Jan-2025 " + id, "cart", Arrays.asList(new OrderModel("p1", "Rice", "2", "12.5", "d"),
                        new OrderModel("p2", "Oil", "1", "40", "d")),
                "timestamp", new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
    }

    @Before
    public void signInSami() {
        uid = signIn("sami@mail.com", "secret1");
    }

    /**
     * When main is non-null its slot receives the activity, so the caller can read the intents it
     * starts.
     */
    private RecyclerView myOrders(Activity[] main) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navMyOrder, 0);
        // Pending main-looper work runs here, so the loaded orders reach the adapter before it is
        // counted.
        idle();
        if (main != null) main[0] = a;
        return list(a, R.id.recyclerViewMyOrder);
    }

    /**
     * A RecyclerView builds no child rows until measured and laid out; a 1000 by 4000 box is tall
     * enough for every row these tests write, so getChildAt can reach them.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOwnOrdersAndOpensTheirDetails() {
        // o2 belongs to another user and o3 is flagged deleted, so only o1 may be listed.
        order("o1", uid, false, 1);
        order("o2", "someoneElse", false, 1);
        order("o3", uid, true, 1);
        Activity[] main = new Activity[1];
        RecyclerView list = myOrders(main);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // Date, the state text for orderState 0, total, shipping label and final total of the one
        // row, joined by spaces.
        assertEquals("01-Jan-2025 o1 جارى مراجعه الاوردر 25.0 Cairo 30 LE 55.0", text(row, R.id.dateMyOrder) + " "
                + text(row, R.id.stateMyOrder) + " " + text(row, R.id.priceMyOrder) + " "
                + text(row, R.id.shippingMyOrder) + " " + text(row, R.id.finalPriceMyOrder));

        row.findViewById(R.id.clickToDetails).performClick();
        // The row click starts an activity from MainActivity; its intent is replayed to build the
        // details screen.
        Intent details = shadowOf(main[0]).getNextStartedActivity();
        DetailsOrderActivity d = Robolectric.buildActivity(DetailsOrderActivity.class, details).setup().get();
        // Child 1 is the second cart line: price 40 times quantity 1 shows as total 40.0.
        View line = list(d, R.id.recyclerViewDetailsOrder).getChildAt(1);
        assertEquals("Oil 40 1 40.0", text(line, R.id.nameViewMyOrder) + " " + text(line, R.id.costViewMyOrder) + " "
                + text(line, R.id.quantityViewMyOrder) + " " + text(line, R.id.totalViewMyOrder));
    }

    @Test
    public void deleteFlagsTheOrderAndDropsItsRow() {
        // Both orders are inside the 5-minute delete window; deleting child 1 must flag o2, so the
        // newer o1 sits first.
        order("o1", uid, false, 2);
        order("o2", uid, false, 3);
        RecyclerView list = myOrders(null);
        list.getChildAt(1).findViewById(R.id.deleteMyOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the confirmed order gets isDelete true, and the adapter drops to one row.
        assertEquals(true, doc("orders", "o2").getBoolean("isDelete"));
        assertEquals(false, doc("orders", "o1").getBoolean("isDelete"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editRefillsTheCartAndSendingAgainUpdatesTheSameOrder() {
        // Eight minutes old: past the delete window but inside the edit window, as the last test
        // sets out.
        order("o1", uid, false, 8);
        Activity[] main = new Activity[1];
        myOrders(main).getChildAt(0).findViewById(R.id.editMyOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog confirms the edit; the second that follows is left through its negative
        // button.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No progress dialog may still be showing once both dialogs are done.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof ProgressDialog && x.isShowing()).count());
        // The local cart holds the order's two lines in their stored order, and the badge counts
        // them as 2.
        List<OrderModel> cart = new Database(context).getCarts();
        assertEquals("Rice Oil", cart.get(0).getProductName() + " " + cart.get(1).getProductName());
        assertEquals(2, context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0));
        Intent next = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());

        // The shopping screen's confirm form needs a city; this one adds shipping 30.
        seed("city", "cairo", "name", "القاهرة", "nameEN", "Cairo", "price", "30");
        ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class, next).setup().get();
        idle();
        shop.findViewById(R.id.confirmOrderShopping).performClick();
        // The send button's root view is the whole form, from which the other fields are found.
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.sendOrder).getRootView();
        ((EditText) form.findViewById(R.id.addressSendOrder)).setText("New St");
        ((CheckBox) form.findViewById(R.id.checkPhoneSendOrder)).setChecked(true);
        form.findViewById(R.id.sendOrder).performClick();
        idle();
        DocumentSnapshot o1 = doc("orders", "o1");
        // final_total is the refilled cart plus the city: 2 × 12.5 + 1 × 40 = 65, plus 30 gives
        // 95.0.
        assertEquals("New St no 95.0", o1.getString("address") + " " + o1.getString("name") + " " + o1.getString("final_total"));
        // A one-slot array lets the listener lambda write the count.
        int[] orders = {0};
        // A first snapshot reports every document of the collection as a change, so 1 proves the
        // send rewrote o1 and added no order.
        FirebaseFirestore.getInstance().collection("orders").addSnapshotListener((q, e) -> orders[0] = q.getDocumentChanges().size());
        idle();
        assertEquals(1, orders[0]);
        // After sending, the idOrder preference no longer holds an order id.
        assertNull(context.getSharedPreferences("idOrder", Context.MODE_PRIVATE).getString("idOrder", null));
    }

    @Test
    public void deleteOpensFiveMinutesAndEditTen() {
        // Ages of 4, 7 and 11 minutes fall on each side of the 5 and 10 minute limits.
        order("o4", uid, false, 4);
        order("o7", uid, false, 7);
        order("o11", uid, false, 11);
        RecyclerView list = myOrders(null);
        String shown = "";
        for (int i = 0; i < 3; i++)
            shown += (list.getChildAt(i).findViewById(R.id.cardDeleteOrder).isShown() ? "D" : "-")
                    + (list.getChildAt(i).findViewById(R.id.cardEditOrder).isShown() ? "E " : "- ");
        // D is a visible delete card and E an edit card: the 4-minute order shows both, the
        // 7-minute one only edit, the 11-minute one neither.
        assertEquals("DE -E -- ", shown);
    }
}
