/*
 * Locks a fixed number of items behind Unity Ads rewarded videos and reads their unlocked state
 * from SFun storage. Callers register image and layout id pairs with addIDs, then call commitIDs,
 * which marks item i open when key "cat"+i holds a non-empty value and swaps in its unlocked
 * image. showUnityAd reports an open item to the callback at once; otherwise it asks for
 * confirmation, plays a video, and onVideoCompleted reports the item when the video was not
 * skipped.
 */
package com.valroro.craft.orcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UAdv implements IUnityAdsListener {
    // Переменные контекста
    Context context;
    Activity activity;
    SFun sFun; // функции для постоянного хранения переменных

    // колбек для сообщение о завершении просмотра
    public interface UAdvCallback {
        void onAdFinished(int number);
    }
    int number; // номер рекламируемого объекта
    UAdvCallback callback; // переменная колбека

    // Переменные для определения статуса элемента
    int resN;
    /**
     * Parallel arrays filled in registration order; addIDs writes slot resN, so more than count
     * calls throw ArrayIndexOutOfBoundsException.
     */
    int[] ResID;
    int[] LayID;
    /**
     * Entries are Boolean objects that stay null until commitIDs sets them, so showUnityAd on an
     * index that was never committed throws NullPointerException when unboxing.
     */
    Boolean[] Openned;

    public UAdv(Context _context, Activity _activity, UAdvCallback _callback, int count) {
        // Контекст
        context = _context;
        activity = _activity;
        callback = _callback;

        // инициализация Unity Ads
        UnityAds.init(activity, context.getString(R.string.unityid), this);
        UnityAds.changeActivity(activity);
        // Функции доступа к SharedPreferences
        sFun = new SFun(context);

        // Переменные для определения статуса элемента
        Openned = new Boolean[count];
        ResID = new int[count];
        LayID = new int[count];
    }

    /**
     * One flag switches both debug mode and test mode together.
     */
    public void setMode(Boolean debug) {
        UnityAds.setDebugMode(debug);
        UnityAds.setTestMode(debug);
    }

    public void addIDs(int idR, int idL) {
        ResID[resN] = idR;
        LayID[resN] = idL;
        resN++;
    }

    public void commitIDs() {
        for (int i = 0; i < resN; i++) {
            // getVar returns "" for a missing key, so items that were never stored stay locked and
            // keep their layout image.
            if (!sFun.getVar("cat"+i).equals("")) {
                Openned[i] = true;
                ((ImageView)activity.findViewById(LayID[i])).setImageResource(ResID[i]);
            }
            else
                Openned[i] = false;
        }
    }

    // после возобновления приложения вернем активити и слушатель
    public void onResume() {
        UnityAds.changeActivity(activity);
        UnityAds.setListener(this);
    }

    public void showUnityAd(int _number) {
        if (Openned[_number]) {
            callback.onAdFinished(_number);
        } else {
            number = _number;
            String message = context.getString(R.string.video);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both checks must pass; otherwise a short toast is shown and no video
                            // plays.
                            if (UnityAds.canShow() && UnityAds.canShowAds()) {
                                UnityAds.setZone("rewardedVideoZone");
                                UnityAds.show();
                            } else {
                                // Вывести сообечение о недоступности рекламы
                                Toast toast_text = Toast.makeText(context.getApplicationContext(),
                                        context.getString(R.string.notdownload), Toast.LENGTH_SHORT);
                                toast_text.show();
                            }
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Dialog buttons exist only after show(), which is why styling comes after
            // alert.show(); the null checks skip any button that was not created.
            Button b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button c = alert.getButton(DialogInterface.BUTTON_POSITIVE);

            if(b != null) {
                b.setBackgroundColor(Color.parseColor("#ff796a"));
                b.setTextColor(Color.parseColor("#ffffff"));
                b.setTypeface(null, Typeface.BOLD);
                // setTextSize with a bare number uses scaled pixels.
                b.setTextSize(15);
            }
            if(c != null) {
                c.setBackgroundColor(Color.parseColor("#95dc72"));
                c.setTextColor(Color.parseColor("#ffffff"));
                c.setTypeface(null, Typeface.BOLD);
                c.setTextSize(15);
            }
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String zoneId, boolean skipped) {
        // Reports the item stored by the last showUnityAd call that reached the dialog, unless the
        // video was skipped.
        if (!skipped) {
            callback.onAdFinished(number);
        }
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }
}
