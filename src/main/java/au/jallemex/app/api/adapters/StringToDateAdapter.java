/*
 * Converts between the server's date strings and Date, both in Gson reads and writes and, through
 * parse, in DateStringSQLiteType's column reads. Writing always uses the full FORMAT, so a bare
 * date that was read in is written back with a midnight time part.
 */
package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's "yyyy-MM-dd HH:mm:ss" date strings (or a bare "yyyy-MM-dd") into a Date; an
 * empty string, a zero date or null gives null.
 */
public class StringToDateAdapter extends TypeAdapter<Date> {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(new SimpleDateFormat(FORMAT, Locale.ENGLISH).format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return parse(in.nextString());
    }

    public static Date parse(String value) {
        // A zero date is rejected before parsing, because the lenient formatter would otherwise
        // turn it into a real Date.
        if (value == null || value.trim().isEmpty() || value.startsWith("0000")) {
            return null;
        }
        try {
            // A string without a time part fails this pattern and falls back to the date-only
            // pattern, which gives local midnight.
            return new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(value.trim());
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(value.trim());
            } catch (ParseException ignored) {
                return null;
            }
        }
    }
}
