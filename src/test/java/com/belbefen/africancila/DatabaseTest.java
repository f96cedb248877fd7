/*
 * Exercises the local cart store directly: it adds two lines, looks them up by product id, edits
 * one quantity, deletes the other line, reads back what is left and then empties the cart. Each
 * step asserts the count or field values that the next step depends on.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.pojo.OrderModel;

import org.junit.Test;

import java.util.List;

/** The local cart's queries on cart.db's OrderDetail table. */
public class DatabaseTest extends AppTest {

    @Test
    public void cartQueriesAddFindEditDeleteAndClean() {
        Database db = new Database(context);
        assertTrue(db.getCarts().isEmpty());
        db.addToCart(new OrderModel("p1", "Rice", "2", "12.5", "long grain"));
        db.addToCart(new OrderModel("p2", "Oil", "1", "40", "corn"));
        // checkOrder gives 1 for a product in the cart and 0 for one that is not.
        assertEquals(1, db.checkOrder("p1"));
        assertEquals(0, db.checkOrder("p9"));
        db.editItem("p2", "3");
        db.deleteItem("p1");
        List<OrderModel> cart = db.getCarts();
        assertEquals(1, cart.size());
        OrderModel m = cart.get(0);
        // Fields are joined in constructor order (id, name, quantity, price, desc), so the edited
        // quantity 3 stands where 1 was.
        assertEquals("p2 Oil 3 40 corn", m.getProductID() + " " + m.getProductName() + " " + m.getQuantity() + " "
                + m.getPrice() + " " + m.getDesc());
        db.cleanCart();
        assertTrue(db.getCarts().isEmpty());
        // After cleanCart, a product that was present reads 0 again.
        assertEquals(0, db.checkOrder("p2"));
    }
}
