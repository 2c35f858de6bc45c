/*
 * Builds CityPoints movement records from the "data" array. getListFromJsonArray requires the five
 * core keys, tolerates missing from and to, and derives positive from the sign of value. Like
 * Booking, the parser is an instance method that reads no instance state, and an empty array
 * yields an empty list.
 */
package Objetos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Movimiento de CityPoints (GET /miles/history, "data"). Cada elemento:
 * {id, value, balance, description, created_at, from?, to?}; value negativo = puntos descontados,
 * from/to (correos) sólo en transferencias.
 */
public class Points {
    private String id;
    private String value;
    private String balance;
    private String description;
    private String date;
    private String from;
    private String to;
    private boolean positive;

    public List<Points> getListFromJsonArray(JSONArray data) throws JSONException {
        List<Points> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Points point = new Points();
            point.id = item.getString("id");
            point.value = item.getString("value");
            point.balance = item.getString("balance");
            point.description = item.getString("description");
            point.date = item.getString("created_at");
            // isNull covers both an absent key and JSON null and turns either into "". As a
            // result, getFrom and getTo never return null for parsed items.
            point.from = item.isNull("from") ? "" : item.getString("from");
            point.to = item.isNull("to") ? "" : item.getString("to");
            // Decided from the text, not from a number: "-150" is negative, while "150" and " 0"
            // are positive. A value that is empty after trim also counts as positive.
            point.positive = !point.value.trim().startsWith("-");
            list.add(point);
        }
        return list;
    }

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public String getBalance() {
        return this.balance;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDate() {
        return this.date;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    public boolean isPositive() {
        return this.positive;
    }
}
