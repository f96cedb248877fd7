/*
 * Wraps a SQLite cart database shipped as an asset and opened through SQLiteAssetHelper. Its
 * OrderDetail table holds one row per product added. addToCart inserts without checking for an
 * existing row. DetailsProductHomeActivity therefore calls checkOrder first so that each ProductID
 * appears once, and editItem and deleteItem then target rows by that id. Every value is bound as a
 * string.
 */
package com.belbefen.africancila.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.belbefen.africancila.pojo.OrderModel;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteAssetHelper {
    private static final String DB_NAME = "cart.db";
    private static final int DB_VERSION = 1;

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public List<OrderModel> getCarts(){
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder= new SQLiteQueryBuilder();

        // The schema spells the quantity column Quantify, and every query here uses that spelling.
        String[] sqlSelect = {"ProductID", "ProductName","Quantify","Price","desc"};
        String sqlTable = "OrderDetail";

        sqLiteQueryBuilder.setTables(sqlTable);
        Cursor c = sqLiteQueryBuilder.query(sqLiteDatabase, sqlSelect,null,null,
                null,null,null);
        final List<OrderModel> result = new ArrayList<>();
        // An empty table yields an empty list, never null.
        if (c.moveToFirst()){
            do {
                // Columns are looked up by name, so the select order does not matter. OrderModel
                // receives id, name, quantity, price and desc in that order.
                result.add(new OrderModel(c.getString(c.getColumnIndex("ProductID")),
                        c.getString(c.getColumnIndex("ProductName")),
                        c.getString(c.getColumnIndex("Quantify")),
                        c.getString(c.getColumnIndex("Price")),
                        c.getString(c.getColumnIndex("desc"))

                        ));
            }while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public void addToCart(OrderModel orderModel ){

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String query = "INSERT INTO OrderDetail (ProductID,ProductName,Quantify,Price,desc) VALUES(?,?,?,?,?);";
        // String.valueOf turns a null field into the text "null" rather than SQL NULL.
        sqLiteDatabase.execSQL(query, new Object[]{
                String.valueOf(orderModel.getProductID()),
                String.valueOf(orderModel.getProductName()),
                String.valueOf(orderModel.getQuantity()),
                String.valueOf(orderModel.getPrice()),
                String.valueOf(orderModel.getDesc())
        });
    }

    public void cleanCart(){
        SQLiteDatabase sqLiteDatabase= getReadableDatabase();
        String query = String.format("DELETE FROM OrderDetail");

        sqLiteDatabase.execSQL(query);
    }

    /**
     * Returns 1 when at least one row has the given ProductID and 0 otherwise; duplicate rows
     * still give 1.
     */
    public int checkOrder(String id){

        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT * FROM  OrderDetail WHERE (ProductID) = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        if(cursor.moveToFirst()){
            cursor.close();
            return 1;
        }else{
            cursor.close();
            database.close();
            return 0;
        }

    }
    /**
     * Removes every row with this id; an unknown id removes nothing.
     */
    public void deleteItem(String id){

        SQLiteDatabase database = getWritableDatabase();
        String query = "DELETE FROM OrderDetail WHERE (ProductID) =?";
        database.execSQL(query, new Object[]{String.valueOf(id)});
        database.close();
    }
    /**
     * Sets the quantity on every row with this id; an unknown id changes nothing.
     */
    public void editItem(String id , String quantity){

        SQLiteDatabase database = getWritableDatabase();
        String query = "UPDATE OrderDetail SET Quantify =? WHERE (ProductID) =?";
        database.execSQL(query, new Object[]{String.valueOf(quantity), String.valueOf(id)});
        database.close();
    }

}
