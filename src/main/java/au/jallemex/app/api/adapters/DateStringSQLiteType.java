package au.jallemex.app.api.adapters;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ORMLite persister that keeps a Date column as a "yyyy-MM-dd HH:mm:ss" string, the server's own
 * format, so that raw SQL can compare and sort the column as text.
 */
public class DateStringSQLiteType extends StringType {
    private static final DateStringSQLiteType singleton = new DateStringSQLiteType();

    public static DateStringSQLiteType getSingleton() {
        return singleton;
    }

    private DateStringSQLiteType() {
        super(SqlType.STRING, new Class<?>[]{Date.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return javaObject == null ? null
                : new SimpleDateFormat(StringToDateAdapter.FORMAT, Locale.ENGLISH).format((Date) javaObject);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return StringToDateAdapter.parse((String) sqlArg);
    }
}
