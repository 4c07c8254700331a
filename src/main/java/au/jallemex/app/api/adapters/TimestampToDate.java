package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a Unix timestamp in seconds (a number or a numeric string) into a Date; 0, an empty string or
 * null gives null.
 */
public class TimestampToDate extends TypeAdapter<Date> {
    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime() / 1000);
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String value = in.nextString();
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        long seconds = (long) Double.parseDouble(value.trim());
        return seconds == 0 ? null : new Date(seconds * 1000);
    }
}
