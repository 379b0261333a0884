package json;

import com.google.gson.Gson;

/**
 * Maps the models to and from JSON through Gson.
 */
public class JsonMapper {
    public Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
