/*
 * Fetches the signed-in user's messages from the get_message service and flattens each message's
 * nested commits and their assets into three lists. It upserts those lists into Realm by id, then
 * lists the messages in a RecyclerView or shows an empty-state layout. onViewCreated leads to
 * initComponents, which sends the first request and wires a pull-to-refresh that sends it again.
 * All Realm reads go through the single realm field, while writes run in a background transaction.
 * listMessage is shared state: serviceMessage resets it, onSuccess fills it and checkList renders
 * whatever it holds at the time.
 */
package com.welderix.maincontainer.views.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Notification;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.MessageAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificacionesFragment extends Fragment {
    private Spinner spinner;
    private RecyclerView rv_notification;
    private LinearLayout ly_without;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Realm instance is opened when the fragment is constructed, so it belongs to the thread that
     * creates the fragment and every query here must run on that thread. It is closed in
     * onDestroy; a reply that lands later fails inside serviceMessage's catch.
     */
    private Realm realm = Realm.getDefaultInstance();
    private SharedPreferences sharedPreferences;
    private List<Assests> listAssets;
    private List<Commits> listCommits;
    private List<Message> listMessage;
    /**
     * Distinct container names seen in received messages. getListContainer fills it, and it is
     * never reset, so it grows across refreshes without repeating a name.
     */
    private List<String> listContenedores;
    private List<Notification> listNotification;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notificaciones, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponents(view);
    }

    private void initComponents(View v) {
        listAssets = new ArrayList<>();
        listCommits = new ArrayList<>();
        listMessage = new ArrayList<>();
        sharedPreferences = AppConfig.getInstance().getSettings(getContext());
        rv_notification = v.findViewById(R.id.rv_notification);
        swipeRefreshLayout = v.findViewById(R.id.swipe_noti);
        ly_without = v.findViewById(R.id.ly_without_noti);
        listContenedores = new ArrayList<>();
        listNotification = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is hidden at once, before the reply arrives, so it never stays
                // visible while the request runs. Each pull sends one new request.
                swipeRefreshLayout.setRefreshing(false);
                serviceMessage();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv_notification.setLayoutManager(manager);
        serviceMessage();
        // Unless onSuccess has already run, listMessage is still the empty list serviceMessage
        // just assigned, so the empty-state layout shows first. onSuccess calls checkList again
        // once messages are parsed.
        checkList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Renders listMessage: with at least one message it shows the RecyclerView with a new
     * MessageAdapter, otherwise the empty-state layout. A new adapter is built on every call, so
     * the view holds the list object from that moment, not a later replacement of the field.
     */
    private void checkList() {
        if (listMessage != null && listMessage.size() > 0) {
            rv_notification.setVisibility(View.VISIBLE);
            ly_without.setVisibility(View.GONE);
            Users user = realm.where(Users.class).findFirst();
            // Only the exact type CHOFER sets the adapter's flag to true; every other type gets
            // false. The user is read again from Realm on each call.
            if (user.getType().equals("CHOFER")) {
                rv_notification.setAdapter(new MessageAdapter(listMessage, getActivity(), true));
            } else {
                rv_notification.setAdapter(new MessageAdapter(listMessage, getActivity(), false));
            }
        } else {
            rv_notification.setVisibility(View.GONE);
            ly_without.setVisibility(View.VISIBLE);
        }
    }

    private void getMessageByContainer(String container) {
        // findAll returns live Realm results, so this list must only be read on the thread that
        // owns realm.
        listMessage = realm.where(Message.class).equalTo("container", container).findAll();
        checkList();
    }

    /**
     * Appends each container name not yet in listContenedores, in first-seen order. For example,
     * messages in containers A, B and A add A and then B.
     */
    private void getListContainer(List<Message> list) {
        boolean inList;
        for (Message msg : list) {
            inList = true;
            for (String cont : listContenedores) {
                if (cont.equals(msg.getContainer()))
                    inList = false;
            }
            if (inList)
                listContenedores.add(msg.getContainer());
        }
        new ArrayAdapter<>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_dropdown_item, listContenedores);
    }

    /**
     * Resets the three lists, then posts the user's id to get_message. New lists are assigned
     * rather than cleared, so lists already handed to a running saveMessge transaction stay
     * unchanged.
     */
    private void serviceMessage() {
        listAssets = new ArrayList<>();
        listCommits = new ArrayList<>();
        listMessage = new ArrayList<>();
        HashMap<String, String> request = new HashMap<>();
        Users user = realm.where(Users.class).findFirst();
        request.put("id", user != null ? user.getId() : "");
        ApiConnection.getInstance().volleyPostRequest(getContext(), "get_message", request, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only a reply whose exito is 1 is parsed. Any other reply, or one without
                    // exito, leaves the new lists empty and the shown list as it was.
                    if (response.has("exito"))
                        if (response.getInt("exito") == 1) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            JSONObject jsonBody;
                            // A missing key or a wrong JSON type throws into the catch below,
                            // which drops the whole reply, so nothing is saved or redrawn. A
                            // non-numeric id_point for a driver fails the same way in parseInt.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonBody = jsonArray.getJSONObject(i);
                                Message m = new Message();
                                m.setId(jsonBody.getString("id"));
                                m.setTitle(jsonBody.getString("title"));
                                m.setExcerpt(jsonBody.getString("excerpt"));
                                m.setContainer(jsonBody.getString("container"));
                                m.setDate(jsonBody.getString("date"));
                                m.setType(jsonBody.getString("type"));
                                m.setGeoreference(jsonBody.getString("georeference"));
                                // The message's point is the stored Points id: a driver's points
                                // are keyed by their 0-based index, a client's by the point id,
                                // each followed by the transfer id.
                                String point = jsonBody.getString("id_point");
                                // Example: id_point "3" and id_cnt "12" give "2" + "12" = "212"
                                // for a CHOFER user, and "312" for any other type.
                                m.setId_point((user.getType().equals("CHOFER") ? Integer.parseInt(point) - 1 + "" : point) + jsonBody.getString("id_cnt"));
                                JSONArray body = jsonBody.getJSONArray("body");
                                for (int j = 0; j < body.length(); j++) {
                                    JSONObject bodyCommits = body.getJSONObject(j);
                                    Commits commits = new Commits();
                                    commits.setId(bodyCommits.getString("id"));
                                    // Each commit is linked to its message by the message id, and
                                    // each asset to its commit id, which keeps the three flattened
                                    // lists related once they are stored.
                                    commits.setId_message(jsonBody.getString("id"));
                                    commits.setType(bodyCommits.getString("type"));
                                    commits.setText(bodyCommits.getString("text"));
                                    commits.setDate(bodyCommits.getString("date"));
                                    JSONArray assets = bodyCommits.getJSONArray("assets");
                                    for (int k = 0; k < assets.length(); k++) {
                                        Assests assests = new Assests();
                                        JSONObject jsonAsset = assets.getJSONObject(k);
                                        assests.setId(jsonAsset.getString("id"));
                                        assests.setId_commit(bodyCommits.getString("id"));
                                        // An asset with a pdf key is stored as pdf. Any other
                                        // asset is taken as an image and must carry an img key, or
                                        // getString throws and the reply is dropped.
                                        if (jsonAsset.has("pdf")) {
                                            assests.setType("pdf");
                                            assests.setAsset(jsonAsset.getString("pdf"));
                                        } else {
                                            assests.setType("img");
                                            assests.setAsset(jsonAsset.getString("img"));
                                        }
                                        listAssets.add(assests);
                                    }
                                    listCommits.add(commits);
                                }
                                listMessage.add(m);
                            }
                            // The save runs in the background while checkList renders the
                            // in-memory list right away, so the screen does not wait for the
                            // write.
                            saveMessge(listMessage, listCommits, listAssets);
                            checkList();
                            getListContainer(listMessage);
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A failed request changes nothing on screen; the adapter keeps the list object it was
            // last given.
            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * Upserts by primary key: each row is looked up by id and created with that id if absent, then
     * its other fields are overwritten. Rows missing from the reply are never deleted. It runs on
     * a background thread with its own instance, inRealm, which is why every query here uses
     * inRealm and not the realm field.
     */
    private void saveMessge(List<Message> list, List<Commits> commits, List<Assests> assests) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm inRealm) {
                Message message;
                for (int i = 0; i < list.size(); i++) {
                    Message msg = list.get(i);
                    message = inRealm.where(Message.class).equalTo("id", msg.getId()).findFirst();
                    if (message == null)
                        message = inRealm.createObject(Message.class, msg.getId());
                    message.setTitle(msg.getTitle());
                    message.setExcerpt(msg.getExcerpt());
                    message.setContainer(msg.getContainer());
                    message.setDate(msg.getDate());
                    message.setType(msg.getType());
                    message.setGeoreference(msg.getGeoreference());
                    message.setId_point(msg.getId_point());
                }
                Commits commit;
                for (int i = 0; i < commits.size(); i++) {
                    Commits item = commits.get(i);
                    commit = inRealm.where(Commits.class).equalTo("id", item.getId()).findFirst();
                    if (commit == null)
                        commit = inRealm.createObject(Commits.class, item.getId());
                    commit.setId_message(item.getId_message());
                    commit.setDate(item.getDate());
                    commit.setText(item.getText());
                    commit.setType(item.getType());
                }
                Assests asset;
                for (int i = 0; i < assests.size(); i++) {
                    Assests item = assests.get(i);
                    asset = inRealm.where(Assests.class).equalTo("id", item.getId()).findFirst();
                    if (asset == null)
                        asset = inRealm.createObject(Assests.class, item.getId());
                    asset.setId_commit(item.getId_commit());
                    asset.setType(item.getType());
                    asset.setAsset(item.getAsset());
                }
            }
        });
    }
}
