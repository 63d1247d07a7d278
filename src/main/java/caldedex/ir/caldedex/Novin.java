/*
 * Static helpers shared across the app: error reporting to the API, dialogs and message lookup,
 * XML category parsing, hashing and random strings, request throttling, account-list storage and
 * small view utilities. Several helpers share the "Prefs" SharedPreferences file. The account list
 * is stored there as JSON under "AccountList" by setDataFromSharedPreferences and read back by
 * getDataFromSharedPreferences, and GetRequestTime keeps its last-request timestamp there.
 * GetDomain reads through NovinApp's static context, so it works only after NovinApp.onCreate has
 * run. Failures such as a missing package in getVersionCode, and uncaught exceptions caught in
 * NovinApp, are reported through SendError.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ir.caldedex.appbuilder.R;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Novin {

    //***********************************get Api Domain*****************************************
    public static String GetDomain() {
        // Reads through NovinApp's static application context rather than a passed Context, so
        // calling this before NovinApp.onCreate has set that context dereferences null.
        return NovinApp.getAppContext().getResources().getString(R.string.domain).toString();
    }

    //***********************************Store error in Api*****************************************
    public static void SendError(final Context mContext, String ErrorMessage) {
        // The report joins the message and device details with <br/> separators, giving HTML-style
        // line breaks. The Android release and manufacturer are read from android.os.Build at call
        // time.
        String ErrorBody =
                ErrorMessage + "<br/>" +
                        "android_version : " + android.os.Build.VERSION.RELEASE + "<br/>" +
                        "appType : " + "online" + "<br/>" +
                        "Domain : " + "<br/>" +
                        " brand :" + Build.MANUFACTURER;
        Error_m error = new Error_m();
        error.ErrorBody = ErrorBody;
        error.ErrorType = "android";

        // Sends asynchronously through Retrofit's enqueue and returns at once. Both callbacks
        // ignore the outcome, so a failed upload is dropped without a retry and without telling
        // the caller.
        ServiceGenerator.createService(APIService.class).SaveError(error).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    //***********************************Display Message Dialog*******************************
    public static void DisplyMessage(Context mContext, String Title, String body, boolean Cancelable) {
        // Nothing is shown unless the context is an Activity that is not finishing, because a
        // dialog needs a live activity window; any other context returns silently.
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(Title);
                alertDialog.setMessage(body);
                // Setting Icon to Dialog
                alertDialog.setIcon(R.mipmap.applogo);
                alertDialog.setCancelable(Cancelable);
                // The single button only dismisses the dialog; no result is passed back to the
                // caller.
                alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Showing Alert Message
                alertDialog.show();
            }
        }
    }

    //**************************Read Message From Resource by Http Code **************************************
    public static String GetResponseMessage(int retcode, Context context) {
        Resources res = context.getResources();
        String message = "";
        // Maps HTTP status codes onto the same message resources as the String overload below. For
        // example, 401 and "0" both give message_0, and 200 and "3" both give message_3. Any code
        // not listed returns the empty string.
        switch (retcode) {
            case 200:
                message = res.getString(R.string.message_3);
                break;
            case 401:
                message = res.getString(R.string.message_0);
                break;
            case 403:
                message = res.getString(R.string.message_1);
                break;
            case 404:
                message = res.getString(R.string.message_6);
                break;
            case 420:
                message = res.getString(R.string.message_5);
                break;
            case 421:
                message = res.getString(R.string.message_4);
                break;
            case 500:
                message = res.getString(R.string.message_2);
                break;
        }
        return message;
    }

    //**************************Parse Website Categories From Xml **************************************
    public static ArrayList<CategoryList> GetWebsiteCategory(XmlResourceParser datas) {
        // One WebsiteCategory is built per item element. Its start tag creates it, the mi, wn, ci
        // and si child tags fill it through nextText, and its end tag turns it into a CategoryList
        // and clears it for the next item.
        WebsiteCategory ctry = null;
        ArrayList<CategoryList> listadapter = null;
        int eventType;
        try {
            eventType = (datas.getEventType());
            listadapter = new ArrayList<CategoryList>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = datas.getName();
                        if (name.equalsIgnoreCase("item")) {
                            if (ctry == null) {
                                ctry = new WebsiteCategory();
                            }
                        } else if (name.equalsIgnoreCase("mi")) {
                            ctry.setMainCategroy(datas.nextText());
                        } else if (name.equalsIgnoreCase("wn")) {
                            ctry.setTitle(datas.nextText());
                        } else if (name.equalsIgnoreCase("ci")) {
                            ctry.setCategory(datas.nextText());
                        } else if (name.equalsIgnoreCase("si")) {
                            ctry.setSubCategroy(datas.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = datas.getName();
                        if (name.equalsIgnoreCase("item")) {
                            CategoryList data = new CategoryList();
                            // A value of "-1" marks a missing level, so the deepest id that is set
                            // decides the row. Example: mi=3, ci=7, si=-1 gives ID 7, parent 3,
                            // table category. mi=3, ci=7, si=9 gives ID 9, parent 7, table
                            // subcategory. ci and si both -1 with mi=3 gives ID 3, parent -1,
                            // table maincategory.
                            if (ctry.getCategory().equals("-1") && ctry.getSubCategroy().equals("-1")) {
                                data.setID(ctry.getMainCategroy());
                                data.setParentID("-1");
                                data.setTableName("maincategory");
                                data.setTitle(ctry.getTitle());
                            } else if (!ctry.getCategory().equals("-1") && ctry.getSubCategroy().equals("-1")) {
                                data.setID(ctry.getCategory());
                                data.setParentID(ctry.getMainCategroy());
                                data.setTableName("category");
                                data.setTitle(ctry.getTitle());
                            } else if (!ctry.getCategory().equals("-1") && !ctry.getSubCategroy().equals("-1")) {
                                data.setID(ctry.getSubCategroy());
                                data.setParentID(ctry.getCategory());
                                data.setTableName("subcategory");
                                data.setTitle(ctry.getTitle());
                            }
                            listadapter.add(data);
                            ctry = null;
                        }
                        break;
                }
                eventType = datas.next();
            }
        } catch (Exception e) {
            // Any parsing failure, including a child tag seen outside an item, discards the
            // partial list and returns null instead of an incomplete result.
            listadapter = null;
        }
        // The parser is closed on both the success and the failure path, so callers must not reuse
        // it afterwards.
        datas.close();
        return listadapter;
    }

    //**************************Load Image From Assets **************************************
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image;
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        image = null;
        try {
            // The path is relative to the assets folder. A missing file throws IOException and the
            // method returns null; decodeStream also gives null for data it cannot decode.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return image;

    }

    //**************************Get Response Message **************************************
    public static String GetResponseMessage(String retcode, Context context) {
        Resources res = context.getResources();
        String message = "";
        // A switch on a String compares with equals, so a null retcode throws
        // NullPointerException. Codes outside "0" to "6" return the empty string.
        switch (retcode) {
            case "0":
                message = res.getString(R.string.message_0);
                break;
            case "1":
                message = res.getString(R.string.message_1);
                break;
            case "2":
                message = res.getString(R.string.message_2);
                break;
            case "3":
                message = res.getString(R.string.message_3);
                break;
            case "4":
                message = res.getString(R.string.message_4);
                break;
            case "5":
                message = res.getString(R.string.message_5);
                break;
            case "6":
                message = res.getString(R.string.message_6);
                break;
        }
        return message;
    }

    //**************************find hash String   **************************************
    public static String MD5(String md5) {
        String ret = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that charset.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps any leading
                // zero. Example: byte 0x0A becomes 0x10A, then "10a", then "0a". The result is 32
                // lowercase hex characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            ret = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        // Returns null only when the MD5 algorithm is unavailable.
        return ret;
    }

    //**************************Creat Random String   **************************************
    public static String CreateRandom(int count) {
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";
        StringBuilder sb = new StringBuilder();
        while (count-- != 0) {
            // Math.random() is in [0, 1), so scaling by the 36-character length and truncating
            // gives an index from 0 to 35. A count of 0 returns an empty string.
            int character = (int) (Math.random() * AlphaNumericString.length());
            sb.append(AlphaNumericString.charAt(character));
        }
        return sb.toString();
    }

    //************************Allow Request Once The Interval Has Passed  *****************************************
    public static boolean GetRequestTime(Context mContext) {
        boolean ReturnResult = false;
        SharedPreferences Pref = mContext.getSharedPreferences("Prefs", 0);
        Long nowTime = new Date().getTime();
        // Allows a request only when more than 31000 ms have passed since the last allowed one.
        // The stored time is updated only when the call succeeds, so refused calls do not extend
        // the wait. With no stored value, the default of 0 lets the first call succeed. Example:
        // with the last request at 100000, a call at 131000 is refused and a call at 131001 is
        // allowed.
        if (nowTime > (Pref.getLong("requestTime", 0) + 31000)) {
            SharedPreferences.Editor editor = Pref.edit();
            editor.putLong("requestTime", nowTime);
            editor.apply();
            ReturnResult = true;
        }
        return ReturnResult;
    }

    //*******************************Select Value on Spinner   ****************************************
    public static void SelectValueSpinner(Spinner spinner, String TypeID) {
        for (int i = 0; i < spinner.getCount() - 1; i++) {
            if (spinner.getItemAtPosition(i).equals(TypeID)) {
                spinner.setSelection(i + 1);
                break;
            }
        }
    }

    //***********************************Get AccountList*****************************************
    public static ArrayList<AccountList> getDataFromSharedPreferences(Context mContext) {
        Gson gson = new Gson();
        ArrayList<AccountList> productFromShared = new ArrayList<>();
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                "Prefs", Context.MODE_PRIVATE);
        // A missing key yields "", and Gson returns null for empty input; the check below turns
        // that null into an empty list.
        String jsonPreferences = sharedPrefs.getString("AccountList", "");
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds AccountList objects rather than untyped maps.
        Type type = new TypeToken<List<AccountList>>() {
        }.getType();

        productFromShared = gson.fromJson(jsonPreferences, type);

        if (productFromShared == null) {
            productFromShared = new ArrayList<>();
        }
        return productFromShared;
    }

    //**************************Set To AccountList Data   **************************************

    public static void setDataFromSharedPreferences(Context mContext, ArrayList<AccountList> accountLists) {
        Gson gson = new Gson();
        // Replaces the whole stored list. apply() writes to disk asynchronously, but the in-memory
        // preferences show the change at once to the getter.
        String json = gson.toJson(accountLists);
        SharedPreferences pref = mContext.getSharedPreferences("Prefs", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("AccountList", json);
        editor.apply();
    }

    //***********************************Get Version Code*******************************************
    public static int getVersionCode(Context mContext) {
        int pushedVersionCode = 0;

        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // versionCode is the integer build number from the manifest. A lookup failure is
            // reported through SendError, and the method then returns 0.
            pushedVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Novin.SendError(mContext, e.getMessage());
        }

        return pushedVersionCode;
    }

    //***********************************Check Play Services *****************************************
    public static boolean checkPlayServices(Context mContext) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    //***********************************Enable Disable View And Children *****************************************
    public static void enableDisableView(View view, boolean enabled) {
        // Sets this view first, then recurses depth-first into each child of a ViewGroup, so the
        // whole subtree ends up with the same enabled state.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    //***********************************Convert Dp To Px*****************************************
    public static int convertDpToPx(int dp) {
        // Scales by the screen's horizontal physical dpi from the system resources over the 160
        // baseline, then rounds. Example: with xdpi 320, dp 10 gives 10 * 2.0 = 20 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    //***********************************check Expire Date*****************************************
    public static long checkExpireDate(String ExpireDate) {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        // The method returns 1000 when the text does not match yyyy/MM/dd.
        long difference = 1000;
        try {
            Date ExpDate = dates.parse(ExpireDate);
            Date today = new Date();
            long diff = ExpDate.getTime() - today.getTime();
            // The TimeUnit conversion truncates toward zero, so only whole days count. An expiry
            // 36 hours ahead gives 1, one 12 hours ahead gives 0, and a past date gives a negative
            // count.
            difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException ex) {

        }
        return difference;
    }

    //***********************************Hide Soft Keyboard*****************************************
    public static void hideSoftKeyboard(Context mContext) {
        if (mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the focused view's window token. With no focused
            // view, or with a context that is not an Activity, nothing happens.
            View focusedView = mActivity.getCurrentFocus();
            if (focusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

}
