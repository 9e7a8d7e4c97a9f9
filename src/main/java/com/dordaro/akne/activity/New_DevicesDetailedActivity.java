/*
 * Shows one device, picked by the "position" extra from the first home's device list in
 * AppInforBean, and lets the user change its fan level, mode, UV and sleep switches, timer and
 * power. onResume sends message 2 to the handler, which starts a thread that asks for the device
 * state about once a second and repaints the PM2.5 dial, background colour, labels and icons from
 * each reply. A tap in onClick updates the screen at once and sends a request through
 * XinSerManager. Per-button hit counters and flags then stop the poll from overwriting that
 * control for about three seconds. onTouch records where the dial was pressed so onClick can tell
 * its upper half from its lower half, and onDestroy copies a few values into
 * DeviceDetailed_BeforeData.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.CustomView.Custom_RotateView;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.DeviceDetailed_BeforeData;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.ControlActivityManager;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情页面
 *
 */
public class New_DevicesDetailedActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    // 点击次数计数
    int timeHitNum = 0;
    /**
     * Each counter goes from 0 to 1 on the first accepted tap of its button, and only that tap
     * starts the hold timer. The timer sets the counter back to 0 when the hold ends. sleepHitNUm
     * and virusHitNum work the same way, and znHitNum is shared by the three mode buttons.
     */
    int speedHitNum = 0;
    int sleepHitNUm = 0;
    int znHitNum = 0;
    int virusHitNum = 0;


    // 界面元素
    ImageView backButton;
    /**
     * Each of the three bottom buttons gets both a click listener and a touch listener. onTouch
     * swaps their pressed and released images, and onClick does the work.
     */
    private ImageView bottomImage2Power;
    private ImageView bottomImage1Speed;
    private ImageView bottomImage3Timing;
    //左侧八个按钮
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    TextView devicesNameTextView;
    private TextView newSpeedTextView;//风速
    /**
     * Shows 关 when the timer is off, or else the number of hours. The poll writes it only while
     * flagTime is true.
     */
    private TextView newTimingTextView;
    LinearLayout backgroundLayout;
    RelativeLayout topLayout;
    Custom_RotateView rotateView;
    // 变量定义
    boolean flag = true;
    boolean flagUV = false; // uv-灯
    /**
     * Cleared for one second by a lower-half dial tap when the cached PM2.5 is below 100.
     */
    boolean isShare = true;
    float distance; // 用户触屏到圆心的距离
    /**
     * Y of the last ACTION_DOWN on the dial. onClick compares it with circleY to split the dial
     * into an upper half and a lower half.
     */
    int touchY;
    /**
     * Fan level, kept in 1..5 by the speed button, seeded from the cached device record in
     * initView and saved to DeviceDetailed_BeforeData in onDestroy. The poll changes only the
     * label, not this field, so the next tap counts on from the last value this page set.
     */
    int speed = 1;
    int modelIndex = 0;
    boolean clickAble = true;
    boolean otherClick = true;
    boolean rotateClickAble = true;
    boolean refreshClickAble = true;

    // 是否继续轮询设备状态
    boolean isRun = true;
    int pollLoop = 0; // the number of the newest poll loop; an older loop ends when it sees a newer one
    public boolean xiaoXin_exisit = true;
    boolean canClick = true;
    /**
     * Index into times, cycled 0..4 by the timer button, where 0 means off. The poll changes only
     * the label, so the next tap steps on from this index and not from the device's d_ds.
     */
    int timingCount = 0;

    // 判断所有按钮是否可以点击
    boolean ifAllButtonCanClick = true;

    // 每个按钮设置一个值绝对是否可以点击
    boolean flagZn1 = true;
    boolean flagZn11 = true;
    boolean flagZn2 = true;
    boolean flagZn22 = true;
    boolean flagZn3 = true;
    boolean flagZn33 = true;
    boolean flagSleep = true;
    boolean flagSleep1 = true;
    boolean flagVirus = true;
    boolean flagVirus1 = true;
    boolean flagTime = true;
    boolean flagTime1 = true;
    boolean flagSpeed = true;
    boolean flagSpeed1 = true;
    /**
     * Last known state of the sleep switch. The poll writes it from d_sleep when no sleep hold is
     * active, and the sleep button flips it.
     */
    boolean sleep = false;


    // 关于网络请求
    String sn;// 设备id
    /**
     * Read from ShareUtils in onCreate and sent with every set request.
     */
    String userid;
    /**
     * Copied from the cached record by initView2. onDestroy reads the record itself, not this
     * field.
     */
    int switchOn;// 是否开机

    /**
     * Refers to the first home's device list, so index position here is the same record as
     * AppInforBean.homes.get(0).xiaoxins.get(position).
     */
    List<Device> devices;
    Activity activity;
    Dialog dialog;
    /**
     * Dial centre and radius in screen pixels, set once in onCreate from Global_ScreenData and
     * read by onTouch and onClick.
     */
    int circleX;
    int circleY;
    int radius;
    ControlActivityManager manager;
    int position;
    /**
     * Lets the poll jump to New_DevicesPowerActivity when the device reports d_switch 0. When the
     * page is opened with isAuto false, it stays false for the first three seconds.
     */
    boolean isAuto;
    /**
     * Timer hours sent to the device, indexed by timingCount. Index 3 sends "4", and index 0 sends
     * "0" and shows 关.
     */
    int[] times = {0, 1, 2, 4, 8};

    /**
     * Message codes: 0 and 11 show share toasts, 1 refreshes the name and PM2.5 view from the
     * cache, and 2 starts a new poll thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://分享成功的提示
                    ToastUtils.show(activity, "分享成功");
                    break;
                case 1:
                    System.out.println("ffffffffffffffffffffffffffff");
                    initView2();
                    break;
                case 2://接收消息后关于界面的修改
                    // Taking a new number here makes every earlier loop fail its loop == pollLoop
                    // check on its next pass, so only the loop started by this message keeps
                    // going.
                    final int loop = ++pollLoop;
                    new Thread(new Runnable() {// 不停刷新的线程，注意，当退出此页面后，应当停掉

                        @Override
                        public void run() {
                            // This loop polls the device about once a second for as long as isRun
                            // stays true. onStop and onDestroy clear isRun, and onResume sets it
                            // again and sends message 2, which starts a new loop; an older loop
                            // still asleep then ends. The check happens only at the top of each
                            // pass, so a request already sent can still call back after the page
                            // has stopped.
                            while (isRun && loop == pollLoop) {
                                // The device is looked up again in the shared cache on every pass,
                                // so each request uses that record's current bind_user_id and sn.
                                XinSerManager.checkxiaoxin_exist(activity,
                                        AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
                                        AppInforBean.homes.get(0).xiaoxins.get(position).sn,
                                        new XinSerManager.onSuccess() {

                                            @Override
                                            public void run(JSONObject jsonObject) {
                                                // Replies are handled one at a time under the class
                                                // lock. isRun is checked again here so that a reply
                                                // arriving after onStop or onDestroy changes nothing
                                                // on screen.
                                                synchronized (New_DevicesDetailedActivity.class) {
                                                    if (isRun) {
                                                        // Any ret other than "Ok" goes to the else branch at
                                                        // the end, which shows a toast and sends the
                                                        // re-fetch broadcast; while the loop runs, this
                                                        // repeats on every pass.
                                                        String ret = XinSerManager.getJsonString(jsonObject, "ret");
                                                        if (ret.equals("Ok")) {
                                                            try {
                                                                // 开机 1-开，0-关
                                                                int dSwitch = jsonObject.getInt("d_switch");
                                                                // 档位 1-5
                                                                String speedText = jsonObject.getString("d_speed");
                                                                int speedValue = Integer.valueOf(speedText);
                                                                // 运行状态
                                                                String statusText = jsonObject.getString("status");
                                                                // pm
                                                                int pm25 = jsonObject.getInt("pm25");

                                                                // 刷新圆圈中的数字
                                                                rotateView.initData2(pm25);
                                                                // Everything below depends on status being "1", and
                                                                // so do the button requests. The dial number above
                                                                // has already been updated whatever the status.
                                                                flag = statusText.equals("1") ? true : false;
                                                                System.out.println(
                                                                        flag + "   to detailed--------- " + statusText);
                                                                if (flag) {
                                                                    // While isAuto is false, a d_switch of 0 is ignored
                                                                    // here; see the three second thread in onCreate.
                                                                    if (isAuto) {
                                                                        // 设备已关机时跳转到开机页面
                                                                        if (isRun && dSwitch == 0) {
                                                                            // Clearing isRun before leaving ends this loop and
                                                                            // makes later replies fail the isRun check, so the
                                                                            // jump to the power page happens only once.
                                                                            isRun = false; //停止轮询线程
                                                                            Intent i1 = new Intent(activity,
                                                                                    New_DevicesPowerActivity.class);
                                                                            // The power page gets the same position. This page
                                                                            // and the others tracked by manager are then
                                                                            // finished.
                                                                            i1.putExtra("position", position);
                                                                            activity.overridePendingTransition(
                                                                                    R.anim.share_null,
                                                                                    R.anim.share_null);
                                                                            activity.startActivity(i1);
                                                                            activity.finish();
                                                                            manager.finishAllActivity();
                                                                        }
                                                                    }
                                                                    synchronized (New_DevicesDetailedActivity.class) {
                                                                        // flagSpeed is false during the hold after a speed
                                                                        // tap, so the level the tap showed is not
                                                                        // overwritten by an older reading. A level outside
                                                                        // 1..5 leaves the label unchanged.
                                                                        if (flagSpeed) {
                                                                            if (speedValue == 1) {
                                                                                newSpeedTextView.setText("风量1");
                                                                            } else if (speedValue == 2) {
                                                                                newSpeedTextView.setText("风量2");
                                                                            } else if (speedValue == 3) {
                                                                                newSpeedTextView.setText("风量3");
                                                                            } else if (speedValue == 4) {
                                                                                newSpeedTextView.setText("风量4");
                                                                            } else if (speedValue == 5) {
                                                                                newSpeedTextView.setText("风量5");
                                                                            }
                                                                        }
                                                                    }


                                                                    // Background colour by PM2.5 band: below 100, 100 to
                                                                    // 149, 150 to 199, 200 to 299, and 300 and up, where
                                                                    // the last two branches share one colour. For
                                                                    // example, 180 fails < 100 and < 150 and takes the
                                                                    // third colour.
                                                                    if (pm25 < 100) {
                                                                        // 优
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#0099FF"));
                                                                    } else if (pm25 < 150) {
                                                                        // 良
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#83CA3E"));
                                                                    } else if (pm25 < 200) {
                                                                        // 轻度
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#FDDC2F"));
                                                                    } else if (pm25 < 300) {
                                                                        // 中度
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#FF8C53"));
                                                                    } else if (pm25 < 500) {
                                                                        // 重度
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#EE5746"));
                                                                    } else {
                                                                        backgroundLayout
                                                                                .setBackgroundColor(
                                                                                        Color.parseColor("#EE5746"));
                                                                    }
                                                                    // A d_ds of 0 shows 关, and any other value shows as
                                                                    // hours. timingCount is not touched.
                                                                    String ds = jsonObject.getString("d_ds");
                                                                    int d_ds = Integer.valueOf(ds);
                                                                    synchronized (New_DevicesDetailedActivity.class) {
                                                                        if (flagTime) {
                                                                            if (d_ds == 0) {
                                                                                newTimingTextView.setText("关");
                                                                            } else {
                                                                                newTimingTextView.setText(d_ds + "小时");
                                                                            }
                                                                        }
                                                                    }
                                                                    // The mode icons follow d_zn only when no mode hold
                                                                    // is active, that is, when all three flagZn flags
                                                                    // are true. A value outside 0..2 leaves the icons as
                                                                    // they are.
                                                                    String mode = jsonObject.getString("d_zn");
                                                                    int d_mode = Integer.valueOf(mode);
                                                                    // 模式切换 0-手动，1-自动，2-睡眠
                                                                    switch (d_mode) {
                                                                        case 0:
                                                                            if (flagZn1 && flagZn2 && flagZn3) {
                                                                                imageView3.setImageResource(R.drawable.shuimian01);
                                                                                imageView1.setImageResource(R.drawable.shoudong02);
                                                                                imageView2.setImageResource(R.drawable.zidong01);
                                                                            }
                                                                            break;
                                                                        case 1:
                                                                            if (flagZn1 && flagZn2 && flagZn3) {
                                                                                imageView3.setImageResource(R.drawable.shuimian01);
                                                                                imageView1.setImageResource(R.drawable.shoudong01);
                                                                                imageView2.setImageResource(R.drawable.zidong02);
                                                                            }
                                                                            break;
                                                                        case 2:
                                                                            if (flagZn1 && flagZn2 && flagZn3) {
                                                                                imageView3.setImageResource(R.drawable.shuimian02);
                                                                                imageView1.setImageResource(R.drawable.shoudong01);
                                                                                imageView2.setImageResource(R.drawable.zidong01);
                                                                            }
                                                                            break;
                                                                    }
                                                                    // This local String sleep hides the field of the
                                                                    // same name, which is why the field is written
                                                                    // through New_DevicesDetailedActivity.this below.
                                                                    String sleep = jsonObject.getString("d_sleep");
                                                                    int d_sleep = Integer.valueOf(sleep);
                                                                    // The field is synced only outside the sleep hold,
                                                                    // so the value a tap set survives the replies that
                                                                    // come in before the hold ends.
                                                                    if (flagSleep) {
                                                                        New_DevicesDetailedActivity.this.sleep = d_sleep != 0;
                                                                        if (d_sleep == 0) {
                                                                            imageView5.setImageResource(R.drawable.v01);
                                                                        } else {
                                                                            imageView5.setImageResource(R.drawable.v02);
                                                                        }
                                                                    }

                                                                    // The UV switch follows the same pattern: flagUV and
                                                                    // imageView4 follow d_virus only while flagVirus is
                                                                    // true.
                                                                    String virus = jsonObject.getString("d_virus");
                                                                    int d_virus = Integer.valueOf(virus);
                                                                    if (flagVirus) {
                                                                        flagUV = d_virus != 0;
                                                                        if (d_virus == 0) {
                                                                            imageView4.setImageResource(R.drawable.fulizi01);
                                                                        } else {

                                                                            imageView4.setImageResource(R.drawable.fulizi02);
                                                                        }

                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            // The reply's ret was not Ok. A toast says the
                                                            // device was removed and a broadcast asks for the
                                                            // device data to be fetched again. The page stays
                                                            // open and the loop keeps polling.
                                                            Toast
                                                                    .makeText(
                                                                            New_DevicesDetailedActivity.this.activity,
                                                                            "设备已被删除，正在重新获取设备信息",
                                                                            Toast.LENGTH_SHORT)
                                                                    .show();
                                                            Intent intent = new Intent();
                                                            intent.setAction("cn.abel.action.broadcast_regetdata");
                                                            activity.sendBroadcast(intent);
                                                            System.out.println("发送");
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                // An interrupt only cuts this pause short. The loop still ends
                                // only through isRun or pollLoop.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }).start();
                    break;

                case 11:
                    ToastUtils.show(activity, "正在分享");
                    break;

                default:
                    break;
            }


        }
    };
    /**
     * 片刻后恢复能点击
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Each lower-half dial tap clears rotateClickAble and starts this on a new thread.
                // Further dial taps are ignored for these 800 ms.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            rotateClickAble = true;
        }
    };
    Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            refreshClickAble = true;
        }
    };

    /**
     * 隔半秒点击一次
     */
    Runnable runnable3 = new Runnable() {//按了别的按钮以后，可以点击其它按钮

        @Override
        public void run() {
            try {
                // Started on a new thread by every accepted onClick. While it sleeps,
                // ifAllButtonCanClick stays false and every click is dropped.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ifAllButtonCanClick = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Android accepts window
        // features only before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_devices_detailed);
        activity = this;
        // The page registers with the shared ControlActivityManager, and both power paths later
        // call finishAllActivity on that manager.
        manager = ControlActivityManager.getInstance();
        manager.pushOneActivity(activity);


        Intent intent = getIntent();
        // position indexes the first home's device list, and every lookup on this page uses it.
        // The -1 default applies when the extra is missing.
        position = intent.getIntExtra("position", -1);
        isAuto = intent.getBooleanExtra("isAuto", true);
        // A caller that passes isAuto false turns off the poll's jump to the power page, and this
        // thread turns it back on after three seconds.
        if (!isAuto) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isAuto = true;
                }
            }).start();
        }
        // devices is filled only when homes is non-null, and sn below is read through it.
        if (AppInforBean.homes != null) {
            devices = AppInforBean.homes.get(0).xiaoxins;
        }
        userid = ShareUtils.getUserId(this);
        sn = devices.get(position).sn;


        // initView has to run first: initView2 writes to views that initView looks up, and the
        // circle maths below reads topLayout, which initView assigns.
        initView();
        initView2();
        ShareUtils.setIfRefresh(this, false);
        // Example: a 1080 by 1920 screen gives circleX 540 and radius 270. circleY is 270 + 1920 /
        // 15 = 398 plus the top bar's height.
        circleX = Global_ScreenData.getScreen_width() / 2;
        circleY = Global_ScreenData.getScreen_width() / 4 + Global_ScreenData.getScreen_height() / 15
                + topLayout.getHeight();
        radius = Global_ScreenData.getScreen_width() / 4;


    }


    @Override
    protected void onResume() {
        // isRun is set before message 2 is sent so that the new loop's first check passes.
        // pollLoop is bumped when the handler processes the message.
        isRun = true;
        handler.sendEmptyMessage(2);
        super.onResume();
    }

    /**
     * 获取一些控件并实例化
     */
    private void initView() {
        backgroundLayout = (LinearLayout) findViewById(R.id.newDetailedBack);
        topLayout = (RelativeLayout) findViewById(R.id.newDetailedTopLayout);
        backButton = (ImageView) findViewById(R.id.newDevicesDetailedBackLayout);
        devicesNameTextView = (TextView) findViewById(R.id.newDevicesDetailedDevicesNameTextView);
        rotateView = (Custom_RotateView) findViewById(R.id.rotateView);


        // The dial and the back button get both touch and click listeners. onTouch returns false,
        // so a touch still ends in onClick.
        backButton.setOnTouchListener(this);
        rotateView.setOnTouchListener(this);

        backButton.setOnClickListener(this);
        rotateView.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.new_Image1);
        imageView2 = (ImageView) findViewById(R.id.new_Image2);
        imageView3 = (ImageView) findViewById(R.id.new_Image3);
        imageView4 = (ImageView) findViewById(R.id.new_Image4);
        imageView5 = (ImageView) findViewById(R.id.new_Image5);
        imageView6 = (ImageView) findViewById(R.id.new_Image6);
        imageView7 = (ImageView) findViewById(R.id.new_Image7);
        imageView8 = (ImageView) findViewById(R.id.new_Image8);

        bottomImage1Speed = (ImageView) findViewById(R.id.new_speedImageView);
        bottomImage2Power = (ImageView) findViewById(R.id.new_powerImageView);
        bottomImage3Timing = (ImageView) findViewById(R.id.new_vImageView);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
        bottomImage1Speed.setOnClickListener(this);
        bottomImage2Power.setOnClickListener(this);
        bottomImage3Timing.setOnClickListener(this);
        bottomImage1Speed.setOnTouchListener(this);
        bottomImage2Power.setOnTouchListener(this);
        bottomImage3Timing.setOnTouchListener(this);

        newSpeedTextView = (TextView) findViewById(R.id.new_speedTextView);
        newTimingTextView = (TextView) findViewById(R.id.new_vTextView);
        // The speed label starts from the cached level for this device, read directly from
        // AppInforBean.
        speed = AppInforBean.homes.get(0).xiaoxins.get(position).speed;
        newSpeedTextView.setText("风量" + (speed));

    }

    /**
     * 给控件加数据
     */
    private void initView2() {
        if (AppInforBean.homes != null) {
            devicesNameTextView.setText(AppInforBean.homes.get(0).xiaoxins.get(position).name);
            // An empty pm25 skips the dial and colour update. A value such as "152.7" is parsed,
            // cut to 152 by the int cast, and falls in the 150 to 199 band.
            if (!AppInforBean.homes.get(0).xiaoxins.get(position).pm25.equals("")) {
                float pmf = Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25);
                int pmi = (int) pmf;
                rotateView.initData2(pmi);// 刷新圆圈中的数字
                if (pmi < 100) {// 优
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#0099FF"));
                } else if (pmi < 150) {// 良
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#83CA3E"));
                } else if (pmi < 200) {// 轻度
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#FDDC2F"));
                } else if (pmi < 300) {// 中度
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#FF8C53"));
                } else if (pmi < 500) {// 重度
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#EE5746"));
                } else {
                    backgroundLayout.setBackgroundColor(
                            Color.parseColor("#EE5746"));
                }

            }
            switchOn = AppInforBean.homes.get(0).xiaoxins.get(position).switchOn;// /是否开机


        }
    }

    /**
     * 根据不同的控件做不同处理
     */
    @SuppressLint({"SimpleDateFormat", "SdCardPath"})
    @Override
    public void onClick(View v) {
        // One gate for all buttons: the first click clears it and starts runnable3, which restores
        // it 500 ms later.
        if (ifAllButtonCanClick) {
            ifAllButtonCanClick = false;
            new Thread(runnable3).start();
            switch (v.getId()) {

                case R.id.newDevicesDetailedBackLayout:// 后退键 完成
                    // The transition is set after finish, so the page slides out with the push
                    // animations.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    break;
                case R.id.rotateView://转盘
                    // distance and touchY come from the last ACTION_DOWN that onTouch saw. A tap
                    // counts only inside radius and while rotateClickAble is set.
                    if (distance <= radius && rotateClickAble) {
                        // 仅当点击范围在圆圈内,且处于可转动期
                        // 点击圆心上方时打开PM图表
                        if (touchY < circleY) {
                            // Upper half: the device is checked first, and only an Ok reply opens
                            // the PM bar chart with type "pm". Any other ret shows a toast and
                            // closes this page.
                            XinSerManager.checkxiaoxin_exist(this,
                                    AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
                                    AppInforBean.homes.get(0).xiaoxins.get(position).sn,
                                    new XinSerManager.onSuccess() {

                                        @Override
                                        public void run(JSONObject jsonObject) {
                                            String ret = XinSerManager.getJsonString(jsonObject, "ret");
                                            if (ret.equals("Ok")) {
                                                Intent toPMLineChartIntent = new Intent(
                                                        New_DevicesDetailedActivity.this, BarChartActivity.class);
                                                toPMLineChartIntent.putExtra("position", position);
                                                toPMLineChartIntent.putExtra("type", "pm");
                                                startActivity(toPMLineChartIntent);
                                            } else {
                                                Toast.makeText(New_DevicesDetailedActivity.this, "设备已被删除，正在重新获取设备信息",
                                                        Toast.LENGTH_SHORT).show();
                                                New_DevicesDetailedActivity.this.finish();

                                                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                            }
                                        }
                                    });
                            // Leaves the switch directly from the upper-half branch, skipping the
                            // fan-level logic.
                            break;

                        } else {
                            // Lower half: further dial taps are locked for 800 ms. The fan level
                            // is then chosen from the cached pm25 string, not from the polled
                            // value.
                            rotateClickAble = false;
                            new Thread(runnable).start();// 800毫秒后恢复可点击
                            ShareUtils.setIfRefresh(this, false);
                            // Bands: below 100 sends nothing, 100 to 200 sends 2, above 200 up to
                            // 300 sends 3, and above 300 sends 4. For example, "250" fails < 100
                            // and <= 200, passes <= 300 and sends 3.
                            if (Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25) < 100) {
                                // 当PM2.5指数小于100时，不会调高风速
                                // 当PM2.5指数大于100时，会调高风速
                                if (isShare) {// 初始为true
                                    // isShare goes false here, and a new thread sets it back after
                                    // one second.
                                    isShare = false;
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            isShare = true;
                                        }
                                    }).start();
                                }
                            } else if (Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25) <= 200) {
                                // The request carries the new level. It is written to speed, the
                                // label and the shared device record only inside the callback.
                                XinSerManager.setxiaoxin_speed(this, userid, sn, "2",
                                        new XinSerManager.onSuccess() {

                                            @Override
                                            public void run(JSONObject jsonObject) throws JSONException {
                                                speed = 2;
                                                newSpeedTextView.setText("风量" + (speed));
                                                AppInforBean.homes.get(0).xiaoxins.get(position).speed = speed;
                                            }
                                        });
                            } else if (Float.parseFloat(
                                    AppInforBean.homes.get(0).xiaoxins.get(position).pm25) <= 300) {
                                XinSerManager.setxiaoxin_speed(this, userid, sn, "3",
                                        new XinSerManager.onSuccess() {

                                            @Override
                                            public void run(JSONObject jsonObject) throws JSONException {
                                                speed = 3;
                                                newSpeedTextView.setText("风量" + (speed));
                                                AppInforBean.homes.get(0).xiaoxins.get(position).speed = speed;
                                            }
                                        });
                            } else if (Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25) > 200) {
                                // Reached only for values above 300, because every value up to 300
                                // matched one of the branches above.
                                XinSerManager.setxiaoxin_speed(this, userid, sn, "4",
                                        new XinSerManager.onSuccess() {

                                            @Override
                                            public void run(JSONObject jsonObject) throws JSONException {
                                                speed = 4;
                                                newSpeedTextView.setText("风量" + (speed));
                                                AppInforBean.homes.get(0).xiaoxins.get(position).speed = speed;
                                            }
                                        });
                            }
                        }
                    }
                    break;

                case R.id.new_Image1://手动
                    // flagZn11 debounces this button for 500 ms. flagZn1 stops the poll from
                    // repainting the mode icons until the shared 3 second timer frees all three.
                    if (flagZn11) {
                        flagZn1 = false;
                        flagZn11 = false;
                        // znHitNum is shared by all three mode buttons. Only the tap that raises
                        // it to 1 starts the hold timer, and its end frees all three. Taps made
                        // while the hold runs do not extend it.
                        znHitNum++;
                        new Thread(new Runnable() {


                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagZn11 = true;
                            }
                        }).start();

                        // 3000 * znHitNum is computed when the timer thread starts, normally while
                        // znHitNum is still 1, which gives a 3 second hold.
                        if (znHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * znHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagZn1 = flagZn2 = flagZn3 = true;
                                    znHitNum = 0;


                                }
                            }).start();
                        }
                        // The icons change before the request so the screen responds at once; the
                        // callback then sets them again from the reply.
                        imageView1.setImageResource(R.drawable.shoudong02);
                        imageView2.setImageResource(R.drawable.zidong01);
                        imageView3.setImageResource(R.drawable.shuimian01);
                        // Sent only while the last poll reported status 1. Otherwise only the
                        // icons change.
                        if (flag) {
                            XinSerManager.setxiaoxin_zn(activity, userid, sn, "0", new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) throws JSONException {
                                    String state = jsonObject.getString("ret");
                                    // On Ok the other two icons are set to off again. On any other
                                    // ret only this button's icon goes back to off.
                                    if (state.equals("Ok")) {
                                        imageView2.setImageResource(R.drawable.zidong01);
                                        imageView3.setImageResource(R.drawable.shuimian01);
                                    } else {
                                        imageView1.setImageResource(R.drawable.shoudong01);
                                    }

                                }
                            });
                        }
                    }

                    break;

                case R.id.new_Image2://自动
                    // Same scheme as the 手动 button, with flagZn22 and flagZn2, sending mode "1".
                    if (flagZn22) {
                        flagZn2 = false;
                        flagZn22 = false;
                        znHitNum++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagZn22 = true;
                            }
                        }).start();
                        if (znHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * znHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagZn1 = flagZn2 = flagZn3 = true;
                                    znHitNum = 0;


                                }
                            }).start();
                        }
                        imageView2.setImageResource(R.drawable.zidong02);
                        imageView1.setImageResource(R.drawable.shoudong01);
                        imageView3.setImageResource(R.drawable.shuimian01);
                        if (flag) {
                            XinSerManager.setxiaoxin_zn(activity, userid, sn, "1", new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) throws JSONException {
                                    String state = jsonObject.getString("ret");
                                    if (state.equals("Ok")) {
                                        imageView1.setImageResource(R.drawable.shoudong01);
                                        imageView3.setImageResource(R.drawable.shuimian01);
                                    } else {
                                        imageView2.setImageResource(R.drawable.zidong01);
                                    }

                                }
                            });
                        }
                    }
                    break;
                case R.id.new_Image3://睡眠模式
                    // Same scheme as the other mode buttons, with flagZn33 and flagZn3, sending
                    // mode "2".
                    if (flagZn33) {
                        flagZn3 = false;
                        flagZn33 = false;
                        znHitNum++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                flagZn33 = true;
                            }
                        }).start();
                        if (znHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * znHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagZn1 = flagZn2 = flagZn3 = true;
                                    znHitNum = 0;
                                }
                            }).start();
                        }
                        imageView3.setImageResource(R.drawable.shuimian02);
                        imageView1.setImageResource(R.drawable.shoudong01);
                        imageView2.setImageResource(R.drawable.zidong01);
                        if (flag) {
                            XinSerManager.setxiaoxin_zn(activity, userid, sn, "2", new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) throws JSONException {
                                    String state = jsonObject.getString("ret");
                                    if (state.equals("Ok")) {
                                        imageView1.setImageResource(R.drawable.shoudong01);
                                        imageView2.setImageResource(R.drawable.zidong01);
                                    } else {
                                        imageView3.setImageResource(R.drawable.shuimian01);
                                    }

                                }
                            });
                        }
                    }
                    break;
                case R.id.new_Image4://uv - 灯（病毒）
                    // UV button: flagVirus1 debounces it for 500 ms, and flagVirus stops the poll
                    // from rewriting flagUV and its icon during the 3 second hold.
                    if (flagVirus1) {
                        flagVirus = false;
                        flagVirus1 = false;
                        virusHitNum++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagVirus1 = true;
                            }
                        }).start();
                        if (virusHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * virusHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagVirus = true;
                                    virusHitNum = 0;


                                }
                            }).start();
                        }
                        // flagUV is the only source of the value sent. The poll sets it from d_virus
                        // outside the 3 second hold, so a tap toggles from the device's state.
                        flagUV = !flagUV;
                        if (flagUV) {

                            imageView4.setImageResource(R.drawable.fulizi02);
                        } else {
                            imageView4.setImageResource(R.drawable.fulizi01);
                        }
                        // Example: if flagUV was false before the tap, it becomes true, the icon
                        // shows fulizi02 and "1" is sent.
                        String s = (flagUV) ? "1" : "0";

                        if (flag) {
                            // The callback is empty, so the reply changes nothing here. After the
                            // hold, the poll shows the device's own d_virus again.
                            XinSerManager.setxiaoxin_virus(activity, userid, sn, s, new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) throws JSONException {

                                }
                            });
                        }
                    }
                    break;
                case R.id.new_Image5:// 睡眠
                    // Sleep switch: same hold scheme as the UV button, using flagSleep1 for the
                    // debounce and flagSleep for the hold.
                    if (flagSleep1) {
                        flagSleep = false;
                        flagSleep1 = false;
                        sleepHitNUm++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagSleep1 = true;
                            }
                        }).start();
                        if (sleepHitNUm == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * sleepHitNUm);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagSleep = true;
                                    sleepHitNUm = 0;


                                }
                            }).start();
                        }

                        // Like flagUV, sleep follows the polled d_sleep outside the hold, and a tap
                        // flips it.
                        sleep = !sleep;
                        if (sleep) {


                            imageView5.setImageResource(R.drawable.v02);
                        } else {
                            imageView5.setImageResource(R.drawable.v01);
                        }
                        // Sends "1" when the flipped value is on and "0" when it is off. The
                        // callback is empty, as for UV.
                        String s = (sleep) ? "1" : "0";
                        if (flag) {
                            XinSerManager.setxiaoxin_sleep(activity, userid, sn, s, new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) throws JSONException {

                                }
                            });
                        }
                    }
                    break;
                case R.id.new_Image6://日志dalily_log
                    // The log, temperature and supplies buttons each check the device first. An Ok
                    // reply opens their page with position; any other ret shows a toast and closes
                    // this page.
                    XinSerManager.checkxiaoxin_exist(this,
                            AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
                            AppInforBean.homes.get(0).xiaoxins.get(position).sn, new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) {
                                    String ret = XinSerManager.getJsonString(jsonObject, "ret");
                                    if (ret.equals("Ok")) {
                                        Intent toDalilyLogIntent = new Intent(New_DevicesDetailedActivity.this,
                                                Dalily_LogActivity.class);
                                        toDalilyLogIntent.putExtra("position", position);
                                        startActivity(toDalilyLogIntent);
                                    } else {
                                        Toast.makeText(New_DevicesDetailedActivity.this, "设备已被删除，正在重新获取设备信息", Toast.LENGTH_SHORT)
                                                .show();
                                        New_DevicesDetailedActivity.this.finish();

                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                    }
                                }
                            });
                    break;
                case R.id.new_Image7://温度
                    XinSerManager.checkxiaoxin_exist(this,
                            AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
                            AppInforBean.homes.get(0).xiaoxins.get(position).sn, new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) {
                                    String ret = XinSerManager.getJsonString(jsonObject, "ret");
                                    if (ret.equals("Ok")) {
                                        Intent toChartsIntent = new Intent(New_DevicesDetailedActivity.this,
                                                ChartsActivity.class);
                                        toChartsIntent.putExtra("position", position);
                                        // ChartsActivity gets type "temp", while the dial's upper
                                        // half sends "pm" to BarChartActivity.
                                        toChartsIntent.putExtra("type", "temp");
                                        startActivity(toChartsIntent);
                                    } else {
                                        Toast.makeText(New_DevicesDetailedActivity.this, "设备已被删除，正在重新获取设备信息", Toast.LENGTH_SHORT)
                                                .show();
                                        New_DevicesDetailedActivity.this.finish();

                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                    }
                                }
                            });

                    break;
                case R.id.new_Image8://耗材
                    XinSerManager.checkxiaoxin_exist(this,
                            AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
                            AppInforBean.homes.get(0).xiaoxins.get(position).sn, new XinSerManager.onSuccess() {

                                @Override
                                public void run(JSONObject jsonObject) {
                                    String ret = XinSerManager.getJsonString(jsonObject, "ret");
                                    if (ret.equals("Ok")) {
                                        Intent toLvCaiIntent = new Intent(New_DevicesDetailedActivity.this,
                                                SuppliesActivity.class);
                                        toLvCaiIntent.putExtra("position", position);
                                        startActivity(toLvCaiIntent);
                                    } else {
                                        Toast.makeText(New_DevicesDetailedActivity.this, "设备已被删除，正在重新获取设备信息", Toast.LENGTH_SHORT)
                                                .show();
                                        New_DevicesDetailedActivity.this.finish();

                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                    }
                                }
                            });
                    break;
                case R.id.new_speedImageView:// 风速
                    // Fan level button: flagSpeed1 debounces it for 500 ms, and flagSpeed stops
                    // the poll from rewriting the label during the 3 second hold.
                    if (flagSpeed1) {
                        flagSpeed = false;
                        flagSpeed1 = false;
                        speedHitNum++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagSpeed1 = true;
                            }
                        }).start();
                        if (speedHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * speedHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagSpeed = true;
                                    speedHitNum = 0;
                                }
                            }).start();
                        }
                        if (clickAble && otherClick) {
                            // Cycles 1 to 5: level 5 plus one gives 6, which wraps to 1. The label
                            // and the shared record change before the request. Unlike the mode,
                            // UV, sleep and timer buttons, this request is sent whatever flag is.
                            speed++;
                            if (speed > 5) {
                                speed = 1;
                            }
                            newSpeedTextView.setText("风量" + (speed));
                            AppInforBean.homes.get(0).xiaoxins.get(position).speed = speed;
                            System.out.println("speed chage------------------>" + speed);
                            XinSerManager.setxiaoxin_speed(this, userid, sn, speed + "",
                                    new XinSerManager.onSuccess() {

                                        @Override
                                        public void run(JSONObject jsonObject) throws JSONException {
                                        }
                                    });

                        }
                    }

                    break;

                case R.id.new_powerImageView:
                    //关机的时候，数据库中的switch_on  变为 0
                    XinSerManager.setxiaoxin_switch(this, userid, sn, "0", null);
                    // The poll is stopped and the cached record marked off before the power page
                    // opens with isAuto false.
                    isRun = false;
                    AppInforBean.homes.get(0).xiaoxins.get(position).switchOn = 0;
                    // 切换到开机的页面
                    Intent toPower1Intent = new Intent(this, New_DevicesPowerActivity.class);
                    toPower1Intent.putExtra("position", position);
                    toPower1Intent.putExtra("isAuto", false);
                    activity.startActivity(toPower1Intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    activity.finish();
                    // finishAllActivity is called on the manager this page registered with in
                    // onCreate.
                    manager.finishAllActivity();
                    System.out.println(
                            "=====-------=====" + AppInforBean.homes.get(0).xiaoxins.get(position).switchOn + "====------==");
                    break;

                case R.id.new_vImageView://定时
                    // Timer button: same debounce and hold scheme, using flagTime1 and flagTime.
                    if (flagTime1) {
                        flagTime = false;
                        flagTime1 = false;
                        timeHitNum++;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                flagTime1 = true;
                            }
                        }).start();
                        if (timeHitNum == 1) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000 * timeHitNum);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    flagTime = true;
                                    timeHitNum = 0;
                                }
                            }).start();
                        }
                        if (clickAble && otherClick) {
                            // timingCount steps through 0..4 and wraps. From 4 it becomes 5, which
                            // resets to 0, shows 关 and sends "0". From 2 it becomes 3 and sends
                            // times[3], which is "4".
                            timingCount++;
                            if (timingCount >= 5) {
                                timingCount = 0;
                            }
                            if (timingCount == 0) {
                                newTimingTextView.setText("关");
                            } else {
                                newTimingTextView.setText(times[timingCount] + "小时");
                            }
                            if (flag) {
                                XinSerManager.setxiaoxin_ds(activity, userid, sn, times[timingCount] + "",
                                        new XinSerManager.onSuccess() {

                                            @Override
                                            public void run(JSONObject jsonObject) throws JSONException {

                                            }
                                        });
                            }
                        }
                    }

                    break;

                default:
                    break;
            }


        }
    }

    /**
     * 根据事件设置控件的图片
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rotateView:
                // Only ACTION_DOWN is recorded, as the straight-line distance from the circle
                // centre. For example, with the centre at (540, 400), a touch at (700, 520) gives
                // dx 160, dy 120 and distance 200, which is inside a radius of 270.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = (int) event.getY();
                    distance = (float) Math.sqrt((event.getX() - circleX) * (event.getX() - circleX) + (touchY - circleY) * (touchY - circleY));
                }
                break;
            case R.id.new_speedImageView:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each bottom button shows one image while pressed and another on release.
                    // ACTION_CANCEL matches neither branch and leaves the pressed image.
                    bottomImage1Speed.setImageResource(R.drawable.fengsu01);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomImage1Speed.setImageResource(R.drawable.fengsu02);
                }
                break;
            case R.id.new_powerImageView:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomImage2Power.setImageResource(R.drawable.big02);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomImage2Power.setImageResource(R.drawable.big01);
                }
                break;
            case R.id.new_vImageView:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomImage3Timing.setImageResource(R.drawable.dingshi01);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomImage3Timing.setImageResource(R.drawable.dingshi02);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and onClick is called.
        return false;
    }

    @Override
    protected void onDestroy() {
        // isRun is cleared so the poll loop ends. The cached switch state, the speed and modelIndex are
        // then copied into DeviceDetailed_BeforeData for later use.
        isRun = false;
        super.onDestroy();
        // Read through devices, which is the shared cached list, so it reflects changes such as
        // the power button's switchOn = 0.
        DeviceDetailed_BeforeData.SWITCH_ON = devices.get(position).switchOn;
        DeviceDetailed_BeforeData.SPEED = speed;
        DeviceDetailed_BeforeData.MODEL_INDEX = modelIndex;
    }

    @Override
    protected void onStop() {
        isRun = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super.onBackPressed has finished the activity, so the exit
        // uses the push animations.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public String cutString(String string) {
        // Splits on the degree sign and, when there are at least two parts, rebuilds the text from
        // the first two with ℃ after each. For example, "20°25°" splits into "20" and "25" and
        // becomes "20℃25℃". "25°" splits into one part, because split drops trailing empty
        // strings, and comes back unchanged.
        String[] s = string.split("°");
        if (s.length > 1) {
            string = s[0] + "℃" + s[1] + "℃";
        }
        return string;
    }

    public String replaceString(String string) {
        // Replaces every "ºC" with the single ℃ sign: "25ºC" becomes "25℃", and text without that
        // sequence comes back as it was.
        return string.replace("ºC", "℃");
    }
}
