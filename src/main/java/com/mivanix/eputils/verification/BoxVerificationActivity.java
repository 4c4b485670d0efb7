/*
 * Runs a drag check. A random part image is placed at a random spot, and the user must drop a
 * matching box into its central zone. onCreate reads the SCode extra, connects a DragClass to the
 * box and the target, and calls reset to place the target. The drag callbacks animate the target
 * while the box is inside and post messages to the handler. A drop inside leads after 300 ms to
 * encoding scode and finishing with VERIFICATION_RESULT_PASS. A drop outside sends the box back.
 * Back, a missing SCode, no room for the target or an encoding error finish with
 * VERIFICATION_RESULT_FAIL.
 */
package com.mivanix.eputils.verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.R;
import com.mivanix.eputils.http.RESTHttp;

import java.util.Random;

public class BoxVerificationActivity extends Activity {

    /** 验证请求码
     */
    public static final  int   VERIFICATION =0x3E7;
    /**
     * These values equal Activity.RESULT_CANCELED (0) and RESULT_OK (-1), so callers must compare
     * results against these constants, not the platform ones.
     */
    public static final  int   VERIFICATION_RESULT_PASS =0;
    public static final  int   VERIFICATION_RESULT_FAIL =-1;

    /**
     * VerificationArea is the drop target and Box is the view the user drags.
     */
    public CartoonObj VerificationArea;
    public View Box;    //box view
    public FrameLayout container;
    /**
     * Combined height of the title and tip layouts, measured on the first reset and reused
     * afterwards; 0 means not yet measured.
     */
    public int containerInnerTop;
    /**
     * The box's home position, read from its margins in onCreate; each reset lays the box back
     * here.
     */
    public int   box_x;
    public int   box_y;

    /** 图片数组
     * **/
    public final int  sourceID_n[] = { R.drawable.verification_battery_n,
                                        R.drawable.verification_gear_n,
                                        R.drawable.verification_piston_n,
                                        R.drawable.verification_steering_n
    };

    /**
     * The three arrays are indexed together by backTag: sourceID is the target's idle image,
     * sourceID_l the image while the box hovers inside, and sourceID_n the box's own image.
     */
    public final int  sourceID_l[] = { R.drawable.verification_battery_l,
            R.drawable.verification_gear_l,
            R.drawable.verification_piston_l,
            R.drawable.verification_steering_l
    };

    public final int  sourceID[] = { R.drawable.verification_battery,
            R.drawable.verification_gear,
            R.drawable.verification_piston,
            R.drawable.verification_steering
    };
    /**
     * Chosen once in onCreate with nextInt(4), so it stays within 0 to 3 for all three arrays.
     */
    private int      backTag=0;
    public String     scode="";
    public String     RequestTag="";

    /** 拖动验证滑动组件
     */
    public  DragClass drag = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boxverificationact);
        try {
            // A missing extra gives null, which the following check treats the same as an empty
            // string.
            scode= getIntent().getStringExtra("SCode");
        }catch ( Exception ex){
             scode="";
        }


        /** 验证scode 是否可用
         * **/

        if ((scode==null)||scode.equals("")){
           //验证码参数错误 直接返回 退出   finish()
            this.doFail();
            // doFail has already called finish, and returning skips all view setup; RequestTag has
            // not been read yet, so this failure carries an empty tag.
            return;
        }


        RequestTag =getIntent().getStringExtra("RequestTag");
        // A null tag becomes empty so both result intents can echo it.
        RequestTag =(RequestTag==null)?"":RequestTag;

        container = (FrameLayout) findViewById(R.id.container);
        VerificationArea = (CartoonObj) findViewById(R.id.Verification_Area);
        Box = findViewById(R.id.box);
        // The target stays hidden until reset has placed it at its random spot.
        VerificationArea.setVisibility(View.INVISIBLE) ;

        /**拖动框控制
         */
        drag=new DragClass(this);
        // This must run before bindDrag, which installs its touch listener on the box stored here.
        drag.initDragClass(Box,VerificationArea);
        /** 设置drop 拖动操作监听
         * **/
        drag.bindDrag(new DragClass.DropListener() {
            @Override
            public void dragVerificationArea(boolean is_inVerificationArea) {

                // The pulsing stops on every release, whether inside or outside the zone.
                VerificationArea.stop();

                if(is_inVerificationArea){

                    /**自动居定 Verificqtion 中心 位置
                     */
                    int t=VerificationArea.getTop();
                    int b=VerificationArea.getBottom();
                    int l=VerificationArea.getLeft();
                    int r=VerificationArea.getRight();
                    // Centering example: a 200-pixel-wide target and an 80-pixel box give w =
                    // (200-80)/2 = 60, so the box spans l+60 to r-60, exactly 80 pixels.
                    int h=((VerificationArea.getHeight()-Box.getHeight())/2);
                    int w=((VerificationArea.getWidth()-Box.getWidth())/2);
                     // The pass is posted as message 2 after 300 ms, so the centered box is
                     // visible before the activity finishes.
                     Box.layout(l+w,t+h,r-w,b-h);
                     /** 回调验证改变
                     * **/

                     handler.sendEmptyMessageDelayed(2,300)  ;

                }else{

                    /**拖动框返回原始位置
                     */
                    handler.sendEmptyMessageDelayed(3,100)  ;


                }

            }

            @Override
            public void dragMoveState(DragClass.DRAG_STATE state) {

                    if(state== DragClass.DRAG_STATE.DRAG_SELECT){

                    }else
                    if(state== DragClass.DRAG_STATE.DRAG_IN_AREA){
                        // Entering the zone starts the pulse and shows the highlighted image of
                        // the same part; leaving stops it and restores the idle image.
                        VerificationArea.start();
                        VerificationArea.setBackgroundResource(sourceID_l[backTag]);
                    }else
                    if(state== DragClass.DRAG_STATE.DRAG_OUT_AREA){
                        VerificationArea.stop();
                        VerificationArea.setBackgroundResource(sourceID[backTag]);
                    }
            }
        });
        /** 生成显示随机图片
         */
        Random rd=new Random();
        // nextInt(4) yields 0 to 3, one index per part.
        backTag=rd.nextInt(4);
        VerificationArea.setBackgroundResource(sourceID[backTag]);
        Box.setBackgroundResource(sourceID_n[backTag]);

        /** 获取第一次位置信息 box
         * Margin 左边偏移距离
         * Margin 上边偏移距离
         */
        FrameLayout.LayoutParams  params= (FrameLayout.LayoutParams)Box.getLayoutParams();
         // The margins give the start position before any layout pass; getLeft and getTop are
         // still 0 during onCreate.
         box_x=params.leftMargin;
         box_y=params.topMargin;


        reset();



    }

    /** 错误处理直接关闭返回提示
     * */
    private void doFail(){

        // The failure result has an empty Res_SCode; setResult comes before finish so the caller
        // receives it.
        Intent intent=new Intent();
        intent.putExtra("Res_SCode","");
        intent.putExtra("RequestTag",RequestTag);

        setResult(BoxVerificationActivity.VERIFICATION_RESULT_FAIL,intent);
        finish();

    }
    /**
     * The parameter shadows the field; the handler passes the encoded value, so Res_SCode never
     * holds the raw input.
     */
    private void doPass(String scode){
        Intent intent=new Intent();
        intent.putExtra("Res_SCode",scode);
        intent.putExtra("RequestTag",RequestTag);

        setResult(BoxVerificationActivity.VERIFICATION_RESULT_PASS, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releasing the drag helper removes the box's touch listener and drops its view
        // references.
        super.onDestroy();
        if(drag!=null){
            drag.releaseDrag();
            drag=null;
        }
        if(handler!=null){
            handler=null;
        }
    }



    /** 主动消息处理器
     * **/
    private Handler handler = new Handler(){
        // Runs on the thread that created the activity. Message 1 stores the box's current spot as
        // its home, 2 encodes and passes, and 3 places the target again.
        @Override
        public void dispatchMessage(Message msg) {
            if(msg.what==1){
                if (Box!=null){
                    box_x= Box.getLeft();
                    box_y= Box.getTop();
                }

            }else
            if(msg.what==2){
               /**验证 评比加密
               * */
                 String str_CODE;
                  try {
                      // The encoder comes from the RESTHttp config and receives this activity; any
                      // exception or an UnsatisfiedLinkError from native code counts as a failure.
                      str_CODE = RESTHttp.getConfig().encode(BoxVerificationActivity.this, scode);

                  }catch (UnsatisfiedLinkError | Exception ex){
                       /** 错误认为失败
                       */
                      doFail();
                      // Returning prevents doPass from setting a second result after finish.
                      return;
                  }


              /**验证成功 添加值
              * */
                doPass(str_CODE);

            }else
            if(msg.what==3){
                /** 重置位置信息
                 */
                reset();
            }

        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back reports a failure first; super.onKeyDown then handles the key as usual.
       if(keyCode==KeyEvent.KEYCODE_BACK){
          /** 验证返回错误
          * */
           doFail();
       }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Places the target at a random spot below the header, narrows the drop zone to its middle
     * half and lays the box back at its home. Runs from onCreate and after each drop outside.
     */
    private void reset(){

        DisplayMetrics dm=new DisplayMetrics();
        dm=getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        Random   random=new Random();


        // Size-0 UNSPECIFIED specs let each view report its natural size, which is needed because
        // the views may not be laid out yet.
        int width = View.MeasureSpec.makeMeasureSpec(0,
        View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        VerificationArea.measure(width, height);
        container.measure(width,height);


        int containerMeasuredHeight ;
        /**container 的内部距离高度不变
         * **/
        if(containerInnerTop<=0){

            // These are measured only once; the header height stays in containerInnerTop across
            // later resets.
            View title_layout=findViewById(R.id.title_layout);
            View tip_layout = findViewById(R.id.tip_layout);
            title_layout.measure(width, height);
            tip_layout.measure(width,height);
            containerInnerTop=title_layout.getMeasuredHeight()+tip_layout.getMeasuredHeight();
        }
        // Example: a 1920-pixel display and a 300-pixel header leave 1620 pixels.
        containerMeasuredHeight = h-containerInnerTop;

         // x is -1 when the screen is no wider than the target, so no random position exists.
         int x= w>VerificationArea.getMeasuredWidth()?random.nextInt(w-VerificationArea.getMeasuredWidth()):-1;
        // Only the upper 2.5/4 of that height is used: 1620 gives temph = 1012.
        int temph=(int)((float) containerMeasuredHeight*2.5f/4.0f);
        // A header taller than the display would make temph negative; 0 forces the failure below.
        if(temph<0){
            temph=0;}
        // When no random position can be chosen the check fails; it never passes without a drag.
        if(temph<=Box.getMeasuredHeight()||x<0){
            Logger.e("BoxVerificationActivity ","temph<=box height||x<0");
            doFail();
            return;
        }

         /** 高度为原来的 2.5/4
         * */
         int y= random.nextInt(temph-Box.getMeasuredHeight())
         + containerInnerTop; //加上标题文字和块高度值

        /**设置定位 的随机位置
         */
        FrameLayout.LayoutParams  params= (FrameLayout.LayoutParams)VerificationArea.getLayoutParams();
        // Example: w = 1080 with a 200-wide target gives x in 0..879; temph 1012 with a 100-high
        // box and a 300-pixel header gives y in 300..1211.
        params.leftMargin=x;
        params.topMargin=y;
        VerificationArea.setLayoutParams(params);

        // The drop zone is then set to the target's middle half from its measured size and the new
        // margins. A 200 by 200 target at (x, y) gives a zone from x+50 to x+150 and from y+50 to
        // y+150.
        VerificationArea.invalidate();


        /** 获取可拖动区域值
         */
        drag.ReSetVerificationEx((VerificationArea.getMeasuredWidth()/4)+x,
                                  (VerificationArea.getMeasuredHeight()/4)+y,
                                  VerificationArea.getMeasuredWidth()/2,
                                  VerificationArea.getMeasuredHeight()/2) ;


        // The logged left and top can still show the old position, because new margins take effect
        // on the next layout pass.
        Log.i("VerificationAreax",("x"+VerificationArea.getLeft()));
        Log.i("VerificationAreay",("y"+VerificationArea.getTop()));
        VerificationArea.setVisibility(View.VISIBLE);

        // Laying the box out directly returns it home at once, undoing the last drag without
        // waiting for a layout pass.
        Box.layout(box_x,box_y,
                 box_x+Box.getMeasuredWidth(),
                 box_y+Box.getMeasuredHeight());

    }
}
