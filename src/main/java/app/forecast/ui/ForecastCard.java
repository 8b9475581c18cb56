/*
 * Produces a forecast and its visual forms: it loads the stored forecast or a fixed demo, renders
 * it as a 1080x1350 bitmap, writes that to a PNG in the cache and shares it through a content URI.
 * It also builds the JavaScript that acknowledges the web page's splash notice. A typical flow is
 * loadForecast followed by shareCard, which calls renderCard itself. Score colors come from
 * WidgetViews.scoreColor, so the card and the widget use the same bands.
 */
package app.forecast.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.core.content.FileProvider;

import dev.cloudyday.surfaceforecast.R;

import notice.Notice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class ForecastCard {
    /**
     * Returned whenever no domain is stored; isDemo true makes the card print "illustrative data"
     * instead of a date.
     */
    public static final ForecastData demoForecast = new ForecastData("example.com", 72, "Partly cloudy", 0, true);

    /**
     * Puts the upper-cased notice code into a script that polls up to 20 times, 100 ms apart
     * (about 2 seconds), for the splash and its button; once both exist it clicks the button only
     * if the splash's meta text contains the code, and stops polling either way.
     */
    public static String buildAckScript() {
        // Locale.ROOT keeps the upper-casing independent of the device language, so the code
        // matches the page text on every locale.
        String version = Notice.code().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(version, "toUpperCase(...)");
        String script = "\n(function(){\n  var tries = 0;\n  (function go(){\n    var s = document.getElementById('sf-splash'), b = document.getElementById('sf-ack');\n    if (s && b) {\n      var meta = s.querySelector('.meta');\n      if (meta && meta.textContent.indexOf('"
                + version
                + "') >= 0) { b.disabled = false; b.click(); }\n      return;\n    }\n    if (++tries < 20) setTimeout(go, 100);\n  })();\n})();\n";

        // Trim like Kotlin's trimIndent(): drop blank first/last lines and strip the smallest indent
        String[] lines = script.split("\r\n|\n|\r", -1);
        // Stays -1 until a line with a non-whitespace character is found; blank lines never set
        // the indent.
        int minIndent = -1;
        for (String line : lines) {
            int indent = indentOf(line);
            if (indent < line.length() && (minIndent < 0 || indent < minIndent)) {
                minIndent = indent;
            }
        }
        // An all-blank script has no indent to strip.
        if (minIndent < 0) {
            minIndent = 0;
        }

        StringBuilder builder = new StringBuilder(script.length());
        int lastIndex = lines.length - 1;
        boolean first = true;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Only a blank first or last line is dropped; blank middle lines are kept, trimmed
            // toward empty. E.g. "\nabc\n" splits into "", "abc", "" and yields "abc".
            if ((i == 0 || i == lastIndex) && indentOf(line) == line.length()) {
                continue;
            }
            if (!first) {
                builder.append('\n');
            }
            // Any line shorter than minIndent must be blank, and Math.min keeps substring from
            // going out of range on it.
            builder.append(line.substring(Math.min(minIndent, line.length())));
            first = false;
        }
        return builder.toString();
    }

    // Number of leading whitespace characters; equals the length for a blank line
    private static int indentOf(String line) {
        int indent = 0;
        while (indent < line.length()) {
            char ch = line.charAt(indent);
            // Both tests are needed because no-break spaces fail isWhitespace but pass
            // isSpaceChar, and they still count as indent.
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                break;
            }
            indent++;
        }
        return indent;
    }

    /**
     * The stored domain acts as the marker: without it the other keys are ignored and the shared
     * demo object is returned. A missing score or ts defaults to 0, and the returned label is
     * never null.
     */
    public static ForecastData loadForecast(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        SharedPreferences prefs = ctx.getSharedPreferences("sf_forecast", 0);
        String domain = prefs.getString("domain", null);
        
        if (domain == null) {
            return demoForecast;
        }
        
        int score = prefs.getInt("score", 0);
        
        String label = prefs.getString("label", "");
        if (label == null) {
            label = "";
        }
        
        long ts = prefs.getLong("ts", 0);
        return new ForecastData(domain, score, label, ts, false);
    }

    /**
     * Draws layer by layer with one reused Paint, so each setting (shader, style, alignment,
     * typeface) carries into later draws until it is changed; the order of the setter calls
     * therefore matters.
     */
    public static Bitmap renderCard(Context ctx, ForecastData forecast) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1350, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(bitmap);
        
        // 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        
        // Background Gradient
        paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, 1350.0f, Color.parseColor("#0E1A2E"), Color.parseColor("#03060A"), Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, 1080.0f, 1350.0f, paint);
        
        // Radial Gradient Overlay
        paint.setShader(new RadialGradient(864.0f, 260.0f, 620.0f, Color.argb(70, 90, 255, 180), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, 1080.0f, 1350.0f, paint);
        // Without clearing the shader, later fills would paint the gradient instead of their set
        // color.
        paint.setShader(null);

        // Scanlines Effect
        paint.setColor(Color.argb(18, 0, 0, 0));
        // Dark 2-pixel bands every 6 pixels: y runs 0, 6, ... 1344, giving 225 bands.
        for (float y = 0.0f; y < 1350.0f; y += 6.0f) {
            canvas.drawRect(0.0f, y, 1080.0f, y + 2.0f, paint);
        }

        // Draw Logo Icon
        int logoResId = R.drawable.fi_badge;
        Bitmap logoBitmap = BitmapFactory.decodeResource(ctx.getResources(), logoResId);
        // decodeResource yields null when the drawable can't be decoded as a bitmap, and the logo
        // is then skipped.
        if (logoBitmap != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(logoBitmap, 150, 150, true), 70.0f, 70.0f, null);
        }

        // Fonts
        Typeface monoBold = Typeface.create(Typeface.MONOSPACE, 1);
        Typeface sansSerifBlack = Typeface.create("sans-serif-black", 0);

        // Draw Header Titles
        paint.setTypeface(sansSerifBlack);
        paint.setColor(Color.parseColor("#E8EEF8"));
        paint.setTextSize(58.0f);
        canvas.drawText("SurfaceForecast", 240.0f, 140.0f, paint);

        paint.setTypeface(monoBold);
        paint.setColor(Color.parseColor("#93A4BF"));
        paint.setTextSize(26.0f);
        canvas.drawText("by North_Pine // independent research", 242.0f, 186.0f, paint);

        // Demo Label
        String demoLabel = forecast.isDemo ? "DEMO FORECAST" : "OWNER FORECAST";
        paint.setColor(Color.parseColor("#7CFFC4"));
        paint.setTextSize(30.0f);
        canvas.drawText("> " + demoLabel, 70.0f, 330.0f, paint);

        // Domain Text with Auto-Size
        paint.setTypeface(sansSerifBlack);
        paint.setColor(Color.parseColor("#E8EEF8"));
        float textSize = 84.0f;
        paint.setTextSize(84.0f);
        String domain = forecast.domain;
        // Shrinks the text 2 px at a time until the domain fits in 940 px, which leaves a 70 px
        // margin on each side, or the size reaches 30; a very long domain can still overflow at
        // 30.
        while (paint.measureText(domain) > 940.0f && textSize > 30.0f) {
            textSize -= 2.0f;
            paint.setTextSize(textSize);
        }
        paint.setTextSize(textSize);
        canvas.drawText(domain, 70.0f, 440.0f, paint);

        // Score Gauge
        float cx = 540.0f;
        int scoreColor = WidgetViews.scoreColor(forecast.score);
        
        // Draw background ring
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(34.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#1C2A42"));
        float cy = 790.0f;
        canvas.drawCircle(cx, cy, 250.0f, paint);
        
        // Draw score arc
        paint.setColor(scoreColor);
        // The bounding box matches the 250-radius ring at (540, 790): 790 minus and plus 250 gives
        // 540 and 1040.
        RectF arcRect = new RectF(cx - 250.0f, 540.0f, cx + 250.0f, 1040.0f);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; scores above 100 are capped at
        // a full circle, e.g. 72 gives 72 * 360 / 100 = 259.2 degrees.
        float sweepAngle = (Math.min(forecast.score, 100) * 360.0f) / 100;
        canvas.drawArc(arcRect, -90.0f, sweepAngle, false, paint);

        // Score Number
        paint.setStyle(Paint.Style.FILL);
        // From here on all text is centered, so x = 540 marks the center of each line, not its
        // left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(sansSerifBlack);
        paint.setColor(Color.parseColor("#E8EEF8"));
        paint.setTextSize(200.0f);
        canvas.drawText(String.valueOf(forecast.score), cx, 860.0f, paint);

        paint.setTypeface(monoBold);
        paint.setTextSize(30.0f);
        paint.setColor(Color.parseColor("#93A4BF"));
        canvas.drawText("/ 100", cx, 920.0f, paint);

        float labelCy = 1135.0f;
        paint.setTypeface(sansSerifBlack);
        paint.setTextSize(60.0f);
        paint.setColor(scoreColor);
        canvas.drawText(forecast.label, cx, labelCy, paint);

        // Footnotes
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(26.0f);
        paint.setColor(Color.parseColor("#93A4BF"));
        canvas.drawText("Public footprint forecast from passive data. Not a vulnerability rating.", cx, 1205.0f, paint);

        // The date is formatted in the device's default time zone.
        String dateStr = forecast.isDemo ? "illustrative data" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(forecast.timestamp));
        paint.setTypeface(monoBold);
        paint.setTextSize(24.0f);
        paint.setColor(Color.parseColor("#5E7290"));
        canvas.drawText("#North_Pine  ·  " + dateStr, cx, 1280.0f, paint);

        return bitmap;
    }

    /**
     * Writes to the same cache file every time, so only the latest card exists on disk; rendering
     * and compression run on the calling thread.
     */
    public static final void shareCard(Context ctx, ForecastData forecast) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        File cacheDir = new File(ctx.getCacheDir(), "cards");
        // The result of mkdirs is ignored; if the directory is missing, the FileOutputStream below
        // fails with an IOException.
        cacheDir.mkdirs();
        File file = new File(cacheDir, "surfaceforecast-card.png");
        
        // try-with-resources closes the stream before the file is exposed through a URI.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            renderCard(ctx, forecast).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Rethrown without declaring the checked exception
            throw sneakyThrow(e);
        }

        // FileProvider maps the file to a content URI under its configured roots.
        // The canonical form resolves symlinks and ".." segments before the path is compared
        // with the root paths.
        // Among the roots that pass the check, the one with the longest path wins, so the most
        // specific root names the URI.
        // A root path ending in "/" already covers the separator. Otherwise one extra
        // character is skipped so the relative path has no leading slash.
        // The root name is fully encoded, while the relative path keeps its "/" separators
        // unencoded.
        // Thrown when no configured root accepts the file, before any share intent is started.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".files", file);
        {
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
            // content URI.
            Intent shareIntent = new Intent("android.intent.action.SEND")
                    .setType("image/png")
                    .putExtra("android.intent.extra.STREAM", uri)
                    .putExtra("android.intent.extra.TEXT", forecast.domain + ": " + forecast.label + " (" + forecast.score + "/100) · SurfaceForecast by #North_Pine")
                    .addFlags(1);
            Intrinsics.checkNotNullExpressionValue(shareIntent, "addFlags(...)");
            
            Intent chooser = Intent.createChooser(shareIntent, "Share forecast card");
            ctx.startActivity(chooser);
        }
    }

    /**
     * Works through generics erasure: the unchecked cast lets the checked exception propagate
     * unwrapped, and the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
