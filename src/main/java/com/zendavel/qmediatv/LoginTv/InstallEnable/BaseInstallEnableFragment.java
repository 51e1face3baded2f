/*
 * Shared base for the install/enable guided-step pages. It turns a map of per-station command
 * results into one non-focusable row per station and stores a status code in each row's Intent
 * extras; a custom stylist reads that code at every bind to pick the row's text and to show either
 * a loading spinner or a result icon. Subclasses add their own guidance and buttons, and change a
 * row's display by rewriting its extras and asking for a rebind. The map must be set through
 * setEnableInstallMap before the framework builds the actions, otherwise no rows are created.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.util.HashMap;
import java.util.List;

public  abstract class BaseInstallEnableFragment extends GuidedStepFragment {
    /**
     * Extra keys on each row's Intent: KEY_STATUS holds one of the PROCESS_STATUS_* codes, and
     * KEY_INSTALL_PROGRESS holds an integer that is formatted into the downloading and installing
     * strings.
     */
    protected final String KEY_STATUS = "status";
    protected final String KEY_INSTALL_PROGRESS = "install_progress";

    /**
     * Row status codes read by the stylist; 0 to 4 keep the spinner visible, while 5 to 7 hide it
     * and show the ok or error icon.
     */
    protected final int PROCESS_STATUS_PREPARING = 0;
    protected final int PROCESS_STATUS_ENABLING = 1;
    protected final int PROCESS_STATUS_INSTALLING = 2;
    protected final int PROCESS_STATUS_DOWNLOADING = 3;
    protected final int PROCESS_STATUS_DOWNLOAD_COMPLETED = 4;
    protected final int PROCESS_STATUS_COMPLETE = 5;
    protected final int PROCESS_STATUS_ENABLE_FAIL = 6;
    protected final int PROCESS_STATUS_INSTALL_FAIL = 7;

    /**
     * Captured in onCreate and used afterwards by the stylist and the subclasses for strings,
     * results and finishing.
     */
    protected Activity mActivity = null;
    /**
     * Keyed by station id 0 to 2; only the ids present get rows, and the same map object is handed
     * from page to page, so error codes changed on one page are seen by the next.
     */
    public HashMap<Integer, QBW_CommandResultController> mEnableInstallMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because GuidedStepFragment builds its actions inside
        // onCreate, and onCreateActions needs mActivity to resolve the station names.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        if (mEnableInstallMap != null) {
            // station ids: 0 = video, 1 = photo, 2 = music
            for (int appId = 0; appId <= 2; appId++) {
                if (mEnableInstallMap.containsKey(appId)) {
                    QBW_CommandResultController controller = mEnableInstallMap.get(appId);
                    String itemTitle = getStationString(mActivity, appId);
                    Intent intent = new Intent();
                    // Initial status comes from the controller's error code: 112/115 preparing,
                    // 368/371 complete, 119 enable failed, 118 install failed; any other code
                    // leaves the extra unset, and the stylist's default then shows it as
                    // preparing.
                    switch (controller.getErrorCode()) {
                        case 112:
                        case 115:
                            intent.putExtra(KEY_STATUS, PROCESS_STATUS_PREPARING);
                            break;
                        case 368:
                        case 371:
                            intent.putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                            break;
                        case 119:
                            intent.putExtra(KEY_STATUS, PROCESS_STATUS_ENABLE_FAIL);
                            break;
                        case 118:
                            intent.putExtra(KEY_STATUS, PROCESS_STATUS_INSTALL_FAIL);
                            break;
                    }
                    // The row id equals the station id so later findActionById(appId) calls locate
                    // it; the description set here is only a placeholder that the stylist
                    // overwrites on bind.
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(appId)
                            .title(itemTitle)
                            .focusable(false)
                            .intent(intent)
                            .description(R.string.preparing)
                            .editable(false)
                            .build());
                }
            }
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Each bind re-derives the whole row display from the action's Intent extras, so updating
        // the extras and then rebinding is all it takes to change a row.
        return new GuidedActionsStylist() {

            @Override
            public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                // An action with no status extra is shown as preparing.
                switch (action.getIntent().getIntExtra(KEY_STATUS, PROCESS_STATUS_PREPARING)) {
                    case PROCESS_STATUS_PREPARING:
                    default:
                        //default status, just show the preparing...
                        updateStatusViewLoadingView(action, vh.itemView, false, 0,
                                mActivity.getString(R.string.preparing));
                        break;
                    case PROCESS_STATUS_ENABLING:
                        //still processing... show the enabling+loading view
                        updateStatusViewLoadingView(action, vh.itemView, false, 0,
                                mActivity.getString(R.string.enabling));
                        break;
                    case PROCESS_STATUS_INSTALLING:
                        //still processing... show the loading view
                        //add the progress here
                        updateStatusViewLoadingView(action, vh.itemView, false, 0,
                            mActivity.getString(R.string.installing_status_installing, action.getIntent().getIntExtra(KEY_INSTALL_PROGRESS, 0)));
                        break;
                    case PROCESS_STATUS_DOWNLOADING:
                        //still processing... show the loading view
                        //add the progress here
                        updateStatusViewLoadingView(action, vh.itemView, false, 0,
                                mActivity.getString(R.string.installing_status_downloading, action.getIntent().getIntExtra(KEY_INSTALL_PROGRESS, 0)));
                        break;
                    case PROCESS_STATUS_DOWNLOAD_COMPLETED:
                        //still processing... show the loading view
                        updateStatusViewLoadingView(action, vh.itemView, false, 0,
                                mActivity.getString(R.string.dialogProcessing));
                        break;
                    case PROCESS_STATUS_COMPLETE:
                        //completed.
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_ok,
                                mActivity.getString(R.string.completed));
                        break;
                    case PROCESS_STATUS_ENABLE_FAIL:
                        //failed.
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_error,
                                mActivity.getString(R.string.enable_failed));
                        break;
                    case PROCESS_STATUS_INSTALL_FAIL:
                        //failed.
                        updateStatusViewLoadingView(action, vh.itemView, true, R.drawable.ic_status_42_error,
                                mActivity.getString(R.string.install_failed));
                        break;
                }
                // updateStatusViewLoadingView changed the action's description after super had
                // already bound the old one, so the view is refreshed here with the new text.
                vh.getDescriptionView().setText(action.getDescription());
            }

            @Override
            public int onProvideItemLayoutId() {
                // Both overloads return the same layout so that every row has the icon and loading
                // views the status switch looks up.
                return R.layout.guidedactions_installing_enabling;
            }

            @Override
            public int onProvideItemLayoutId(int viewType) {
                return R.layout.guidedactions_installing_enabling;
            }

            // Sets the action's description and toggles the icon and spinner against each other: a
            // shown status makes the icon visible and hides the spinner, and otherwise the
            // reverse; an iconResId of 0 leaves the current image.
            private void updateStatusViewLoadingView(GuidedAction action, View view, boolean isShowStatus, int iconResId, String description) {
                action.setDescription(description);
                ImageView imageView = view.findViewById(R.id.guidedactions_item_icon);
                // Null checks let the same code work with a row layout that lacks either view.
                if (imageView != null) {
                    imageView.setVisibility(isShowStatus ? View.VISIBLE : View.GONE);
                    if (iconResId != 0) {
                        imageView.setImageResource(iconResId);
                    }
                }
                LoadingLinearLayout loadingView = view.findViewById(R.id.guidedactions_loading);
                if (loadingView != null) {
                    loadingView.setVisibility(isShowStatus ? View.GONE : View.VISIBLE);
                }
            }

        };
    }

    /**
     * Must be called before the fragment is created, since the rows are built from this map during
     * onCreate.
     */
    public void setEnableInstallMap(HashMap<Integer, QBW_CommandResultController> enableInstallMap) {
        mEnableInstallMap = enableInstallMap;
    }

    /**
     * Maps a station id to its display name; any id outside 0 to 2 yields an empty title, and the
     * photo name is chosen between two strings by PhotoCommonResource.
     */
    private String getStationString(Context context, int appId) {
        String stationName = "";
        switch (appId) {
            case 0:
                stationName = context.getString(R.string.video_station);
                break;
            case 1:
                stationName = context.getString(PhotoCommonResource.getResource(R.string.qumagie_station, R.string.photo_station));
                break;
            case 2:
                stationName = context.getString(R.string.music_station);
                break;
            default:
                break;
        }
        return stationName;
    }
}
