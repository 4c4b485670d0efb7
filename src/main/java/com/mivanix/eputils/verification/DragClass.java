/*
 * Drags one view under the finger and tells a listener when the finger enters or leaves a
 * rectangular drop zone, and whether the release was inside it. initDragClass stores the dragged
 * view and the target, ReSetVerification or ReSetVerificationEx sets the zone, and bindDrag
 * installs the touch listener. initDragClass must come first. is_inArea makes each crossing into
 * or out of the zone report once. releaseDrag detaches the listener and drops both views.
 */
package com.mivanix.eputils.verification;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragClass  extends FrameLayout {
    /**状态信息
     */
    private int       Verification_left;
    private int       Verification_right;
    private int       Verification_top;
    private int       Verification_bottom;

    /**
     * Set on touch down to the parent's screen origin plus half the view size. Subtracting it from
     * a raw finger position gives the left and top that center the view under the finger.
     */
    private int       layout_offset_x;
    private int       layout_offset_y;
    /**
     * Half the dragged view's width and height, captured on touch down.
     */
    private int       cen_w;
    private int       cem_h;
    private int       lastX ;
    private int       lastY ;
    private Boolean   isdrag=false;
    private Boolean   is_inArea=false;
    private View      mDragView = null;
    private View      mVerificationArea = null;
    private   DropListener     listener=null;

    private WindowManager.LayoutParams mWindowParams;

    public DragClass(Context context) {
        super(context);
    }

    /** 设置拖动的 Verification
     */
    public void initDragClass(View  box, View VerificationArea) {
         // A null argument keeps the previous views; bindDrag still needs mDragView to be set.
         if((box==null)||(VerificationArea==null)){
             return;
         }
        mDragView    =box;
        mVerificationArea=VerificationArea;

    }

    public void ReSetVerification(){

        // Uses the target's laid-out frame, so it gives a full-size zone and only works after
        // layout.
        Verification_left=mVerificationArea.getLeft();
        Verification_top=mVerificationArea.getTop();
        Verification_right=Verification_left+mVerificationArea.getWidth();
        Verification_bottom=Verification_top+mVerificationArea.getHeight();

    }
    public void ReSetVerificationEx(int x,int y,int w,int h){

        // Takes a top-left corner and a size: (100, 300, 100, 100) gives a zone from 100 to 200
        // across and 300 to 400 down.
        Verification_left=x;
        Verification_top=y;
        Verification_right=x+w;
        Verification_bottom=y+h;
    }


    /** 设置拖动的  位置
     */
    private void SetDragPos(int x ,int y){
           if(mDragView != null){

               // layout moves the view at once without changing its layout params, so a later
               // layout pass can place it back at its params.
               mDragView.layout(x,y,x+mDragView.getWidth(),y+mDragView.getHeight());

       }

     }
    /***
     * 绑定触摸动作
     */
    public void bindDrag(DropListener drop ){
        listener=drop;
        mDragView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move return true, so the rest of the gesture keeps reaching this
                // listener.
                boolean consumed = true;
                switch (event.getAction()) {
                    case  MotionEvent.ACTION_DOWN:{
                        isdrag=true;
                        int pos_x=  mDragView.getLeft();
                        int pos_y=  mDragView.getTop();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        cen_w=mDragView.getWidth()/2;
                        cem_h=mDragView.getHeight()/2;

                        // Example: parent at screen x 0, a 100-wide box at left 40, touched at its
                        // own x 20 (raw 60). The offset is 60-40+(50-20) = 50, so a move to raw
                        // 200 puts the left at 150 and the center at 200.
                        layout_offset_x  =lastX-pos_x+(int)(cen_w-event.getX());
                        layout_offset_y =lastY-pos_y+(int)(cem_h-event.getY());

                   }
                          break;
                    case    MotionEvent.ACTION_MOVE:
                         if(isdrag){

                             lastX = (int)event.getRawX();
                             lastY = (int)event.getRawY();

                             SetDragPos(lastX-layout_offset_x,lastY-layout_offset_y);

                             // The point tested is the view's center, which equals the finger
                             // position in parent coordinates.
                             if(checkVerificationArea(lastX-layout_offset_x+cen_w,lastY-layout_offset_y+cem_h)){
                                    /**确认拖动在对方区域中
                                     */
                                     if(!is_inArea){
                                         if(listener!=null){
                                             listener.dragMoveState(DRAG_STATE.DRAG_IN_AREA);
                                         }
                                         is_inArea=true;
                                     }

                             }else{
                                 if(is_inArea){
                                     if(listener!=null){
                                         listener.dragMoveState(DRAG_STATE.DRAG_OUT_AREA);
                                     }
                                     is_inArea=false;
                                 }

                             }
                         }
                          break;
                    case MotionEvent.ACTION_CANCEL:  //等同于up
                    case MotionEvent.ACTION_UP:
                         if(isdrag){
                             isdrag=false;
                             lastX = (int)event.getRawX();
                             lastY = (int)event.getRawY();


                             // The release is judged by the up or cancel event's position, not by
                             // the last move.
                             if(checkVerificationArea(lastX-layout_offset_x+cen_w,lastY-layout_offset_y+cem_h)){
                                 /**确认拖动释放在了有效区域
                                 */
                                 if(listener!=null){
                                        listener.dragVerificationArea(true);
                                 }

                             }else{
                                 /**确认拖动点未在有效释放区域
                                   */
                                      if(listener!=null){
                                          listener.dragVerificationArea(false);
                                      }
                             }
                            stopDragging();
                         }

                        // Up and cancel return false; the drop has already been reported to the
                        // listener.
                        consumed = false;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return  consumed;
            }
        });
    }

    /** 检查移动点是否在有效释放区域中
     */
    public boolean checkVerificationArea(int x,int y){

        // Strict comparisons: a point exactly on an edge, such as x equal to Verification_left,
        // counts as outside.
        return (x>Verification_left &&
                x<Verification_right &&
                y>Verification_top &&
                y<Verification_bottom ) ? true :false;

      }

    public void releaseDrag(){

        // After this, mDragView is null, so bindDrag needs initDragClass to run again first.
        isdrag=false;
        is_inArea=false;
        // The box's touch listener goes with the drag view, so later touches on it reach nothing.
        if(mDragView!=null){
            mDragView.setOnTouchListener(null);
        }
        mDragView=null;
        mVerificationArea=null;
    }


   public  void stopDragging(){
       // Also after the release has cleared isdrag, so the next drag into the zone is told again.
       isdrag=false;
       is_inArea=false;
   }


   /**
    * dragMoveState is called while moving, each time the center enters or leaves the zone;
    * dragVerificationArea is called once per release with whether the center was inside.
    */
   public  interface  DropListener{
        void dragVerificationArea(boolean is_inVerificationArea);

       /** drag
        * **/
        void dragMoveState(DRAG_STATE state);

    }

    public enum  DRAG_STATE{
        DRAG_SELECT,    //拖动选择
        DRAG_OUT_AREA,  //拖动在有效释放区域以外
        DRAG_IN_AREA    //拖动在有效释放区域内

    }

}
