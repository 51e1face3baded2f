/*
 * Base fragment for a TV screen that lists NAS devices found on the network, with Refresh and
 * Manual buttons and a detail panel. fragmentIsReady sets up a single-column list whose clicks and
 * selections come back to this fragment, wires both buttons, caches the detail views and label
 * strings, and then calls initSearchNasContent so the subclass can fill the list. Selecting a list
 * item hides the search logo, shows the detail panel and passes the holder to the subclass's
 * updateNasDetailInfo. Focusing the Refresh button brings the logo back in place of the panel.
 */
package com.lanmetro.base.tv.Fragment.Login;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.tv.Adapter.QBTV_SearchNasListRecyclerViewAdapter;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_OnRecyclerViewItemClickListener;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_OnRecyclerViewItemSelectedListener;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_RecyclerViewHolder;
import com.lanmetro.base.tv.Fragment.Base.QBTV_ContainerSizeFragment;
import com.lanmetro.base.tv.R;
import com.lanmetro.base.tv.Widget.QBTV_GridLayoutManager;

public abstract class QBTV_SearchNasFragment  extends QBTV_ContainerSizeFragment
        implements QBTV_OnRecyclerViewItemClickListener, QBTV_OnRecyclerViewItemSelectedListener {

    /**
     * Detail-panel views are looked up in initNasDetailInfoUI, so they stay null until
     * fragmentIsReady has run.
     */
    protected TextView mDetailNasName;
    protected TextView mDetailHostIP;
    protected ImageView mDetailNasIcon;
    protected TextView mDetailPort;
    protected TextView mDetailModel;
    protected TextView mDetailFW;
    /**
     * Label prefixes start empty and are replaced with string resources in initNasDetailInfoUI;
     * each value shown in the panel is appended to one of them.
     */
    protected String tv_nas_host_ip = "";
    protected String tv_nas_model = "";
    protected String tv_nas_fw_version = "";
    protected String tv_nas_port = "";
    /**
     * Stays null if the layout has no list view, because the adapter is only created when
     * getNasListRecyclerView finds one.
     */
    protected QBTV_SearchNasListRecyclerViewAdapter adaptrt = null;

    @Override
    protected int getFragmentContainerSize() {
        return 1;
    }

    @Override
    protected int getFragmentContainerLayoutId() {
        // This layout must contain every id looked up below: the list, both buttons, the search
        // logo, the info container and the six detail views.
        return R.layout.qbtv_fragment_search_nas;
    }

    @Override
    protected void fragmentIsReady(Bundle savedInstanceState) {
        RecyclerView recyclerView = getNasListRecyclerView();
        if (recyclerView != null) {
            // Span count 1 in vertical orientation gives a plain one-column list.
            QBTV_GridLayoutManager gridLayoutManager = new QBTV_GridLayoutManager(getActivity(), 1, QBTV_GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            adaptrt = new QBTV_SearchNasListRecyclerViewAdapter(getActivity());
            // The first row is not focused automatically when the adapter initializes.
            adaptrt.setFirstItemFocusOnInitialization(false);
            adaptrt.setOnItemClickListener(this);
            adaptrt.setOnItemSelectedListener(this);
            recyclerView.setAdapter(adaptrt);
        }
        // The buttons are looked up without a null check, so a layout without them throws here,
        // even when the list is present.
        getFragmentView().findViewById(R.id.qbtv_btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClicked();
            }
        });
        getFragmentView().findViewById(R.id.qbtv_btn_refresh).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The fragment view is checked again because this listener can fire after the
                // fragment's view is gone.
                if (hasFocus && getFragmentView() != null) {
                    showSearchNasLogo(true);
                }
            }
        });
        getFragmentView().findViewById(R.id.qbtv_btn_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualClicked();
            }
        });
        // Views and labels are cached before the subclass hook runs, so initSearchNasContent can
        // already call updateNasDetailInfo.
        initNasDetailInfoUI(getFragmentView());
        initSearchNasContent();
    }

    /**
     * Hook for the subclass to start filling the list once all views are wired.
     */
    protected abstract void initSearchNasContent();

    protected abstract void onRefreshClicked();

    protected abstract void onManualClicked();

    @Override
    public void onRecyclerViewItemSelected(QBTV_RecyclerViewHolder holder, View itemView, int position, long id) {
        showSearchNasLogo(false);
        updateNasDetailInfo(holder);
    }

    /**
     * Subclass reads the item behind the holder and usually passes its fields to the six-argument
     * overload.
     */
    protected abstract void updateNasDetailInfo(QBTV_RecyclerViewHolder holder);

    /**
     * Losing the selection changes nothing, so the panel keeps showing the last selected NAS.
     */
    @Override
    public void onRecyclerViewNothingSelected(QBTV_RecyclerViewHolder holder) {
    }

    protected RecyclerView getNasListRecyclerView() {
        // Returns null when the fragment has no view, so callers must check the result.
        return getFragmentView() == null ? null : (RecyclerView) getFragmentView().findViewById(R.id.qbtv_rv_nas_list);
    }

    /**
     * true shows the logo and hides the info container, and false does the opposite; GONE means
     * the hidden view takes no space. Visibility is set only when it differs from the current
     * state.
     */
    protected void showSearchNasLogo(boolean showSearchNas) {
        if (getFragmentView() != null) {
            if (getFragmentView().findViewById(R.id.qbtv_iv_search_nas).getVisibility() != (showSearchNas ? View.VISIBLE : View.GONE)) {
                getFragmentView().findViewById(R.id.qbtv_iv_search_nas).setVisibility((showSearchNas ? View.VISIBLE : View.GONE));
            }
            if (getFragmentView().findViewById(R.id.qbtv_ll_nas_info_container).getVisibility() != (showSearchNas ? View.GONE : View.VISIBLE)) {
                getFragmentView().findViewById(R.id.qbtv_ll_nas_info_container).setVisibility((showSearchNas ? View.GONE : View.VISIBLE));
            }
        }
    }

    private void initNasDetailInfoUI(View rootView) {
        mDetailNasIcon = (ImageView) rootView.findViewById(R.id.qbtv_iv_nas_icon);
        mDetailNasName = (TextView) rootView.findViewById(R.id.qbtv_tv_nas_name);
        mDetailHostIP = (TextView) rootView.findViewById(R.id.qbtv_tv_nas_ip);
        mDetailPort = (TextView) rootView.findViewById(R.id.qbtv_tv_nas_port);
        mDetailModel = (TextView) rootView.findViewById(R.id.qbtv_tv_nas_model);
        mDetailFW = (TextView) rootView.findViewById(R.id.qbtv_tv_nas_firmware_version);

        tv_nas_host_ip = getResources().getString(R.string.qbtv_nas_host_ip);
        tv_nas_model = getResources().getString(R.string.qbtv_nas_model);
        tv_nas_fw_version = getResources().getString(R.string.qbtv_nas_fw_version);
        tv_nas_port = getResources().getString(R.string.qbtv_nas_port);
    }

    /**
     * Each text is a label followed directly by the value with nothing added in between, so any
     * separator must come from the string resource. It needs fragmentIsReady to have run, or the
     * view fields are still null.
     */
    protected void updateNasDetailInfo(int nasIcon, String nasName, String HostIP, String Port, String Model, String FW) {
        mDetailNasIcon.setImageResource(nasIcon);
        mDetailNasName.setText(nasName);
        mDetailHostIP.setText(tv_nas_host_ip + HostIP);
        mDetailPort.setText(tv_nas_port + Port);
        mDetailModel.setText(tv_nas_model + Model);
        mDetailFW.setText(tv_nas_fw_version + FW);
    }
}
