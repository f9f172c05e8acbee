/*
 * Builds the single Gson instance the app shares, with a type adapter that writes and reads
 * java.util.Date as ISO 8601 strings through DateTimeUtils. The adapter is wrapped with nullSafe,
 * so null dates and JSON nulls never reach it. Strings that fail to parse as dates surface as
 * JsonSyntaxException from Gson.
 */
package builders.are.we.waf;

import builders.are.we.waf.libraries.utils.DateTimeUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * One shared Gson. Dates travel as ISO 8601 with a colon in the offset, e.g.
 * "2024-05-01T12:15:30+02:00"; JSON null stays null.
 */
public class GsonBuilder {
    private static final Gson GSON = new com.google.gson.GsonBuilder()
            .registerTypeAdapter(Date.class, new IsoDateTypeAdapter().nullSafe())
            .create();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Synchronized because DateTimeUtils shares one ISO formatter.
     */
    private static class IsoDateTypeAdapter extends TypeAdapter<Date> {
        @Override
        public synchronized void write(JsonWriter out, Date date) throws IOException {
            String isoDate = DateTimeUtils.getIsoDateFromDate(date);
            // Inserts a colon after the 22nd character of the formatted string, so
            // "2024-05-01T12:15:30+0200" becomes "...+02:00".
            out.value(isoDate.substring(0, 22) + ":" + isoDate.substring(22));
        }

        @Override
        public synchronized Date read(JsonReader in) throws IOException {
            try {
                return DateTimeUtils.getDateTimeFromISODate(in.nextString());
            } catch (ParseException e) {
                // Wrapping keeps a bad date in the same exception type Gson uses for malformed
                // JSON.
                throw new JsonSyntaxException(e);
            }
        }
    }
}
