/*
 * One ordered dish line. toJsonObject turns it into a JSON object fragment, which
 * OrderDetails.getMenusString joins into an array.
 */
package com.zensalio.client.http.entities;

public class Menus {
    public String menu_id;
    public String name;
    public String cover;
    public double price_total;
    public boolean is_compose;
    public String amount;
    public String side_dish;
    public String side_dish_name;
    public String drink;
    public String drink_name;
    public int evaluate;

    /**
     * Builds the fragment by joining strings. Values are inserted as given, without added quotes,
     * and the fragment always ends with a comma that the caller strips. A composed item gives only
     * menu_id and amount: id 12 with amount 2 gives {"menu_id":12,"amount":2},. Any other item
     * also adds side_dish and drink, writing "" for whichever is null.
     */
    public String toJsonObject() {
        if (is_compose) {
            return "{\"menu_id\":" + menu_id + ",\"amount\":" + amount + "},";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"menu_id\":").append(menu_id).append(",");
            stringBuilder.append("\"amount\":").append(amount).append(",");
            stringBuilder.append("\"side_dish\":").append(side_dish == null ?"\"\"":side_dish).append(",");
            stringBuilder.append("\"drink\":").append(drink == null ?"\"\"":drink);
            stringBuilder.append("},");
            return stringBuilder.toString();
        }
    }
}
