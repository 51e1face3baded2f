/*
 * Offers sort order and sort type choices and hands the picks back to the calling activity.
 * Through setIntent the host passes the allowed sort type ids and the current order and type; sort
 * orders are always ids 0 and 1. Each id is shown by its name from SortOption's index-to-name map.
 * A checked sub-action's title is mapped back to an id, with ids below 10 treated as order and the
 * rest as type. Nothing is persisted here; onBackPressed places the current order and type on the
 * activity's result with RESULT_OK.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.SortOption;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortFragment extends BaseGuidedStepFragment {

    private Activity mActivity = null;
    /**
     * Both lists hold sort ids that are keys of mIndexNameMap, and the current-order and
     * current-type fields hold ids compared against them, not positions in the lists.
     */
    private ArrayList<Integer> mSortOrderList = null;
    private ArrayList<Integer> mSortTypeList = null;

    protected final String TAG = "SortFragment";

    public static final int ACTION_SORT_ORDER_ID = 0;
    public static final int ACTION_SORT_TYPE_ID = 1;

    public static final String KEY_SORT_TYPE_ID_LIST = "sort_type_id_list";
    public static final String KEY_CURRENT_SORT_ORDER = "current_sort_order";
    public static final String KEY_CURRENT_SORT_TYPE = "current_sort_type";

    private int mCrtSortOrderIndex = 0;
    /**
     * Used when no intent is supplied or it lacks the type extra.
     */
    private int mCrtSortTypeIndex = 100;

    private Map<Integer, String> mIndexNameMap = null;
    private Intent mDataIntent = null;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.sorting);
        Drawable icon = mActivity.getDrawable(R.drawable.ic_setting_sort);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // Loaded before any name lookup, because getActionNameById reads this map.
        mIndexNameMap = SortOption.getIndexNameMap(getActivity());

        mSortOrderList = new ArrayList<>();
        mSortOrderList.add(0);
        mSortOrderList.add(1);

        // The superclass builds the actions during onCreate, so the intent must already be set;
        // without it the order stays 0, the type 100, and no type row appears.
        if (mDataIntent != null) {
            mSortTypeList = mDataIntent.getIntegerArrayListExtra(KEY_SORT_TYPE_ID_LIST);
            mCrtSortOrderIndex = mDataIntent.getIntExtra(KEY_CURRENT_SORT_ORDER, 0);
            mCrtSortTypeIndex = mDataIntent.getIntExtra(KEY_CURRENT_SORT_TYPE, 100);
        }

        // The order row is always added; the type row only when the intent supplied a non-empty id
        // list.
        GuidedAction sortingAction = createParentAction(ACTION_SORT_ORDER_ID, R.string.sort_order, getActionNameById(mCrtSortOrderIndex));
        initSubActions(sortingAction, mSortOrderList, mCrtSortOrderIndex);
        actions.add(sortingAction);
        if (mSortTypeList != null && !mSortTypeList.isEmpty()) {
            GuidedAction typingAction = createParentAction(ACTION_SORT_TYPE_ID, R.string.sort_type, getActionNameById(mCrtSortTypeIndex));
            initSubActions(typingAction, mSortTypeList, mCrtSortTypeIndex);
            actions.add(typingAction);
        } else {
            DebugLog.log(TAG + " - mSortTypeList should't be null or empty");
        }
    }

    @Override public boolean onSubGuidedActionClicked(GuidedAction subAction) {
        if (subAction.isChecked()) {
            // The title is mapped back to its sort id through mIndexNameMap, e.g. picking the name
            // stored under id 1 sets the order to 1, while a type id such as 100 goes to the else
            // branch.
            int sortIndex = QmediaShareResource.getKeyByValue(mIndexNameMap, subAction.getTitle().toString());
            // ids below 10 are sort orders, the rest are sort types
            if (sortIndex < 10) {
                mCrtSortOrderIndex = sortIndex;
                GuidedAction action = findActionById(ACTION_SORT_ORDER_ID);
                action.setDescription(subAction.getTitle().toString());
                notifyActionChanged(findActionPositionById(ACTION_SORT_ORDER_ID));
            } else {
                mCrtSortTypeIndex = sortIndex;
                GuidedAction action = findActionById(ACTION_SORT_TYPE_ID);
                action.setDescription(subAction.getTitle().toString());
                notifyActionChanged(findActionPositionById(ACTION_SORT_TYPE_ID));
            }
            return true;
        }
        return false;
    }

    /**
     * Must be called before the fragment's onCreate for the extras to be read when the actions are
     * built.
     */
    public void setIntent(Intent intent) {
        mDataIntent = intent;
    }

    /**
     * Only sets the result and does not finish the activity; the extras carry ids, e.g. order 1
     * and type 100 when only the order was changed to id 1.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(KEY_CURRENT_SORT_ORDER, mCrtSortOrderIndex);
        intent.putExtra(KEY_CURRENT_SORT_TYPE, mCrtSortTypeIndex);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    private void initSubActions(GuidedAction action, List<Integer> actionList, int defaultIndex) {
        List<GuidedAction> subActions = action.getSubActions();
        subActions.clear();
        for (int i=0; i < actionList.size(); i++) {
            // The entry is checked by comparing its id, unboxed from the list, with defaultIndex,
            // not by its position.
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(getActionNameById(actionList.get(i)))
                    .description("")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked((actionList.get(i) == defaultIndex))
                    .build());
        }
    }

    /**
     * Returns an empty string for ids missing from the map, so a row or sub-action with an unknown
     * id shows a blank label.
     */
    public String getActionNameById(int id) {
        if (mIndexNameMap.containsKey(id)) {
            return mIndexNameMap.get(id);
        }
        return "";
    }

}
