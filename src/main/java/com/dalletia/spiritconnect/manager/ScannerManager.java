/*
 * Renders text as a QR code into an ImageView and tests whether scanned QR text is a JSON object
 * carrying a staff or member identity. generate encodes at the view's current pixel size with
 * ZXing, using UTF-8 and the highest error-correction level, and paints each module black or white
 * into a new bitmap. The two checks parse the text, walk its keys, set a flag for each expected
 * key and return true only if every flag is set; malformed JSON gives false. The string and int
 * constants name QR content kinds and scan modes and take no part in these methods.
 */
package com.dalletia.spiritconnect.manager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerManager {

    private static String TAG = "util_qrcode";

    public static final String QRCode_Type_None = "none";
    public static final String QRCode_Type_Member = "member";
    public static final String QRCode_Type_Staff = "staff";
    public static final String QRCode_Type_Equipment = "equipment";
    public static final String QRCode_Type_Club = "club";

    public static final int Scan_Type_None = 0;
    public static final int Scan_Type_Add_Job = 1;
    public static final int Scan_Type_Add_Staff = 2;
    public static final int Scan_Type_Add_Member = 3;
    public static final int Scan_Type_Add_Machine = 4;
    public static final int Scan_Type_Update_Machine = 5;

    public static void generate(String qrCodeContent, ImageView qrImg) {
        Log.d(TAG, "qrCodeContent:" + qrCodeContent);

        // The view must already be laid out: width and height are read at call time, and
        // Bitmap.createBitmap throws on a zero size.
        int qrCodeDimention = qrImg.getWidth();
        int qrCodeDimention2 = qrImg.getHeight();

        EnumMap<EncodeHintType, Object> enumMap;
        enumMap = new EnumMap<>(EncodeHintType.class);
        enumMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Level H lets a reader recover the largest damaged or covered area of any QR level,
            // at the cost of a denser code.
            enumMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = multiFormatWriter.encode(qrCodeContent, BarcodeFormat.QR_CODE, qrCodeDimention, qrCodeDimention2, enumMap);

            Bitmap bitmap1 = Bitmap.createBitmap(qrCodeDimention, qrCodeDimention2, Bitmap.Config.ARGB_8888);
            // The outer loop walks rows over the height and the inner loop walks columns over the
            // width; get takes (x, y), so j is the column. Filling pixel by pixel costs width ×
            // height calls, e.g. 250,000 for a 500×500 view.
            for (int i = 0; i < qrCodeDimention2; i++) {
                for (int j = 0; j < qrCodeDimention; j++) {
                    bitmap1.setPixel(j, i, bitMatrix.get(j, i) ? Color.BLACK : Color.WHITE);
                }
            }
            qrImg.setImageBitmap(bitmap1);


        } catch (WriterException e) {
            // Only a WriterException is caught here; the view then keeps whatever image it had.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the text is a JSON object with a category key equal to "gym" plus
     * userId, email, firstName and lastName keys. For the last four only presence is checked, not
     * their values, and extra keys are ignored. Example:
     * {"category":"gym","userId":"1","email":"e","firstName":"A","lastName":"B"} passes, while the
     * same object without category fails here but passes isStaffOrMemberQRCode.
     */
    public static boolean isStaffQRCode(String QRCodeString) {
        Log.d(TAG, "isStaffQRCode content:" + QRCodeString);
        boolean iscorrect = false;
        try {
            JSONObject jo = new JSONObject(QRCodeString);

            Iterator <String> keys = jo.keys();
            boolean
                    haveCategory = false,
                    haveUUID = false,
                    haveEmial = false,
                    haveLastName = false,
                    haveFirstName = false;

            while(keys.hasNext()){
                String key = keys.next();

                // The category value must be exactly "gym", case-sensitive; any other value leaves
                // the flag false.
                if ("category".equals(key) && "gym".equals(jo.getString("category")))
                    haveCategory = true;

                if ("userId".equals(key))
                    haveUUID = true;

                if ("email".equals(key))
                    haveEmial = true;

                if ("firstName".equals(key))
                    haveLastName = true;

                if ("lastName".equals(key))
                    haveFirstName = true;

                // userId' email lastName firstName

            }
            Log.d(TAG, "haveCategory:" + haveCategory);
            Log.d(TAG, "haveUUID:" + haveUUID);
            Log.d(TAG, "haveEmial:" + haveEmial);
            Log.d(TAG, "haveLastName:" + haveLastName);
            Log.d(TAG, "haveFirstName:" + haveFirstName);
            iscorrect = haveCategory && haveUUID && haveEmial && haveLastName && haveFirstName ;


        } catch (JSONException e) {
            // Malformed text, or a JSON value that is not an object such as an array, lands here
            // and yields false.
            Log.d(TAG, "isStaffQRCode ex:"+ e.toString());
            iscorrect = false;
        }

        return  iscorrect;

    }

    /**
     * Applies the same key test as isStaffQRCode without the category rule, so any object with
     * userId, email, firstName and lastName keys passes, whatever their values.
     */
    public static boolean isStaffOrMemberQRCode(String QRCodeString) {
        Log.d(TAG, "isStaffOrMemberQRCode content:" + QRCodeString);
        boolean iscorrect = false;
        try {
            JSONObject jo = new JSONObject(QRCodeString);

            Iterator <String> keys = jo.keys();
            boolean
                    haveUUID = false,
                    haveEmial = false,
                    haveLastName = false,
                    haveFirstName = false;

            while(keys.hasNext()){
                String key = keys.next();

                if ("userId".equals(key))
                    haveUUID = true;

                if ("email".equals(key))
                    haveEmial = true;

                if ("firstName".equals(key))
                    haveLastName = true;

                if ("lastName".equals(key))
                    haveFirstName = true;


            }
            iscorrect =  haveUUID && haveEmial && haveLastName && haveFirstName ;

        } catch (JSONException e) {
            Log.d(TAG, "isStaffOrMemberQRCode ex:"+ e.toString());
            iscorrect = false;
        }

        return  iscorrect;

    }
}
