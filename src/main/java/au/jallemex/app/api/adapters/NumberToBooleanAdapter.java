package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's 0/1 flags (numbers or numeric strings) as booleans; JSON true/false and the
 * strings "true"/"false" are read as they are. null stays null.
 */
public class NumberToBooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value ? 1 : 0);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        String value = in.nextString().trim();
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.isEmpty() || value.equalsIgnoreCase("false")) {
            return false;
        }
        return Double.parseDouble(value) != 0;
    }
}
