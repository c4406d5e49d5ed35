/*
 * Static helpers used across the app: recursive directory sizing and modification-time sorting for
 * the cache sweep, dip to pixel conversion, Base64 file encoding, accent stripping, MD5 hex
 * digests and plain-text HTTP fetching. It also formats relative time spans in Slovak with the
 * correct plural form, formats dates, and parses HTML in a way that suits the device's API level.
 */
package sk.lorviria.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class Util {

    /**
     * Sums file lengths in bytes, descending into subdirectories; directory entries themselves add
     * nothing beyond their contents.
     */
    public static long directorySize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isDirectory())
                length += directorySize(file);
            else
                length += file.length();
        }
        return length;
    }

    public static void sortFilesByTimeUpdated(File[] files) {
        sortFilesByTimeUpdated(files, true);
    }

    /**
     * With asc true the oldest lastModified comes first; values are compared as longs, so
     * timestamp gaps wider than the int range still order correctly.
     */
    public static void sortFilesByTimeUpdated(File[] files, boolean asc) {
        if (asc) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });
        } else {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
        }
    }

    /**
     * Scales by the screen density, so 16 dip at density 2.0 gives 32 px; any fraction is dropped
     * by the cast.
     */
    public static int convertDip2Pixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Fills a buffer sized to the file length, looping because read may return fewer bytes than
     * requested; a null file gives null rather than an exception.
     */
    public static String base64encodeFile(File file) throws IOException {
        if (file != null) {
            FileInputStream fin = new FileInputStream(file);
            byte fileContent[] = new byte[(int) file.length()];

            try {
                for (int i = 0, j = 0; i < fileContent.length; i += j) {
                    j = fin.read(fileContent, i, fileContent.length - i);
                }
            } finally {
                fin.close();
            }

            byte[] encoded = Base64.encodeBase64(fileContent);

            return new String(encoded);
        } else {
            return null;
        }
    }

    /**
     * NFD splits a letter like "č" into "c" plus a combining caron, and the regex removes the
     * combining marks, so "čaj" becomes "caj"; null passes through.
     */
    public static String stripAccents(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Encodes the string with the platform default charset; after logging any failure, null is
     * returned.
     */
    public static String md5(String toHash) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toHash.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 and dropping the first character pads each byte to two hex digits:
                // 0x0a becomes 0x10a, printed "10a", kept as "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (Exception e) {
            Log.logException(e);
        }
        return null;
    }

    /**
     * Returns the whole response body with every line, including the last, ending in "\n"; the
     * reader and connection are closed even if reading fails.
     */
    public static String urlGetContent(String u) throws IOException {

        Log.d("urlGetContent", u);

        URL url = new URL(u);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) http.getContent()));
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = reader.readLine()) != null) {
                text.append(line + "\n");
            }
        } finally {
            reader.close();
            http.disconnect();
        }

        return text.toString();
    }

    public static String getTimePassedSince(DateTime since) {
        return getTimeBetween(since, DateTime.now());
    }

    public static String getTimeTo(DateTime to) {
        return getTimeBetween(DateTime.now(), to);
    }

    /**
     * Reduces the span to its single largest non-zero unit: 1 year 3 months is recomputed in years
     * only and prints "1 rok". Days are counted from the start of from's day, so they follow
     * calendar days rather than 24-hour blocks.
     */
    public static String getTimeBetween(DateTime from, DateTime to) {
        Period p = new Period(from, to);

        if (p.getYears() > 0)
            p = new Period(from, to, PeriodType.years());
        else if (p.getMonths() > 0)
            p = new Period(from, to, PeriodType.months());
        else if (p.getDays() > 0)
            p = new Period(from.withTimeAtStartOfDay(), to, PeriodType.days());
        else if (p.getHours() > 0)
            p = new Period(from, to, PeriodType.hours());
        else
            p = new Period(from, to, PeriodType.minutes());

        // Matched in order against the printed number, giving Slovak plural forms: 1 takes the
        // first suffix, 2 to 4 the second and anything else the third, so 3 hours prints "3
        // hodiny" and 5 prints "5 hodín".
        String[] regularExpressions = new String[]{"^1$", "^[2-4]$", ".*"};

        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .appendYears().appendSuffix(regularExpressions, new String[]{" rok ", " roky ", " rokov "})
                .appendMonths().appendSuffix(regularExpressions, new String[]{" mesiac ", " mesiace ", " mesiacov "})
                .appendDays().appendSuffix(regularExpressions, new String[]{" deň ", " dni ", " dní "})
                .appendHours().appendSuffix(regularExpressions, new String[]{" hodina ", " hodiny ", " hodín "})
                .appendMinutes().appendSuffix(regularExpressions, new String[]{" minúta ", " minúty ", " minút "})
                .printZeroNever().toFormatter();

        // printZeroNever drops zero fields, and trim removes the spaces padding each suffix.
        return formatter.print(p).trim();
    }

    public static String getTimeBetween(long from, long to) {
        return getTimeBetween(new DateTime(from), new DateTime(to));
    }

    /**
     * Prints a two-digit day and month and a four-digit year separated by dots, with 24-hour
     * "HH:mm" appended when withHours is true.
     */
    public static String getFormattedDate(DateTime dt, boolean withHours) {
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

        if (withHours) dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

        return dateFormatter.print(dt);
    }

    /**
     * The long is read as epoch milliseconds in the default time zone.
     */
    public static String getFormattedDate(long dt, boolean withHours) {
        return getFormattedDate(new DateTime(dt), withHours);
    }

    public static String getFormattedDate(DateTime dt) {
        return getFormattedDate(dt, true);
    }

    public static String getFormattedDate(long dt) {
        return getFormattedDate(dt, true);
    }

    /**
     * From API 24 on, the legacy mode flag is passed explicitly; older devices use the
     * single-argument form, which is all they have.
     */
    public static Spanned fromHtml(String text)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(text);
    }


}
