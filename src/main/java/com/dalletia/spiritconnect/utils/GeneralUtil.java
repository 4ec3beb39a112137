package com.dalletia.spiritconnect.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: sizes and the 12-column tablet grid, text spans, files for camera and gallery
 * pictures, dates, and the byte conversions of the Bluetooth machine protocol.
 * Multi-byte values of the machine protocol are little-endian (least significant byte first), as
 * in the Bluetooth fitness machine profile the machines speak.
 */
public class GeneralUtil {
    private static final String TAG = "util_general";

    private static final int Grid_Column = 12;
    private static final int Grid_Gutter_Dp = 16;

    private Context mContext;

    public GeneralUtil(Context context) {
        mContext = context;
    }

    //region [ size / layout ]

    public int convertDpToPixel(int dp) {
        // For example, 16dp at density 2.75 gives round(44.0) = 44 px.
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * A device counts as a tablet when its smallest screen width is at least 600dp.
     */
    public boolean isTablet() {
        // The smallest width does not change with rotation, so a device is a tablet in both
        // orientations.
        return mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Endless clockwise turn around the view's centre, one turn a second, for loading icons.
     */
    public Animation getLoadingAnim() {
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even, so the repeated turns join without a pause.
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    /**
     * Same grid as BaseActivity/BaseFragment.setLayoutMargin: left and right margins of 16dp on
     * phones; on tablets the width of colSpan columns plus the gutters between them on a
     * 12-column grid with 16dp gutters.
     */
    public void setLayoutMargin(ViewGroup layout, int colSpan) {
        int margin = convertDpToPixel(Grid_Gutter_Dp);
        if (isTablet())
            margin = getTabletMargin(colSpan);
        setSideMargin(layout, margin);
    }

    /**
     * Sets the grid margins of colSpan columns on tablets only; on phones the layout is left as it
     * is.
     */
    public void setTabletLayoutMargin(LinearLayout layout, int colSpan) {
        if (isTablet())
            setSideMargin(layout, getTabletMargin(colSpan));
    }

    private int getTabletMargin(int colSpan) {
        int gutter = convertDpToPixel(Grid_Gutter_Dp);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // For example, 1600 px width with a 32 px gutter: column = (1600 − 32 × 13) / 12 = 1184 /
        // 12 = 98 (integer division). colSpan 2 then gives 98 × 2 + 32 × 1 = 228 px. The width is
        // read at call time, so a rotation needs a new call. colSpan 0 gives minus one gutter.
        int column = (width - gutter * (Grid_Column + 1)) / Grid_Column;
        return column * colSpan + gutter * (colSpan - 1);
    }

    private void setSideMargin(ViewGroup layout, int margin) {
        Log.d(TAG, "setSideMargin:" + margin);
        // A layout whose params are not MarginLayoutParams, or that has no params yet, is left
        // unchanged.
        if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            // setLayoutParams makes the changed margins take effect in a new layout pass.
            layout.setLayoutParams(lp);
        }
    }

    //endregion

    //region [ text ]

    /**
     * Shows strRes followed by clickableStrRes (or strRes alone when it already holds that text),
     * with the clickable text tied to clickableSpan.
     */
    public void addTextViewClickEvent(TextView textView, int strRes, int clickableStrRes, ClickableSpan clickableSpan) {
        String text = mContext.getString(strRes);
        String clickable = mContext.getString(clickableStrRes);
        if (!text.contains(clickable))
            text = text + " " + clickable;

        // This is never −1, since the clickable text was appended above when missing. Only its
        // first occurrence gets the span.
        int start = text.indexOf(clickable);
        SpannableString span = new SpannableString(text);
        span.setSpan(clickableSpan, start, start + clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colour flash on tap.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void changeTextViewColorOfSpecificPart(TextView textView, int strRes, int partStrRes, int colorRes) {
        changeTextViewColorOfSpecificPart(textView, mContext.getString(strRes), mContext.getString(partStrRes), colorRes);
    }

    /**
     * Shows text with the first occurrence of part drawn in colorRes.
     */
    public void changeTextViewColorOfSpecificPart(TextView textView, String text, String part, int colorRes) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(part);
        // When part is not found, the text is shown without colour.
        if (start >= 0)
            span.setSpan(new ForegroundColorSpan(mContext.getColor(colorRes)), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * True for a non-empty string of digits only.
     */
    public boolean isNumeric(String str) {
        // Only ASCII digits count. Signs, spaces and decimal points fail, and there is no length
        // limit, so a true result may still overflow an int.
        return str != null && str.matches("[0-9]+");
    }

    //endregion

    //region [ files ]

    /**
     * Reads the whole content behind a content or file uri; null when it cannot be read.
     */
    public byte[] getFileBytes(Uri uri) {
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            return readAll(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getFileBytes:" + e);
            return null;
        }
    }

    /**
     * Reads the whole file at path; null when it cannot be read.
     */
    public byte[] getFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "getFileBytes:" + e);
            return null;
        }
    }

    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The content is read in 8 KB chunks and held whole in memory.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * The display name the provider gives for the uri, else the uri's last path segment.
     */
    public String getFileNameFromUri(Uri uri) {
        String name = null;
        // Only DISPLAY_NAME is asked for, so it is column 0. A null or empty cursor, or a provider
        // error, falls back to the path segment.
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (RuntimeException e) {
            Log.e(TAG, "getFileNameFromUri:" + e);
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * A picture file name from the current time, e.g. IMG_20240131_235959.jpg.
     */
    public String generateImgName() {
        // The name has one-second resolution, so two calls in the same second give the same name.
        return "IMG_" + GetDateNowStr("yyyyMMdd_HHmmss") + ".jpg";
    }

    /**
     * Creates an empty file with that name in the app's files/images folder (shared through the
     * FileProvider paths in res/xml/file_paths.xml).
     */
    public File createImageFile(String fileName) throws IOException {
        File dir = new File(mContext.getFilesDir(), "images");
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File file = new File(dir, fileName);
        // createNewFile returns false when the file exists. The existing file is then returned as
        // it is.
        file.createNewFile();
        return file;
    }

    /**
     * content:// uri of the file through the app's FileProvider, for MediaStore.EXTRA_OUTPUT.
     */
    public Uri createImageUri(File file) {
        // The authority must match the FileProvider declared for this package. A file outside the
        // provider's configured paths makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
    }

    //endregion

    //region [ date ]

    public static String GetDateStr(Date date, String format) {
        // Locale.US keeps digits and month names independent of the device language. A new
        // SimpleDateFormat is made on each call because the class is not thread-safe.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static Date getDateNow() {
        return new Date();
    }

    /**
     * Null when str does not match format.
     */
    public static Date parseStrToDate(String str, String format) {
        try {
            // Parsing uses the default time zone and is lenient, so out-of-range fields roll over.
            // Text after the matched pattern is ignored, so "2024-01-31T10:00" parses with
            // yyyy-MM-dd.
            return new SimpleDateFormat(format, Locale.US).parse(str);
        } catch (ParseException e) {
            Log.e(TAG, "parseStrToDate:" + e);
            return null;
        }
    }

    public static String GetDateNowStr(String format) {
        return GetDateStr(getDateNow(), format);
    }

    //endregion

    //region [ bytes ]

    /**
     * "0xF3 0x01 ..." for logs.
     */
    public static String byteToHexStr(byte[] bytes) {
        // An empty array gives an empty string.
        return String.join(" ", byteToHexArray(bytes));
    }

    /**
     * "0x" and two upper-case hex digits, e.g. (byte) 0xF3 gives "0xF3".
     */
    public static String byteToHexStr(byte b) {
        return String.format("0x%02X", b & 0xFF);
    }

    public static ArrayList<String> byteToHexArray(byte[] bytes) {
        ArrayList<String> list = new ArrayList<>();
        for (byte b : bytes)
            list.add(byteToHexStr(b));
        return list;
    }

    /**
     * Each value as bits/8 bytes, little-endian, one value after the other: {51, 80} with 16 bits
     * gives 33 00 50 00.
     */
    public static byte[] intToBytes(int[] values, int bits) {
        // Bytes above size are dropped: 300 with 8 bits gives 2C. Negative values come out in
        // two's complement, so −1 with 16 bits gives FF FF. Fewer than 8 bits gives an empty
        // array.
        int size = bits / 8;
        byte[] bytes = new byte[values.length * size];
        for (int i = 0; i < values.length; i++)
            for (int j = 0; j < size; j++)
                bytes[i * size + j] = (byte) (values[i] >> (8 * j));
        return bytes;
    }

    public static int byteTo8bit(byte b) {
        return b & 0xFF;
    }

    /**
     * Unsigned value of 2 little-endian bytes.
     */
    public static int byteTo16bit(byte[] bytes) {
        // For example, {0x34, 0x12} gives 0x1234 = 4660.
        return littleEndian(bytes);
    }

    /**
     * Value of 4 little-endian bytes.
     */
    public static int byteTo32bit(byte[] bytes) {
        // All four bytes FF give −1, because the top bit becomes the int's sign.
        return littleEndian(bytes);
    }

    /**
     * An empty array gives 0. At most 4 bytes fit: Java masks shift counts to 5 bits, so a fifth
     * byte would be ORed into the lowest byte.
     */
    private static int littleEndian(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++)
            value |= (bytes[i] & 0xFF) << (8 * i);
        return value;
    }

    //endregion
}
