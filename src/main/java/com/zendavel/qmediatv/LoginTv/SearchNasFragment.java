/*
 * A leanback guided-step screen that looks for NAS devices on the local network and lists them as
 * selectable actions. The search starts in onActivityCreated, which posts
 * MSG_THREAD_START_TO_SEARCH_SERVER to mMsgHandler. That message starts the controller on a worker
 * thread and schedules a stop after TIMEOUT_SEATCH_SERVER. The same handler is given to the
 * controller. List messages are converted into mServerList, and the actions are rebuilt from it
 * each time it changes, when the icon helper reports new icons, and when the search stops. A
 * device whose firmware is below the minimum is encoded in its action id, drawn dimmed, and
 * refused on click. Choosing any other device opens EditNasActivity.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchNasFragment extends GuidedStepFragment implements DeviceIconLoadingHelper.UpdateListener {
    protected final String TAG = "SearchNasFragment";

    /**
     * Read in onCreate from leanback's disabled-item alpha dimension. If the lookup throws, the
     * value stays at its default of 0.
     */
    private float mDisabledTextAlpha;

    private float mDisabledDescriptionAlpha;

    /**
     * An action id is the server's list index, plus this value when its firmware is too old. For
     * example, an old device at index 2 gets id 1002, and 1002 % 1000 gives back 2. The scheme
     * holds only while the list has fewer than 1000 entries.
     */
    private final int ACTION_VIEW_TYPE_MASK_DISABLE = 1000;

    private static final int MSG_UPDATE_SERVER_LIST =0;
    private static final int MSG_STOP_TO_SEARCH_SERVER =1;
    private static final int MSG_THREAD_START_TO_SEARCH_SERVER =2;
    /**
     * The search stops 10000 ms after it starts, or after a failure in the start thread.
     */
    protected int TIMEOUT_SEATCH_SERVER  = (int)10000;  //unit:ms
    private Handler delayUpdateHandler;
    private Activity mActivity = null;
    private QtsUdpSearchController mSearchController = null ;
    private ArrayList<QCL_Server> mServerList;
    private final Map<String, BitmapDrawable> mIconMap = new HashMap<>();
    private final Map<String, Boolean> mLoaderTaskMap = new HashMap<>();
    public static final int REQUEST_CODE_EDIT_NAS_ACTIVITY = 0;
    private DisplayImageOptions mOption = QmediaShareResource.NasIconOption;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the list updates and
     * setActions calls it makes run on that thread.
     */
    private Handler mMsgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SERVER_LIST:
                    // Pending list messages of the same kind are dropped, so a burst of updates is
                    // rendered once.
                    mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
                    if (msg.obj != null && msg.obj instanceof ArrayList) {
                        updateServerList((ArrayList<QtsUdpRemoteNAS>) msg.obj);
                    }
                    break;

                case MSG_STOP_TO_SEARCH_SERVER:
                    stopToSearchServer(true);
                    break;
                case MSG_THREAD_START_TO_SEARCH_SERVER:
                    // The controller is started off the handler's thread. If the start throws
                    // here, the stop is still scheduled after the timeout.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startToSearchServer();
                            } catch (Exception e) {
                                DebugLog.log(e);
                                mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEATCH_SERVER);
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        try {
            TypedValue outValue = new TypedValue();
            mActivity.getResources().getValue(R.dimen.lb_guidedactions_item_disabled_text_alpha, outValue, true);
            mDisabledTextAlpha = outValue.getFloat();
            outValue = new TypedValue();
            mActivity.getResources().getValue(R.dimen.lb_guidedactions_item_disabled_description_text_alpha, outValue, true);
            mDisabledDescriptionAlpha = outValue.getFloat();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        delayUpdateHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this point because the controller and the icon helper need the host
        // activity.
        startSearchThread();
    }



    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.tv_search_nas);
        String breadcrumb = null;
        String description = null;
        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // Strips the disabled offset to recover the index into mServerList.
        int index = (int)action.getId() % ACTION_VIEW_TYPE_MASK_DISABLE;
        // An index past the current list, for example after the list shrank, is ignored.
        if(mServerList != null && index < mServerList.size()) {
            QCL_Server theServer = mServerList.get(index);
            // Old-firmware devices stay visible but only show a toast naming the minimum version.
            // The editor is not opened for them.
            if (isInvalidFwVersion(theServer.getFWversion())) {
                String errMsg = mActivity.getResources().getString(R.string.only_support_nas_firmware_version_and_above, "4.3.0");
                QCL_HelperUtil.toastMessage(mActivity, errMsg, Toast.LENGTH_LONG);
                return;
            }

            Intent intent = new Intent();
            intent.setClass(mActivity, EditNasActivity.class);
            intent.putExtra("server", theServer);
            intent.putExtra("isFirstAdd", true);
            // The result comes back in onActivityResult under REQUEST_CODE_EDIT_NAS_ACTIVITY.
            startActivityForResult(intent, REQUEST_CODE_EDIT_NAS_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_NAS_ACTIVITY:
                // When the device is saved, the whole host activity closes. Any other result
                // leaves the list up so another device can be chosen.
                if(resultCode == Activity.RESULT_OK){
                    mActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops without rebuilding actions because the view is gone.
        stopToSearchServer(false);
    }

    private boolean isInvalidFwVersion(String compareVersionStr){
        // An empty firmware string counts as valid, so devices that report no version are enabled.
        if (!compareVersionStr.isEmpty() && !QCL_FirmwareParserUtil.validNASFWversion("4.3.0",
                compareVersionStr)) {
            return true;
        }
        return false;
    }

    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {



            @Override
            public void onBindViewHolder(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                // Dimmed items remain clickable. onGuidedActionClicked is what refuses them.
                if (action.getId() >= ACTION_VIEW_TYPE_MASK_DISABLE) {
                    vh.getTitleView().setAlpha(mDisabledTextAlpha);
                    vh.getDescriptionView().setAlpha(mDisabledDescriptionAlpha);
                }
            }
        };
    }


    private List<GuidedAction> createActionsByServerList(List<QCL_Server> serverlist) {
        List<GuidedAction> actions = new ArrayList<>();
        QCL_Server nas;
        GuidedAction item;
        int actionId = 0;
        if(serverlist != null) {
            for(int i = 0; i < serverlist.size(); i ++) {
                nas = serverlist.get(i);
                String modelName = nas.getDisplayModelName().toLowerCase();
                // Icons are looked up by the lowercased display model name. A device whose icon is
                // not loaded yet is left out until onUpdate rebuilds the list. Because ids use i
                // rather than the position in actions, a skipped entry leaves a gap, and clicks
                // still map to the right server.
                Drawable icon = DeviceIconLoadingHelper.get(getActivity()).getIconDrawable(modelName);
                if (icon == null) {
                    continue;
                }
                // A device with a valid firmware version at index 0 keeps id 0. With old firmware
                // it would get id 1000.
                actionId = i + (isInvalidFwVersion(nas.getFWversion()) ? ACTION_VIEW_TYPE_MASK_DISABLE : 0);
                GuidedAction.Builder b = new GuidedAction.Builder(mActivity);
                b.id(actionId).
                        title(nas.getName()).
                        description(nas.getHost()).
                        editable(false).icon(icon);
                item = b.build();
                actions.add(item);
            }
        }
        return actions;
    }

    private void startSearchThread(){
        Log.i(TAG, "onRefreshClicked");
        // A queued start is cancelled and any running controller is stopped first, so only one
        // search runs at a time. The old results are cleared under the list's lock.
        mMsgHandler.removeMessages(MSG_THREAD_START_TO_SEARCH_SERVER);
        stopToSearchServer(false);
        if(mServerList != null && mServerList.size() > 0) {
            synchronized (mServerList) {
                mServerList.clear();
            }
        }
        mMsgHandler.sendEmptyMessage(MSG_THREAD_START_TO_SEARCH_SERVER);
    }

    protected void startToSearchServer() {
        Log.i(TAG, "startToSearchServer");
        try {
            if(mSearchController == null) {
                // Created lazily because stopToSearchServer nulls the field, so each search gets a
                // fresh controller.
                mSearchController = new QtsUdpSearchController(mActivity, 3, mMsgHandler);
            }
            mSearchController.startSearchNAS();
            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEATCH_SERVER);
            // While searching, icon arrivals call onUpdate so skipped devices appear.
            DeviceIconLoadingHelper.get(getActivity()).addListener(this);
        } catch (Exception e) {
            DebugLog.log(e);
            // On failure the stop runs at once, and the actions are rebuilt from whatever list is
            // present.
            mMsgHandler.sendEmptyMessage(MSG_STOP_TO_SEARCH_SERVER);
        }
    }

    protected void stopToSearchServer(boolean updateUI) {
        DebugLog.log("stopToSearchServer");
        // The listener is removed and the pending list and timer messages are cleared, so a late
        // timer cannot stop a later search.
        DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
        mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
        mMsgHandler.removeMessages(MSG_STOP_TO_SEARCH_SERVER);
        if(mSearchController != null) {
            mSearchController.stopSearchNAS();
            mSearchController = null;
        }
        if (updateUI) {
            // Only the timeout or failure stop passes true. onDestroyView and startSearchThread
            // stop without touching the actions.
            setActions(createActionsByServerList(mServerList));
        }
    }

    protected void updateServerList(ArrayList<QtsUdpRemoteNAS> serverList) {
        Log.i(TAG, "updateServerList");
        // A null or empty result keeps the previous list instead of clearing it, but the actions
        // are still rebuilt.
        if(serverList != null && serverList.size() > 0) {
            if (mServerList != null)
                mServerList.clear();
            else
                mServerList = new ArrayList<>();
            for(int i = 0; i < serverList.size(); i ++) {
                QCL_Server nas = QCL_HelperUtil.convertServerInfo(serverList.get(i));
                // The special-type flag is set only while the controller exists. After a stop, the
                // check is skipped.
                if(mSearchController != null && mSearchController.GetRemoteNASType(serverList.get(i)) == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE) {
                    nas.setIsQGenie(true);
                }
                mServerList.add(nas);
            }
        }
        setActions(createActionsByServerList(mServerList));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is also removed here, in case the fragment is destroyed without passing
        // through a stop.
        DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
    }

    @Override
    public void onUpdate() {
        DebugLog.log( "onUpdate() called" );
        setActions(createActionsByServerList(mServerList));
    }
}
