package util;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PairListParser {

    /**
     * Reads a JSON array of two-string arrays, such as [["2","-30"],["7","-20"]], into pairs in
     * order. Malformed JSON gives the pairs read before it.
     */
    public static List<Pair<String, String>> parse(String json) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                pairs.add(new Pair<>(pair.getString(0), pair.getString(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pairs;
    }
}
