/*
 * Shows the check-in and check-out texts stored in Realm for one message or one point, plus the
 * point's name and times. initComponents picks a mode from the intent extras: with "id_message" it
 * loads that message's commits directly, otherwise with "id_point" it loads the first message of
 * that point and its commits. The first commit is treated as the check-in and the second as the
 * check-out, and the edit buttons forward the chosen commit to MessageEditActivity.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.R;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back, btnEditCheckin, btnEditCheckout;
    private TextView txt_numPoint, txtBodyIn, txtBodyOut, date_in, date_out;
    private Message message;
    /**
     * Starts empty so the size checks in onClick hold when no extras were given; initComponents
     * replaces it with a Realm query result.
     */
    private List<Commits> commitsList = new ArrayList<>();
    private List<Assests> assestsList;
    private AlertDialog dialog;
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Filled from the extras; getStringExtra can set them to null, which the checks in
     * initComponents allow for.
     */
    private String id_message = "", id_point = "",id_commit ="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initComponents();
    }

    private void initComponents() {
        dialog = new SpotsDialog.Builder().setContext(this).setMessage("Cargando").build();
        btnEditCheckin = findViewById(R.id.btn_edit_checkin);
        btnEditCheckin.setOnClickListener(this);
        btnEditCheckout = findViewById(R.id.btn_edit_checkout);
        btnEditCheckout.setOnClickListener(this);
        back = findViewById(R.id.arrow_back_message);
        back.setOnClickListener(this);

        txt_numPoint = findViewById(R.id.txt_num_point);
        txtBodyIn = findViewById(R.id.txt_checkin_body);
        txtBodyOut = findViewById(R.id.txt_checkout_body);
        date_in = findViewById(R.id.date_checkin);
        date_out = findViewById(R.id.date_checkout);

        assestsList = new ArrayList<>();

        if (getIntent() != null && getIntent().getExtras() != null) {
            id_message = getIntent().getStringExtra("id_message");
            id_point = getIntent().getStringExtra("id_point");
            id_commit = getIntent().getStringExtra("id_commit");
            // Message mode takes precedence: id_point is only used when id_message is null or
            // empty.
            if (id_message != null && !id_message.isEmpty()) {
                message = realm.where(Message.class).equalTo("id", id_message).findFirst();

                // Commits are used in the order Realm returns them; index 0 fills the check-in
                // text and index 1 the check-out text, so a single commit leaves the check-out
                // text empty.
                commitsList = realm.where(Commits.class).equalTo("id_message", id_message).findAll();

                // Gathers the attachments of every commit of the message into assestsList.
                for (int i = 0; i < commitsList.size(); i++) {
                    assestsList.addAll(realm.where(Assests.class).equalTo("id_commit", commitsList.get(i).getId()).findAll());

                }

                txtBodyIn.setText(commitsList.size() > 0 ? commitsList.get(0).getText() : "");
                txtBodyOut.setText(commitsList.size() > 1 ? commitsList.get(1).getText() : "");

                // The "check" extra decides which edit button stays visible; any other value, or
                // none, leaves both as the layout defines them.
                String check = getIntent().getStringExtra("check");
                if (check != null && check.equals("checkIn")) {
                    btnEditCheckin.setVisibility(View.VISIBLE);
                    btnEditCheckout.setVisibility(View.INVISIBLE);
                } else if (check != null && check.equals("checkOut")) {
                    btnEditCheckin.setVisibility(View.INVISIBLE);
                    btnEditCheckout.setVisibility(View.VISIBLE);
                }
            } else if (id_point != null && !id_point.equals("")) {
                // Only the first message found for the point supplies commitsList, so the edit
                // buttons act on that message's commits.
                message = realm.where(Message.class).equalTo("id_point", id_point).findFirst();
                if (message != null)
                    commitsList = realm.where(Commits.class).equalTo("id_message", message.getId()).findAll();

                // Collects the commits and then the attachments of every message of the point into
                // local lists, which are printed to standard output.
                List<Message> messageList = realm.where(Message.class).equalTo("id_point", id_point).findAll();
                List<Commits> commitsLis = new ArrayList<>();
                List<Assests> assestsLis = new ArrayList<>();

                for (Message mes : messageList)
                    commitsLis.addAll(realm.where(Commits.class).equalTo("id_message", mes.getId()).findAll());

                for (Commits com : commitsLis)
                    assestsLis.addAll(realm.where(Assests.class).equalTo("id_commit", com.getId()).findAll());

                System.out.println(assestsLis);

                // The "position" extra sets the title here, but the point's name replaces it below
                // when the point is found.
                txt_numPoint.setText(getIntent().getStringExtra("position"));

                if (commitsList.size() > 0) {
                    txtBodyIn.setText(commitsList.get(0) != null ? commitsList.get(0).getText() : "");
                    txtBodyOut.setText(commitsList.size() > 1 && commitsList.get(1) != null ? commitsList.get(1).getText() : "");
                }
            }

            // Both modes end here; with no message the point stays null and the title and time
            // fields keep their current text.
            Points points = message == null ? null : realm.where(Points.class).equalTo("id", message.getId_point()).findFirst();
            if (points != null) {
                txt_numPoint.setText(points.getName());
                if (!message.getDate().isEmpty())
                    date_in.setText(points.getCheckin());
                if (!points.getCheckout().isEmpty())
                    date_out.setText(points.getCheckout());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_back_message:
                onBackPressed();
                break;
            case R.id.btn_edit_checkin:
                // Check-in editing needs at least one commit; with none the tap does nothing.
                if (commitsList.size() < 1) break;
                Intent intent = new Intent(this, MessageEditActivity.class);
                intent.putExtra("id_message", id_message);
                intent.putExtra("id_commit", commitsList.get(0).getId());
                intent.putExtra("check","In");
                intent.putExtra("message", commitsList.get(0).getText() != null ? commitsList.get(0).getText() : "");
                startActivity(intent);
                break;
            case R.id.btn_edit_checkout:
                // Check-out editing needs a second commit; with fewer the tap does nothing.
                if (commitsList.size() < 2) break;
                Intent intent1 = new Intent(this, MessageEditActivity.class);
                intent1.putExtra("id_message", id_message);
                intent1.putExtra("id_commit", commitsList.get(1).getId());
                intent1.putExtra("check","Out");
                // The position sent is the first character of the message's id_point read as a
                // digit plus one, for example "3..." gives "4"; a non-digit first character makes
                // Integer.parseInt throw NumberFormatException.
                intent1.putExtra("position", String.valueOf(Integer.parseInt(String.valueOf(message.getId_point().charAt(0))) + 1));
                intent1.putExtra("message", commitsList.get(1).getText() != null ? commitsList.get(1).getText() : "");
                startActivity(intent1);
                break;
        }
    }
}
