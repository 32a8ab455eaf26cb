/*
 * Drives the game's overlay panels and sliding banners on one activity and holds the flags that
 * tell the rest of the game which mode the player is in. The single constructor argument must at
 * once be a Context, an Activity, a managerCallback and a MainActivity, since it is cast to each.
 * The banner methods slide a background and a text view in from the left and then out to the
 * right, and only when the exit starts do they set playerActive and the choose flag for the next
 * step. show_Results_info adds each round's money to Money, and its OK handler can open the
 * command panel, which shows that total; reset hides the three overlays and clears the view flags.
 */
package com.valroro.craft.orcs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.text.DecimalFormat;

// Класс для общего управления всеми View на экране
public class ScreenManager {
    // активити и контест
    Context context; // контекст
    Activity activity; // главное активити
    managerCallback callback; // колбек нажатия красной кнопки

    MainActivity main; // Прямая ссылка на главное активити

    /**
     * Handler() with no looper argument binds to the thread that constructs this manager; it runs
     * the 300 ms staggered steps of the banners.
     */
    Handler delay = new Handler(); // Обработчик отложенных вызовов

    // Переменные для отображения активности игрока
    public boolean playerActive = false; // активен ли игра

    /**
     * Set true only when the base banner's exit starts, and cleared by show_setTarget_info,
     * show_setAttack_info and reset.
     */
    public boolean chooseBase = false; // идет ли выбор базы?
    /**
     * Set true only when the target banner's exit starts, and cleared only by reset.
     */
    public boolean chooseTarget = false; // идет ли выбор цели?
    public boolean infoView = false; // открыто ли окно справки?
    public boolean resultView = false; // открыто ли окно итогов раунда?
    public boolean commandView = false; // открыта ли панель командования?

    // Дополнительные функции и переменные
    public int Money; // деньги игрока

    // Ширина и высота экрана
    public int width;
    /**
     * Both sizes are in pixels and read once in the constructor; the banners move by twice the
     * width, so they start and end fully off screen.
     */
    public int height;

    // Конструктор класса
    public ScreenManager(Object everything) {
        // Ссылка на созданное главное активити
        context = ((Context) everything);
        activity = ((Activity) everything);
        callback = ((managerCallback) everything);

        // Ссылка на главное активити
        main = ((MainActivity) everything);

        // Определяем размеры экрана
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Measured only here, so later size changes are not picked up by the animations.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // Устанавливаем шрифты
        setFonts();
    }

    // Сброс определенных переменных
    public void reset() {
        chooseBase = false; // идет ли выбор базы?
        chooseTarget = false; // идет ли выбор цели?
        infoView = false; // открыто ли окно справки?
        resultView = false; // открыто ли окно итогов раунда?
        commandView = false; // открыта ли панель командования?

        // playerActive is not touched here, so callers must set it themselves after a reset.
        activity.findViewById(R.id.result_overlays).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.comand_overlays).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.info_overlays).setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the font asset once and applies it to each listed text view; every findViewById result
     * is cast to AutoResizeTextView, so each id must exist in the current layout as that type or
     * the call throws.
     */
    public void setFonts() {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Font.ttf");
        ((AutoResizeTextView) activity.findViewById(R.id.alive_text)).setTypeface(type);

        ((AutoResizeTextView) activity.findViewById(R.id.info_panel_text)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.info_text)).setTypeface(type);

        ((AutoResizeTextView) activity.findViewById(R.id.setBase_text)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.setTarget_text)).setTypeface(type);

        ((AutoResizeTextView) activity.findViewById(R.id.missles_count)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.planes_count)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.sputnik_count)).setTypeface(type);

        ((AutoResizeTextView) activity.findViewById(R.id.points)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.result_destroy)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.result_killed)).setTypeface(type);
        ((AutoResizeTextView) activity.findViewById(R.id.result_money)).setTypeface(type);
    }

    // настройка кнопок информации по ракетам
    public void setInfoButtons() {
        // текст и картинка окна справки
        final AutoResizeTextView infoText = ((AutoResizeTextView) activity.findViewById(R.id.info_panel_text));
        // Both views are looked up once and captured by the click handlers below, so every later
        // click reuses the same views.
        final ImageView infoPanel = ((ImageView) activity.findViewById(R.id.info_panel));

        // кнопка информации о ядерной бомбе
        activity.findViewById(R.id.menu_up_bomb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerActive = false;
                infoView = true;
                infoText.setTextFixed(context.getString(R.string.b_info));
                infoPanel.setImageResource(R.drawable.info_bomb);
                activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
            }
        });

        // кнопка информации о беспилотнике
        activity.findViewById(R.id.menu_up_plane).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerActive = false;
                infoView = true;
                infoText.setTextFixed(context.getString(R.string.p_info));
                infoPanel.setImageResource(R.drawable.info_plane);
                activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
            }
        });

        // кнопка информации о спутнике помехи
        activity.findViewById(R.id.menu_up_sputnik).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerActive = false;
                infoView = true;
                infoText.setTextFixed(context.getString(R.string.s_info));
                infoPanel.setImageResource(R.drawable.info_sputnik);
                activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
            }
        });

        // скрытие информационного окно
        activity.findViewById(R.id.info_overlays).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing always reactivates the player, even if the panel was opened while
                // playerActive was already false, for example during a banner.
                playerActive = true;
                infoView = false;
                activity.findViewById(R.id.info_overlays).setVisibility(View.INVISIBLE);
            }
        });
    }

    // показать информацию о настройке базы
    public void show_setBase_info() {
        // Timeline: the background slides in over 2000 ms, the text starts at 300 ms and ends at
        // 2100 ms; then the text slides out over 2000 ms, and 300 ms later the background starts
        // its 1800 ms exit, at which point the player gets control, about 2400 ms after this call.
        playerActive = false;

        // Создаем анимации для вывода на эран и убирания с экрана
        final TranslateAnimation
                slide_in_x_1 = new TranslateAnimation(-width * 2, 0, 0, 0),
                slide_in_x_2 = new TranslateAnimation(-width * 2, 0, 0, 0),
                slide_out_x_1 = new TranslateAnimation(0, width * 2, 0, 0),
                slide_out_x_2 = new TranslateAnimation(0, width * 2, 0, 0);

        // сохраняем конечное положение после анимации
        slide_in_x_1.setFillAfter(true);
        slide_in_x_2.setFillAfter(true);
        slide_in_x_1.setDuration(2000);
        slide_in_x_2.setDuration(1800);

        // сохраняем конечное положение после анимации
        slide_out_x_1.setFillAfter(true);
        slide_out_x_2.setFillAfter(true);
        slide_out_x_1.setDuration(2000);
        slide_out_x_2.setDuration(1800);

        final View obj_bg = activity.findViewById(R.id.setBase_bg);
        final View obj_text = activity.findViewById(R.id.setBase_text);

        // Only slide_in_x_2 gets a listener, so the exit sequence starts when the text finishes,
        // not when the background does.
        obj_bg.startAnimation(slide_in_x_1);

        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                obj_text.startAnimation(slide_in_x_2); // текст выезжает через 0.3 сек. после фона
            }
        }, 300);

        // Слушаем событие окончания анимации
        slide_in_x_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            //Анимация окончена, в этот момент мы скрываем панель
            @Override
            public void onAnimationEnd(Animation animation) {
                // Сбрасываем состояние для возможности отображения
                obj_text.clearAnimation();
                // Dropping the filled-after in-transforms makes the exit animations start from the
                // views' laid-out positions.
                obj_bg.clearAnimation();

                // Запускаем анимацию закрытия
                obj_text.startAnimation(slide_out_x_1);

                // Через 0.3 сек. запускаю анимацию закрытия панели
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        obj_bg.startAnimation(slide_out_x_2);
                        // The exit animations have no listener; fill-after keeps both views
                        // shifted 2*width to the right once they finish.
                        playerActive = true;
                        // Control passes to the player while the background is still sliding out.
                        chooseBase = true;
                    }
                }, 300);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    // вывод информации о выборе цели
    public void show_setTarget_info() {
        // Timeline: the text starts at 300 ms and takes 2300 ms, ending at 2600 ms, later than the
        // 2000 ms background; the exit then starts, and the player gets control about 2900 ms
        // after this call.
        playerActive = false;
        // Base selection ends as soon as the target banner starts.
        chooseBase = false;

        // Создаем анимации для вывода на эран и убирания с экрана
        final TranslateAnimation
                slide_in_x_1 = new TranslateAnimation(-width * 2, 0, 0, 0),
                slide_in_x_2 = new TranslateAnimation(-width * 2, 0, 0, 0),
                slide_out_x_1 = new TranslateAnimation(0, width * 2, 0, 0),
                slide_out_x_2 = new TranslateAnimation(0, width * 2, 0, 0);

        // сохраняем конечное положение после анимации
        slide_in_x_1.setFillAfter(true);
        slide_in_x_2.setFillAfter(true);
        slide_in_x_1.setDuration(2000);
        slide_in_x_2.setDuration(2300);

        // сохраняем конечное положение после анимации
        slide_out_x_1.setFillAfter(true);
        slide_out_x_2.setFillAfter(true);
        slide_out_x_1.setDuration(2000);
        slide_out_x_2.setDuration(1800);

        final View obj_bg = activity.findViewById(R.id.setTarget_bg);
        final View obj_text = activity.findViewById(R.id.setTarget_text);

        obj_bg.startAnimation(slide_in_x_1);

        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                obj_text.startAnimation(slide_in_x_2); // текст выезжает через 0.3 сек. после фона
            }
        }, 300);

        // Unlike show_setBase_info, both views are made visible here, after the background
        // animation has started and before the delayed text animation runs.
        obj_bg.setVisibility(View.VISIBLE);
        obj_text.setVisibility(View.VISIBLE);

        // Слушаем событие окончания анимации
        slide_in_x_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            //Анимация окончена, в этот момент мы скрываем панель
            @Override
            public void onAnimationEnd(Animation animation) {
                // Сбрасываем состояние для возможности отображения
                obj_text.clearAnimation();
                obj_bg.clearAnimation();

                // Запускаем анимацию закрытия
                obj_text.startAnimation(slide_out_x_1);

                // Через 0.3 сек. запускаю анимацию закрытия панели
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        obj_bg.startAnimation(slide_out_x_2);
                        playerActive = true;
                        chooseTarget = true;
                    }
                }, 300);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    // показать кнопку начала атаки
    public void show_setAttack_info() {
        playerActive = false;
        chooseBase = false;

        final View obj_bg = activity.findViewById(R.id.startAttack_bg);
        final View obj_button = activity.findViewById(R.id.startAttack_button);


        // One animation object drives both views, so background and button move in step over 2000
        // ms and stay in place afterwards.
        final TranslateAnimation
                slide_in = new TranslateAnimation(-width * 2, 0, 0, 0);

        // сохраняем конечное положение после анимации
        slide_in.setFillAfter(true);
        slide_in.setDuration(2000);

        obj_bg.startAnimation(slide_in);
        obj_button.startAnimation(slide_in);

        obj_bg.setVisibility(View.VISIBLE);
        obj_button.setVisibility(View.VISIBLE);

        // The listener is set again on each call, replacing the previous one.
        obj_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filled-after positions are cleared before both views are hidden.
                obj_bg.clearAnimation();
                obj_button.clearAnimation();

                obj_bg.setVisibility(View.INVISIBLE);
                obj_button.setVisibility(View.INVISIBLE);

                // playerActive is already true when onRedButton runs, so the callback sees the
                // player as active.
                playerActive = true;
                callback.onRedButton();
            }
        });
    }

    // показать итоги выполнения раунда
    public void show_Results_info(final long die, final String city, final int money, final boolean finish) {
        // Example: die 1234567 is shown as 1,234,567 under a locale that groups with commas, since
        // DecimalFormat uses the default locale's separator.
        resultView = true;
        playerActive = false;
        activity.findViewById(R.id.result_overlays).setVisibility(View.VISIBLE);

        final AutoResizeTextView killed = ((AutoResizeTextView) activity.findViewById(R.id.result_killed));
        final AutoResizeTextView destro = ((AutoResizeTextView) activity.findViewById(R.id.result_destroy));
        final AutoResizeTextView points = ((AutoResizeTextView) activity.findViewById(R.id.result_money));

        // Money grows as soon as the panel opens, before OK is pressed, and nothing in this class
        // lowers it.
        Money += money;

        DecimalFormat df = new DecimalFormat("#,###");
        killed.setTextFixed(activity.getString(R.string.killed, df.format(die)));
        destro.setTextFixed(activity.getString(R.string.destro, city));
        // Shows only this round's money, not the running total that the command panel shows.
        points.setTextFixed(activity.getString(R.string.points, money));

        activity.findViewById(R.id.result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultView = false;
                playerActive = true;
                activity.findViewById(R.id.result_overlays).setVisibility(View.INVISIBLE);
                // checkWeapon runs after the overlay hides; on the final round the command panel
                // then opens on top.
                main.checkWeapon();

                if (finish) { // после итогового раунда открываем панель командования
                    show_CommandPanel_info();
                }
            }
        });
    }

    // отобразить панель командования
    public void show_CommandPanel_info() {
        main.mp.start();
        commandView = true;
        playerActive = false;

        AutoResizeTextView points = ((AutoResizeTextView) activity.findViewById(R.id.points));
        // Shows the running total that show_Results_info has accumulated.
        points.setTextFixed(String.valueOf(Money));

        activity.findViewById(R.id.comand_overlays).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.cmd_text).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.mp.pause();
                commandView = false;
                playerActive = true;
                activity.findViewById(R.id.comand_overlays).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.cmd_text).setVisibility(View.INVISIBLE);
                // rad_N is zeroed before checkWeapon runs, so that check sees the reset value.
                main.rad_N = 0;
                main.checkWeapon();
            }
        });

        // текст и картинка окна справки
        final AutoResizeTextView infoText = ((AutoResizeTextView) activity.findViewById(R.id.info_panel_text));
        final ImageView infoPanel = ((ImageView) activity.findViewById(R.id.info_panel));

        // кнопка информации о ядерной бомбе
        activity.findViewById(R.id.info_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playerActive = false;
                    infoView = true;
                    infoText.setTextFixed(context.getString(R.string.b_info));
                    infoPanel.setImageResource(R.drawable.info_bomb);
                    activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
                }
        });

        // кнопка информации о беспилотнике
        activity.findViewById(R.id.info_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playerActive = false;
                    infoView = true;
                    infoText.setTextFixed(context.getString(R.string.p_info));
                    infoPanel.setImageResource(R.drawable.info_plane);
                    activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
                }
        });

        // кнопка информации о спутнике помехи
        activity.findViewById(R.id.info_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playerActive = false;
                    infoView = true;
                    infoText.setTextFixed(context.getString(R.string.s_info));
                    infoPanel.setImageResource(R.drawable.info_sputnik);
                    activity.findViewById(R.id.info_overlays).setVisibility(View.VISIBLE);
                }
        });
    }

    // интерфейс класса
    public interface managerCallback {
        /**
         * Implemented by the object passed to the constructor and called when the start-attack
         * button is pressed, after its banner is hidden.
         */
        void onRedButton();
    }
}
