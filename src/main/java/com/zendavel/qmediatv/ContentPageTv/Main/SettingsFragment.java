/*
 * Shows settings as a single row of four cards built from settingsStringIdArray inside a hosting
 * browse fragment. Each card's id is its index in that array. A click maps the id back to its
 * string resource and opens OptionsActivity with an option_index extra. Only the login card is
 * started for a result, and a RESULT_OK from it finishes the hosting activity with RESULT_OK as
 * well.
 */
package com.zendavel.qmediatv.ContentPageTv.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseRowsFragment {

    /**
     * Used when starting the login options and matched in onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN_SETTINGS = 0;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Array order gives the card ids: 0 login, 1 video, 2 photo, 3 music. The click switch and
     * getImageIdByTitle match entries by value, so new entries need cases in both.
     */
    private int settingsStringIdArray[] = {R.string.settings_card_login, R.string.settings_card_video,R.string.settings_card_photo,R.string.settings_card_music};

    /**
     * Created and set here so the adapter exists before onCreate fills it.
     */
    public SettingsFragment() {
        ListRowPresenter selector = new ListRowPresenter();
        mRowsAdapter = new ArrayObjectAdapter(selector);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
        // The card row is added only when the adapter is empty, so running onCreate again on the
        // same instance adds no second row.
        if (mRowsAdapter.size() == 0) {
            mRowsAdapter.add(createCardRow());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        QmediaShareResource.setBackgroundImage(mActivity, view, R.drawable.bg_main_page);
        // Reports to the hosting browse fragment that this page's data is ready; skipped when
        // there is no main-fragment adapter.
        if (getMainFragmentAdapter() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initBrowseTitleButton(Context context, LinearLayout browse_title_button_layout, SearchOrbView browse_title_button_search) {
        // Only the search orb is hidden; no title buttons are added.
        browse_title_button_search.setVisibility(View.GONE);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings);
    }

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Example: the photo card has id 2, settingsStringIdArray[2] is settings_card_photo,
            // so OptionsActivity starts with option_index 5. Login uses startActivityForResult
            // with REQUEST_CODE_LOGIN_SETTINGS, the others plain startActivity; items that are not
            // Card are ignored.
            if (item instanceof Card) {
                int id = ((Card) item).getId();
                Intent i = new Intent(mActivity, OptionsActivity.class);
                // The scene-transition options are built from the hosting activity and passed with
                // every launch.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(SettingsFragment.this.getActivity()).toBundle();
                switch ((int)(settingsStringIdArray[id])){
                    case R.string.settings_card_login:
                        i.putExtra("option_index", 3);
                        SettingsFragment.this.startActivityForResult(i, REQUEST_CODE_LOGIN_SETTINGS, bundle);
                        break;
                    case R.string.settings_card_video:
                        i.putExtra("option_index", 4);
                        SettingsFragment.this.startActivity(i, bundle);
                        return;
                    case R.string.settings_card_photo:
                        i.putExtra("option_index", 5);
                        SettingsFragment.this.startActivity(i, bundle);
                        return;
                    case R.string.settings_card_music:
                        i.putExtra("option_index", 6);
                        SettingsFragment.this.startActivity(i, bundle);
                        return;
                    default:
                        break;
                }

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the login request is handled; any other request code or result is ignored.
        if (requestCode == REQUEST_CODE_LOGIN_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        }
    }

    private ListRow createCardRow() {
        // Each card goes into both the adapter, which the row displays, and the CardRow list that
        // CardListRow carries. All cards are SETTING_ONE_LINE with one shared background color, a
        // title from the string resource and an image from getImageIdByTitle.
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter cardListRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

        List<Card> cardRowCardList = new ArrayList<>();
        CardRow cardRow = new CardRow();

        String background = "#DCF4FE";
        for (int i = 0; i < settingsStringIdArray.length; i++) {
            Card card = new Card(Card.Type.SETTING_ONE_LINE);
            card.setId(i);
            card.setTitle(mActivity.getString(settingsStringIdArray[i]));
            card.setBackgroundColor(background);
            card.setLocalImageResourceId(getImageIdByTitle(settingsStringIdArray[i]));
            cardListRowAdapter.add(card);
            cardRowCardList.add(card);
        }

        cardRow.setCards(cardRowCardList);
        // The row header has an empty title.
        HeaderItem header = new HeaderItem("");
        return new CardListRow(header, cardListRowAdapter, cardRow);
    }

    /**
     * Maps a settings string id to its drawable; an id with no case gets the login image.
     */
    private int getImageIdByTitle(int resourceId) {
        switch (resourceId){
            case R.string.settings_card_login:
                return R.drawable.main_page_settings_login;
            case R.string.settings_card_video:
                return R.drawable.main_page_settings_video;
            case R.string.settings_card_photo:
                return R.drawable.main_page_settings_photo;
            case R.string.settings_card_music:
                return R.drawable.main_page_settings_music;
        }
        return R.drawable.main_page_settings_login;
    }

}
