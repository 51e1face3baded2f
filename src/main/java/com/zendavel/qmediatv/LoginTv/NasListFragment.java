/*
 * Lists the saved NAS servers as one leanback row of cards, up to five, plus a trailing edit card,
 * and starts a login or an edit screen when a card is clicked. Each resume runs
 * AsyncGetServerListTask, which initialises the shared server controller, merges the local TV-box
 * server entry when the device is one, and rebuilds the row only when the stored list differs from
 * mServerList. mServerList is the list the row was built from, and a card's id is its index in it,
 * so clicks, the edit screen and icon refreshes all read that same list. Device-icon updates are
 * received between onStart and onDestroy and rebuild the row from the current list.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.channel.TvUtil;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NasListFragment extends RowsFragment implements IDeviceIcon.DataChangeCallback {
    /**
     * Caps how many server cards are built and how many entries checkServerListChanged compares;
     * servers past the fifth are neither shown nor compared.
     */
    private final int MAX_NAS_LIST_NUM = 5;

    private Activity mActivity = null;
    private QBW_ServerController mServerController = null;
    private ArrayObjectAdapter mRowsAdapter = null;
    private AsyncGetServerListTask mServerListTask = null;
    /**
     * Starts empty in onCreate and is replaced by the controller's list whenever a change is
     * found; card ids index into it.
     */
    private ArrayList<QCL_Server> mServerList = null;
    private Handler mLoginErrorHandler = null;

    /**
     * The rows adapter is attached in the constructor, so the fragment has an adapter before any
     * view is created; later refreshes only clear and refill it.
     */
    public NasListFragment() {
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);

        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mServerList = new ArrayList<QCL_Server>();
        // The controller is fetched once here and the background task reads and changes it; the
        // task stops early if this returns null.
        mServerController = QmediaShareResource.getSingletonObject().getServerController(mActivity);
        mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(mActivity);

        setOnItemViewClickedListener(mOnItemViewClickedLinstener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // start listen nas icon update
        QnapDeviceIcon.addCallback(this);
        // Registration happens in onStart but removal only in onDestroy, so icon callbacks keep
        // arriving while the fragment is stopped.
        QnapDeviceIcon.checkUpdate(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        QnapDeviceIcon.removeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An AsyncTask can run only once, so a fresh task is made whenever the field is null,
        // which onPause and onPostExecute both ensure.
        if(mServerListTask == null) {
            mServerListTask = new AsyncGetServerListTask();
        }

        // Only a PENDING task is started, so a resume while the task is still running does not
        // launch a second one.
        if(mServerListTask.getStatus() != AsyncTask.Status.RUNNING && mServerListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mServerListTask.execute();
        }
    }

    @Override
    public void onPause() {
        mServerListTask = null;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 10 and 30 both expect an equal result code and a "server" extra, and log
        // in with that server using the handler from onCreate.
        if(requestCode == 10) {
            if(resultCode == 10) {
                QCL_Server server = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
        else if(requestCode == 30) {
            if(resultCode == 30) {
                QCL_Server server = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
    }

    private OnItemViewClickedListener mOnItemViewClickedLinstener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The edit card is tested first because EditCard is also a Card; its id is never used
            // to index the server list.
            if(item instanceof EditCard) {
                Intent intent = new Intent();
                intent.setClass(mActivity, EditNasListActivity.class);
                intent.putParcelableArrayListExtra("server_list", mServerList);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                startActivity(intent, bundle);
            }
            else if(item instanceof Card) {
                Card card = (Card) item;
                int id = card.getId();
                // Card ids come from createCardRow's loop index, so the guard skips a stale card
                // whose index no longer exists in mServerList.
                if(id < mServerList.size()) {
                    QCL_Server server = mServerList.get(id);
                    // A remember-password flag of "0" opens the edit screen so credentials can be
                    // entered; any other value logs in directly with a new error handler.
                    if(server.getDoRememberPassword().equals("0")) {
                        Intent intent = new Intent(mActivity, EditNasActivity.class);
                        intent.putExtra("server", server);
                        startActivity(intent);
                    }
                    else {
                        mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(mActivity);
                        QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
                    }
                }
            }
        }
    };

    private void deleteTasServer(QCL_Server deleteServer) {
        QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController();
        // Deletes from the controller only when the server has a non-empty unique ID.
        if (!deleteServer.getUniqueID().equals("")) {
            serverController.deleteServer(deleteServer.getUniqueID());
        }
    }

    /**
     * update tvremote server
     *
     * @param serverinDB The QCL_Server item already saved in DB
     * @param ServerFromRemote The QCL_Server item parsed from Remote
     */
    private void updateRemoteServer(QCL_Server serverinDB, QCL_Server ServerFromRemote) {
        // Copies the stored entry's name and SSL flag onto the remote entry; the port becomes the
        // remote entry's system port when SSL is "0", else the stored entry's system SSL port.
        if(serverinDB != null && ServerFromRemote != null) {
            if (serverinDB.getSSL().equals("0")) {
                ServerFromRemote.setPort(ServerFromRemote.getSystemPort());
            } else {
                ServerFromRemote.setPort(serverinDB.getSystemSSLPort());
            }
            ServerFromRemote.setName(serverinDB.getName());
            ServerFromRemote.setSSL(serverinDB.getSSL());
        }
    }

    private class AsyncGetServerListTask extends AsyncTask<Void, Void, ListRow> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ListRow doInBackground(Void... params) {
            try {
                if(mServerController != null) {
                    mServerController.init();
                }
                else {
                    return null;
                }

                // waiting for server list updated
                while(mServerController.isIniting()) {
                    try {
                        Thread.sleep(300);
                    }
                    catch(InterruptedException error) {
                        DebugLog.log(error);
                        break;
                    }
                }

                // On a TV-box device the stored TV remote entry is reconciled with the box's live
                // info: kept and updated when isSameBoxServer matches, replaced by the converted
                // entry when not, and deleted when no box server is found.
                if (QCL_BoxServerUtil.isTASDevice()) {
                    QCL_Server tvRemoteServer = mServerController.getTVRemoteServer();
                    // The new entry keeps the SSL choice of the stored one; without a stored entry
                    // it defaults to non-SSL.
                    boolean useSSL = false;
                    if (tvRemoteServer != null) {
                        useSSL = tvRemoteServer.isSSL();
                    }
                    QCL_BoxServerInfo tas_server_info = QCL_BoxServerUtil.getTASServer();
                    QCL_Server tas_server = QCL_HelperUtil.convertTASInfoToServer(tas_server_info, useSSL);

                    if (tas_server != null) {
                        tas_server.updateModifiedTime();
                        if (tvRemoteServer != null) {
                            // Builds a box-info object from the stored credentials and both ports
                            // so isSameBoxServer can compare it with the live box.
                            QCL_BoxServerInfo boxServerInfoInDB = new QCL_BoxServerInfo(tvRemoteServer.getUsername(), tvRemoteServer.getPassword());
                            boxServerInfoInDB.setPort(tvRemoteServer.getSystemPort());
                            boxServerInfoInDB.setSslPort(tvRemoteServer.getSystemSSLPort());

                            if (QCL_BoxServerUtil.isSameBoxServer(boxServerInfoInDB, tvRemoteServer.isSSL())) {
                                mServerController.updateServer(tvRemoteServer.getUniqueID(), tvRemoteServer);
                            } else {
                                deleteTasServer(tvRemoteServer);
                                updateRemoteServer(tvRemoteServer, tas_server);
                                mServerController.newServer(tas_server);
                            }
                        } else {
                            updateRemoteServer(tvRemoteServer, tas_server);
                            mServerController.newServer(tas_server);
                        }
                    } else {
                        if (tvRemoteServer != null) {
                            deleteTasServer(tvRemoteServer);
                        }
                    }
                }

                // The first server is captured before the refresh so an empty-to-non-empty change
                // can be detected afterwards.
                QCL_Server firstServer = null;
                if(mServerList != null && !mServerList.isEmpty()) {
                    firstServer = mServerList.get(0);
                }

                // This branch hands the adapter and selection edits to the UI thread and always
                // returns null, so onPostExecute never rebuilds the row itself.
                if(checkServerListChanged(mServerList, mServerController.getServerList())) {
                    mServerList = mServerController.getServerList();
                    ListRow listRow = createCardRow(mServerList);
                    mActivity.runOnUiThread(() -> {
                    mRowsAdapter.clear();
                    mRowsAdapter.add(listRow);
                    if(mActivity instanceof NasListActivity) {
                        ((NasListActivity)mActivity).refreshNasListUi(listRow.getAdapter().size());
                    }

                    if(mRowsAdapter.size() > 0 && mServerList.size() > 0) {
                        setSelectedPosition(0, true, new ListRowPresenterSelectItemViewHolderTask(0));
                    }
                    });

                    QCL_Server firstServerNow = null;
                    if(mServerList != null && !mServerList.isEmpty()) {
                        firstServerNow = mServerList.get(0);
                    }

                    // A channel sync is scheduled only when the list gains its first server, e.g.
                    // 0 servers before and 2 after.
                    if(firstServer == null && firstServerNow != null) {
                        TvUtil.scheduleSyncingChannel(mActivity, false);
                    }
                }
                else {
                    // With no change detected, an empty controller list still schedules a channel
                    // sync.
                    if(mServerController.getServerList().isEmpty()) {
                        TvUtil.scheduleSyncingChannel(mActivity, false);
                    }
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
                DebugLog.log(exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ListRow result) {
            // Skips all UI work when the adapter or controller is missing, leaving mServerListTask
            // set.
            if(mRowsAdapter == null || mServerController == null) {
                return;
            }

            QCL_Server firstServerNow = null;
            if(mServerList != null && !mServerList.isEmpty()) {
                firstServerNow = mServerList.get(0);
            }

            if(result != null) {
                mRowsAdapter.clear();
                mRowsAdapter.add(result);
                if(mActivity instanceof NasListActivity) {
                    ((NasListActivity)mActivity).refreshNasListUi(result.getAdapter().size());
                }

                if(mRowsAdapter.size() > 0 && mServerList.size() > 0) {
                    setSelectedPosition(0, true, new ListRowPresenterSelectItemViewHolderTask(0));
                }
            }

            // Clearing the field lets the next onResume create and run a new task.
            mServerListTask = null;
        }

        private boolean checkServerListChanged(ArrayList<QCL_Server> oriServerList, ArrayList<QCL_Server> newServerList) {
            boolean res = false;

            // Any size difference counts as a change; with equal sizes only the first
            // MAX_NAS_LIST_NUM entries are compared, so with 7 servers each a difference at index
            // 6 reports no change.
            if(oriServerList.size() != newServerList.size()) {
                res = true;
                return res;
            }
            else {
                for(int i = 0; i < oriServerList.size() && i < MAX_NAS_LIST_NUM; i++) {
                    if(oriServerList.get(i).equals(newServerList.get(i))) {
                        // Entries that are equal still count as changed when their
                        // remember-password flag differs, since that flag decides what a click
                        // does.
                        if(!oriServerList.get(i).getDoRememberPassword().equals(newServerList.get(i).getDoRememberPassword())) {
                            res = true;
                            return res;
                        }
                    }
                    else {
                        res = true;
                        return res;
                    }
                }
            }
            return res;
        }
    }

    private ListRow createCardRow(ArrayList<QCL_Server> serverList) {
        CardPresenterSelector cardPresenter = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenter);
        List<Card> cardList = new ArrayList<>();
        CardRow cardRow = new CardRow();

        // Each card's id is its list index; the display model name, lowercased, selects the local
        // icon.
        for(int i = 0; i < serverList.size() && i < MAX_NAS_LIST_NUM; i++) {
            QCL_Server server = serverList.get(i);
            Card card = new Card(Card.Type.NAS_ICON);
            card.setId(i);
            card.setTitle(server.getName());
            card.setDescription(server.getUsername());
            card.setLocalImageResource(server.getDisplayModelName().toLowerCase());
            cardRowAdapter.add(card);
            cardList.add(card);
        }

        // The edit card is added only when there is at least one server; its id is the number of
        // server cards, e.g. 7 servers give cards 0 to 4 and an edit card with id 5.
        if(serverList.size() > 0) {
            EditCard editCard = new EditCard(Card.Type.ICON);
            editCard.setId(cardRowAdapter.size());
            editCard.setTitle(mActivity.getString(R.string.tv_edit_nas));
            editCard.setLocalImageResourceId(R.drawable.ic_settings_settings);
            cardRowAdapter.add(editCard);
            cardList.add(editCard);
        }
        cardRow.setCards(cardList);

        return new CardListRow(cardRowAdapter, cardRow);
    }

    @Override
    public void onDeviceIconDataChanged() {
        // Rebuilds the whole row from mServerList so every card picks up the new icons; the
        // selection is not reset here.
        ListRow listRow = createCardRow(mServerList);
        mRowsAdapter.clear();
        mRowsAdapter.add(listRow);
    }

    private class EditCard extends Card {
        public EditCard(Card.Type type) {
            super(type);
        }
    }
}
