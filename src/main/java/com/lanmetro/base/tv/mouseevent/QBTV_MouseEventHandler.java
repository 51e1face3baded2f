/*
 * Tracks screen rectangles and tells a listener when the mouse pointer enters or leaves each one.
 * Regions are registered from a view's visible rectangle or as top or bottom bands of the screen,
 * and are kept in an insertion-ordered synchronized map. On each mouse hover move, handleEvent
 * calls isTriggerEvent. That method updates every region's last event code and queues the regions
 * whose code changed, and fireEvent then calls their listeners and empties the queue.
 * notifyLeaveTouchMode pushes EVENT_LEAVE_TOUCH_MODE to every region the same way. Set the screen
 * size through the constructor or updateScreenDimension before building top or bottom regions,
 * because those rectangles are computed from it once.
 */
package com.lanmetro.base.tv.mouseevent;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class QBTV_MouseEventHandler {
    static final String TAG = "QBTV_MouseEventHandler";

    /**
     * Event codes handed to listeners. Hover handling only ever sets ENTER, LEAVE or
     * LEAVE_TOUCH_MODE, so EVENT_NONE is never delivered; it only marks a region that has not
     * reported yet.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_ENTER_REGION = 1;
    public static final int EVENT_LEAVE_REGION = 2;
    public static final int EVENT_LEAVE_TOUCH_MODE = 3;
    /**
     * These stay 0 until the second constructor or updateScreenDimension sets them. Regions built
     * earlier keep the size they were created with.
     */
    int  mScreenWidth = 0;
    int mScreenHeight = 0;

    /**
     * Only the keys are used; the Boolean value is always true. Insertion order means listeners in
     * one pass run in the order their regions were added. Iterating a synchronized map needs its
     * lock, which is why every loop over it sits inside synchronized (mMonitorRegion).
     */
    Map<MonitorRegionObject, Boolean> mMonitorRegion =  Collections.synchronizedMap(new LinkedHashMap<MonitorRegionObject, Boolean>());
    /**
     * Holds the regions whose state changed in the current pass. It is filled and drained while
     * the map lock is held, and fireEvent empties it so that each change is reported once.
     */
    LinkedList<MonitorRegionObject> mReadyFireEventList  = new LinkedList<>();

    public QBTV_MouseEventHandler (){
    }

    public  QBTV_MouseEventHandler(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * getRealSize gives the full display including system bars. The pre-17 path uses getMetrics,
     * which can report a smaller area, so top and bottom bands can differ by platform level.
     */
    public void updateScreenDimension ( Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(realSize);
            mScreenWidth = realSize.x;
            mScreenHeight = realSize.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }
    }

    /**
     * Every region is set to EVENT_LEAVE_TOUCH_MODE and queued whether or not its state changed,
     * so a region already in that state is notified again. A skipped region keeps its old state,
     * and fire() does not call its listener.
     */
    public synchronized void notifyLeaveTouchMode(){
        synchronized (mMonitorRegion) {
            if (mMonitorRegion != null) {
                for (MonitorRegionObject eventRegion : mMonitorRegion.keySet()) {
                    eventRegion.updateEvent(EVENT_LEAVE_TOUCH_MODE);
                    mReadyFireEventList.add(eventRegion);
                }
            }
            fireEvent();
        }
    }


    /**
     * Only mouse-source ACTION_HOVER_MOVE events are examined. Raw coordinates are relative to the
     * screen, which matches the global rectangles stored for regions. The method returns true only
     * when at least one region changed state and was fired; every other event returns false.
     */
    public boolean handleEvent(MotionEvent event) {
        Log.i(TAG, "handleEvent");
        boolean toSubclass = false;
        Log.i(TAG, "SOURCE"+ event.getSource());
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) != 0) {
            Log.i(TAG, "SOURCE_MOUSE");
            Log.i(TAG, "action:" + event.getAction() );
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE :
                    Log.i(TAG, "ACTION_MOVE");
                    boolean isTrigger = isTriggerEvent((int)event.getRawX(), (int)event.getRawY());
                    if(isTrigger){
                        // Listeners run while this lock is held, so other threads calling methods
                        // that take the map lock wait until every callback returns.
                        synchronized (mMonitorRegion) {
                            fireEvent();
                        }
                        return true;
                    }
                    break;
            }
        }
        return toSubclass;
    }



    private void addMonitorRegion (MonitorRegionObject eventRegion){
        if (mMonitorRegion != null) {
            synchronized (mMonitorRegion) {
                mMonitorRegion.put(eventRegion, true);
            }
        }
    }

    /**
     * Takes a snapshot of the view's on-screen visible rectangle, so the region does not follow
     * later moves or resizes. An all-zero rectangle, as for a view with nothing visible, registers
     * nothing and returns null.
     */
    public synchronized MonitorRegionObject addMonitorRegion( View v, OnEventListener l){
        Rect nasip_rect = new Rect();
        v.getGlobalVisibleRect(nasip_rect);
        logRect("addMonitorRegion",nasip_rect);
        MonitorRegionObject eventRegion = null;
        if( nasip_rect.top == 0
                && nasip_rect.bottom == 0
                && nasip_rect.right == 0
                && nasip_rect.left == 0){
            return null;
        }else{
            eventRegion = new MonitorRegionObject(nasip_rect, l);
            addMonitorRegion(eventRegion);
        }
        return eventRegion;
    }

    public synchronized void removeMonitorRegion ( MonitorRegionObject eventRegion){
        if (mMonitorRegion != null) {
            synchronized (mMonitorRegion) {
                mMonitorRegion.remove(eventRegion);
            }
        }
    }

    public synchronized void removeAllMonitorRegion (){
        if (mMonitorRegion != null) {
            synchronized (mMonitorRegion) {
                mMonitorRegion.clear();
            }
        }
    }

    // Monitors the top part of the screen, sized as a fraction of the screen height
    public MonitorRegionObject monitorTopRegion( float percentFromTopToBottom, OnEventListener eventListener){
        // With a 1920x1080 screen and 0.25 this gives (0, 0, 1920, 270). The fraction is not
        // clamped.
        Rect topRect = new Rect(0, 0, mScreenWidth, (int)(percentFromTopToBottom * mScreenHeight) );
        logRect("monitorTopRegion",topRect);
        MonitorRegionObject eventRegion = new MonitorRegionObject(topRect, eventListener);
        addMonitorRegion(eventRegion );
        return eventRegion;
    }

    public MonitorRegionObject monitorBottomRegion(float percentFromBottomToTop, OnEventListener eventListener){
        // With a 1920x1080 screen and 0.25 the top edge is (int)(0.75 * 1080) = 810, which gives
        // (0, 810, 1920, 1080).
        Rect bottomRect = new Rect(0, (int)((1- percentFromBottomToTop) * mScreenHeight) , mScreenWidth, mScreenHeight );
        logRect("monitorBottomRegion",bottomRect);
        MonitorRegionObject eventRegion = new MonitorRegionObject(bottomRect, eventListener);
        addMonitorRegion(eventRegion);
        return eventRegion;
    }

    /**
     * Both callers hold the map lock around this call. The queue is cleared afterwards so the next
     * pass starts empty.
     */
    private void fireEvent(){
        Log.i("fireEvent", "mReadyFireEventList.size() :"+ mReadyFireEventList.size() );
        for( MonitorRegionObject readyFireEvent : mReadyFireEventList){
            readyFireEvent.fire();
        }
        mReadyFireEventList.clear();
    }

    /**
     * Rect.contains counts left and top as inside and right and bottom as outside. On a (0, 0,
     * 1920, 270) region, y = 269 enters and y = 270 leaves.
     */
    private synchronized boolean isTriggerEvent(int x, int y){
        Log.i(TAG, "x:"+x + " y:" + y);
        synchronized (mMonitorRegion) {
            Iterator<MonitorRegionObject> regionIter =  mMonitorRegion.keySet().iterator();
            while (regionIter.hasNext()) {
                MonitorRegionObject eventRegion = regionIter.next();

                // Regions flagged by markRemove are dropped here through the iterator, which is
                // the only removal allowed during iteration. Removal therefore waits until the
                // next hover pass.
                if( eventRegion.needRemove() ){
                    regionIter.remove();
                    continue;
                }
                logRect("isTriggerEvent", eventRegion.getRegion());

                if(eventRegion.getRegion().contains(x,y) ){
                    // updateEvent returns true only on a change. A region in LEAVE state whose
                    // pointer moves inside is queued once as ENTER, and further moves inside queue
                    // nothing until the pointer leaves.
                    if(eventRegion.updateEvent(EVENT_ENTER_REGION)){
                        mReadyFireEventList.add(eventRegion);
                    }
                }else{
                    if(eventRegion.updateEvent(EVENT_LEAVE_REGION)){
                        mReadyFireEventList.add(eventRegion);
                    }
                }
            }

            if(mReadyFireEventList.size() > 0){
                return true;
            }else{
                return false;
            }
        }
    }

    private void logRect( String input, Rect in){
        Log.i(input, "left:"+in.left + " top:" + in.top + " right:"+ in.right + " bottom:" + in.bottom);
    }

    /**
     * Holds the state of one region: its rectangle, last event code, skip flag and
     * deferred-removal flag. While it is skipped, updateEvent refuses every change and fire()
     * calls nothing, so the state freezes. After setSkip(false), the next position that differs
     * from the frozen state is reported.
     */
    public static class MonitorRegionObject{
        /**
         * Starts as EVENT_NONE, so the first hover pass reports ENTER or LEAVE for every region
         * that is not skipped.
         */
        int event = QBTV_MouseEventHandler.EVENT_NONE;
        Rect region = null;
        boolean removeNextTime = false;
        boolean isSkip = false;
        OnEventListener  eventListener = null;
        public MonitorRegionObject ( Rect n_region, OnEventListener l){
            region = n_region;
            eventListener = l;
        }

        public boolean updateEvent( int n_event ){
            if( event == n_event || isSkip){
                return false;
            }else{
                event = n_event;
                return true;
            }
        }

        /**
         * Passes the region's current code. With a null listener this does nothing.
         */
        public void fire(){
            if( eventListener != null){
                Log.i("MonitorRegionObject", "fire : isSkip = "+ isSkip() + " " + this.toString());
                if(!isSkip()) {
                    eventListener.onMouseEventTrigger(this, event);
                }
            }
        }

        public  void setSkip( boolean n_isSkip){
            Log.i("MonitorRegionObject", "setSkip "+ n_isSkip +" "+ this.toString());
            isSkip = n_isSkip;
        }

        public boolean isSkip(){
            return isSkip;
        }

        /**
         * Only sets a flag. The entry leaves the map on the next isTriggerEvent pass, so
         * notifyLeaveTouchMode can still notify it before then.
         */
        public void markRemove (){
            removeNextTime = true;
        }

        public boolean needRemove(){
            return removeNextTime;
        }

        public Rect getRegion(){
            return region;
        }
    }


    public interface OnEventListener {
        public void onMouseEventTrigger(MonitorRegionObject eventRegion, int event);
    }
}
