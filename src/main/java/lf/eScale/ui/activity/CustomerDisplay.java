/*
 * Drives the customer-facing secondary screen, which shows weight, tare, unit price, total and the
 * stable, tare and zero status boxes for the item being weighed, and switches to an advertising
 * view after a period of inactivity. setItemInfo fills in the item, resets the idle clock in
 * last_op_date and returns to goods mode. setCustomerPrice writes the shown unit price and stores
 * the count flag in the price view's tag; setCustomerNetweight reads both back to compute the
 * total. onStart sets up the banner or video ads and starts a one-second Timer. On its background
 * thread the Timer only posts message 1, and displayHandler then calls setShowContent(1); dismiss
 * cancels the Timer.
 */
package lf.eScale.ui.activity;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lf.eScale.R;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class CustomerDisplay extends Presentation
{
    /**
     * Outer context captured in the constructor; onCreate passes it to the Glide cache clearing.
     */
    private Context context;
    /**
     * Null means no timer is running. StartTimesTask creates one only when this is null, and
     * dismiss cancels it and nulls it, so a later onStart can start a fresh timer.
     */
    private Timer mTimer = null;
    /**
     * Time of the last setItemInfo call. It is written on the UI side and read on the Timer thread
     * to measure idle time.
     */
    private Date last_op_date = new Date(System.currentTimeMillis());
    /**
     * Updated only by setShowContent. The Timer posts a switch only while this is 0, so after
     * entering ad mode it stops sending a message every second.
     */
    private byte now_show_mode =(byte)0;    //当前显示模式  0 商品资料  1 广告模式
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this presentation,
     * so handleMessage and the view changes it makes run there rather than on the Timer thread.
     */
    private Handler displayHandler = new Handler() {
        private String TAG = "displayHandler";
        public void handleMessage(Message msg) {
                //定时器通知切换到广告模式
                if (msg.what == 1) {
                    // The ads flag is checked again on delivery, so a message posted just before
                    // ads were disabled does not switch the view.
                    if (sys_variable.advs_start_flag == 1)
                    {
                        setShowContent((byte)1);
                    }
                }
                super.handleMessage(msg);
            }
    };

    public CustomerDisplay(Context outerContext, Display display)
    {
        super(outerContext, display);
        context=outerContext;
    }

    /**
     * The displayed weight and tare are the raw values times punitwt. The total uses the price
     * text already on screen. For example, in dual-unit mode a price of 12.00 is shown as 6.00 and
     * a weight of 0.5 is shown as 1.000, so formatMoney receives 6.0 and 1.0.
     */
    public void setCustomerNetweight(double fnWeight)
    {
        double display_net_tare=0.0;
        double display_nweight=fnWeight;
        double punitwt=1;//每个单位的重量

        if(comm_funs.get_display_unit()==1)
        {//双单位显示时，重量按两倍显示
            punitwt=2.000000;
        }
        display_net_tare=LB_WeightData.net_tare*punitwt;
        display_nweight=fnWeight*punitwt;
        //显示重量
        ((TextView)findViewById(R.id.tvItemWeight)).setText(String.format("%.3f",display_nweight));
        ((TextView)findViewById(R.id.tvItemTare)).setText(String.format("%.3f",display_net_tare));
        String totalsum="0.00";//总金额
        TextView tvItemprice;
        tvItemprice = (TextView) findViewById(R.id.tvItemprice);
        // The price is parsed back from the text written by setCustomerPrice, so it is the already
        // halved value in dual-unit mode. Unparsable text gives 0.0.
        double fprice = comm_funs.strToDouble(tvItemprice.getText().toString(), 0.0);
        // The tag holds the count set by setCustomerPrice. Before any price is set the tag is null
        // and the count defaults to 1, and strToInt also falls back to 1.
        Object countObj = tvItemprice.getTag();
        String tmp_count="1";
        if (countObj!=null)
        {
            tmp_count=countObj.toString();
        }
        int count=comm_funs.strToInt(tmp_count,1);
        // Count 2 is the per-piece case (shown as /PCS), so the total is the price alone and is
        // not scaled by weight.
        if(count==2) {
            totalsum = comm_funs.formatMoney(fprice);
        }
        else
        {
            totalsum = comm_funs.formatMoney(fprice,display_nweight);
        }
        ((TextView)findViewById(R.id.tvTotalSum)).setText(totalsum);
        //稳定
        ((CheckBox)findViewById(R.id.chk_wdStatus)).setChecked(LB_WeightData.Is_Ok==1);
        //皮重
        ((CheckBox)findViewById(R.id.chk_tareStatus)).setChecked(LB_WeightData.is_tare==1);
        //零点
        ((CheckBox) findViewById(R.id.chk_zeroStatus)).setChecked(LB_WeightData.Is_Zero == 1);
    }

    /**
     * Halves the price only in dual-unit mode and only when count is not 2, so per-piece prices
     * are never halved. Example: value 12.0 with count 1 gives "6.00", while count 2 gives "12.00"
     * followed by the coin symbol and /PCS.
     */
    public void setCustomerPrice(double value,int count)
    {
        TextView tvItemprice=(TextView) findViewById(R.id.tvItemprice);
        TextView one_item_price=(TextView) findViewById(R.id.one_item_price);

        String display_price="0";
        if((comm_funs.get_display_unit()==1)&&(count!=2))
        {
            //双单位显示时，单价按一半显示
            display_price=String.format("%.2f",(value/2));
        }
        else
        {
            display_price=String.format("%.2f",value);
        }
        tvItemprice.setText(display_price);
        // The tag is the only place setCustomerNetweight can learn the count from.
        tvItemprice.setTag(count);
        if(count==2)
        {
            one_item_price.setText(display_price+ StringUtils.getString(R.string.comm_coin_symbol)+"/PCS");
        }
        else
        {
            one_item_price.setText(display_price+ StringUtils.getString(R.string.comm_coin_symbol)+"/"+comm_funs.getItemDisplayUnit());
        }
    }

    /**
     * A null goods resets the price to 0 with count 1 and hides the item area without changing the
     * show mode. Otherwise the price comes from LB_WeightData.Item_Price and only the by_count
     * flag is taken from goods.
     */
    public void setItemInfo(Goods goods)
    {
        if(goods==null)
        {
            setCustomerPrice(0,1);
            ((LinearLayout)findViewById(R.id.one_item_area)).setVisibility(View.GONE);
        }
        else
        {
            ImageView  one_goods_image=(ImageView)findViewById(R.id.one_goods_image);
            TextView one_item_name=(TextView)findViewById(R.id.one_item_name);
            TextView one_item_code=(TextView)findViewById(R.id.one_item_code);
            TextView one_item_title=(TextView)findViewById(R.id.one_item_title);
            setCustomerPrice(LB_WeightData.Item_Price,goods.getby_count());
            one_item_name.setText(goods.getplu_name());
            one_item_code.setText(goods.getplu_code());
            one_item_title.setText(goods.getplu_name());
            // With images enabled, the picture replaces the name title. An empty image URL gives
            // the item_none placeholder.
            if(sys_variable.show_itemImages_flag==1)
            {
                one_item_title.setVisibility(View.GONE);
                one_goods_image.setVisibility(View.VISIBLE);

                String imagepath = comm_funs.getItemImageUrl(goods.getplu_code());
                if (!imagepath.equals(""))
                {
                    Bitmap bitmap_image= comm_funs.getItemBitmap(goods.getplu_code());
                    one_goods_image.setImageBitmap(bitmap_image);
                }
                else
                {
                    one_goods_image.setImageResource(R.drawable.item_none);
                }
            }
            else
            {
                one_item_title.setVisibility(View.VISIBLE);
                one_goods_image.setVisibility(View.GONE);
            }
            // Showing an item always brings the screen back from ads to goods mode.
            setShowContent((byte) 0);
        }

        // Reset in both branches, so clearing the item also restarts the idle countdown before ads
        // appear.
        last_op_date=new Date(System.currentTimeMillis());
    }

    /**
     * Glide's disk clearing runs on a new thread when called from the main looper and directly
     * otherwise. Any exception is printed and swallowed.
     */
    public void clearImageDiskCache(final Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()){//在主线程时改到子线程执行
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            }else{
                Glide.get(context).clearDiskCache();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When called off the main looper this does nothing at all and gives no error.
     */
    public void clearImageMemoryCache(Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearImageAllCache(Context context) {
        clearImageDiskCache(context);
        clearImageMemoryCache(context);
    }

    /**
     * Builds paths for images 1 through advs_image_count inclusive. For example, a count of 3
     * gives 1.jpg, 2.jpg and 3.jpg; a count of 0 gives an empty list. The wait time is in seconds
     * and is converted to milliseconds. start() must come after every other banner setting.
     */
    private void initBannerView() {
        //循环播放广告所有图片
        ArrayList<String> images=new ArrayList<String>();
        images.clear();

        for(int ai=1; ai <= sys_variable.advs_image_count;ai++)
        {
            images.add("/mnt/sdcard/LF/advs/"+ai+".jpg");
        }

        //设置循环图片地址
        Banner banner = (Banner) findViewById(R.id.advs_banner_image);
        //设置banner样式
        banner.setBannerStyle(2);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //是否手工扫动播放
        banner.setViewPagerIsScroll(true);
        //设置是否自动轮播（不设置则默认自动）是否自动播放。
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(sys_variable.advs_image_waittimes*1000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置图片集合
        banner.setImages(images);
        //banner设置方法全部调用完毕时最后调用（必须调用）
        banner.start();
    }

    /**
     * Plays the fixed 1.mp4 file from the ads folder. Looping can only be set on the MediaPlayer,
     * which the prepared callback supplies.
     */
    private void initVideoView() {
        ArrayList<String> images=new ArrayList<String>();

        for(int ai=1; ai <sys_variable.advs_image_count;ai++)
        {
            images.add("/mnt/sdcard/LF/advs/"+ai+".jpg");
        }

        VideoView videoView =(VideoView) findViewById(R.id.advs_video);
        //设置广告视频地址
        videoView.setVideoURI(Uri.parse("/mnt/sdcard/LF/advs/1.mp4"));
        //开始播放
        videoView.start();
        // The listener restarts playback and turns on looping once the player is ready, so the
        // clip repeats indefinitely.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//准备完成监听事件
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();//开始播放视频
                mp.setLooping(true);//循环播放
            }
        });
    }

    /**
     * Mode 0 shows the weight and item areas and hides the ads. Any other value is ad mode: the
     * item area is hidden, the weight area is hidden only when advs_alldisplay_flag is 1, and the
     * price resets to 0 with count 1, which also zeroes later totals.
     */
    public void setShowContent(byte show_mode)
    {
        LinearLayout llWeightArea = (LinearLayout) findViewById(R.id.llWeightArea);
        LinearLayout advs_show_area = (LinearLayout) findViewById(R.id.advs_show_area);
        LinearLayout one_item_area = (LinearLayout) findViewById(R.id.one_item_area);
        if(show_mode==0)
        {
            llWeightArea.setVisibility(View.VISIBLE);
            one_item_area.setVisibility(View.VISIBLE);
            advs_show_area.setVisibility(View.GONE);
        }
        else
        {
            advs_show_area.setVisibility(View.VISIBLE);
            one_item_area.setVisibility(View.GONE);

            if(sys_variable.advs_alldisplay_flag==1)
                llWeightArea.setVisibility(View.GONE);
            else
                llWeightArea.setVisibility(View.VISIBLE);

            setCustomerPrice(0,1);
        }

        // Recording the mode is what stops or re-enables the Timer's switch requests.
        now_show_mode=show_mode;

        // The scrolling message is refreshed on every mode change, in both modes, whenever ads are
        // on and the text is non-empty.
        if((sys_variable.advs_start_flag==1)&&(!TextUtils.isEmpty(sys_variable.advs_characters_message))){
            TextView tvmsg = (TextView) findViewById(R.id.tvAdvMsgInfo);
            tvmsg.setText(sys_variable.advs_characters_message);
            tvmsg.requestFocus();
        }
    }

    /**
     * Does nothing when ads are off. Display mode 0 selects the image banner and any other value
     * selects the video. The message bar is shown only when there is message text.
     */
    public void IniAdvsContent()
    {
        if(sys_variable.advs_start_flag==1)
        {
            LinearLayout advs_show_image = (LinearLayout) findViewById(R.id.advs_show_image);
            LinearLayout advs_show_video = (LinearLayout) findViewById(R.id.advs_show_video);
            if (sys_variable.advs_display_mode == 0)
            {
                initBannerView();
                advs_show_image.setVisibility(View.VISIBLE);
                advs_show_video.setVisibility(View.GONE);
            }
            else
            {
                initVideoView();
                advs_show_image.setVisibility(View.GONE);
                advs_show_video.setVisibility(View.VISIBLE);
            }
            //广告信息处理
            LinearLayout ll_dlgadv = (LinearLayout) findViewById(R.id.llAdvMsgInfo);
            if (!TextUtils.isEmpty(sys_variable.advs_characters_message))
            {
                ll_dlgadv.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_dlgadv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set here, before onStart and the setters call findViewById.
        setContentView(R.layout.activity_customer);

        // 清除已加载的所有图片缓存
        clearImageAllCache(context);
    }

    @Override
    public void onStart() {
        // The ad views are set up before the Timer starts, so a switch to ad mode finds them
        // ready. All three unit labels use the same item display unit.
        IniAdvsContent();
        StartTimesTask();
        ((TextView) findViewById(R.id.tvItemPriceUnit)).setText("[" + StringUtils.getString(R.string.comm_coin_symbol) + "/" + comm_funs.getItemDisplayUnit() + "]");
        ((TextView) findViewById(R.id.tvItemWeightUnitTip)).setText("[" + comm_funs.getItemDisplayUnit() + "]");
        ((TextView) findViewById(R.id.tvItemTareUnitTip)).setText("[" + comm_funs.getItemDisplayUnit() + "]");
        super.onStart();
    }
    @Override
    public void dismiss(){
        // Cancelling here stops any further switch messages from being posted once the screen is
        // dismissed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer=null;
        }
        super.dismiss();
    }

    //定义一个定时函数用于处理外接屏显示广告
    private void StartTimesTask(){
        // Prevents a second Timer when onStart runs again without an intervening dismiss.
        if (mTimer == null) {
            mTimer = new Timer();
            // The first check runs after 1 s and then every 1 s. For example, with
            // advs_start_waittimes of 30, the switch is posted on the first tick after 30000 ms of
            // idle time.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Date this_date = new Date(System.currentTimeMillis());
                    //当前时间-上次操作时间>=广告启动时间
                    if ((this_date.getTime() - last_op_date.getTime()) >= sys_variable.advs_start_waittimes * 1000) {
                        if(now_show_mode==0) {//仅在商品显示模式下切换到广告
                            Message message = new Message();
                            message.what = 1;
                            displayHandler.sendMessage(message);
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Adapter that the banner uses to load each entry. It casts the path to String, which matches
     * the string paths built in initBannerView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String)path).into(imageView);
        }
    }
}
