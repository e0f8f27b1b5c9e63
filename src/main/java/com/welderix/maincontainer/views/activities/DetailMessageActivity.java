/*
 * Shows up to two commits of a stored message and lets the user open either one for editing.
 * initComponents reads the "id" extra, loads the Message from Realm, then fills two display slots
 * from the Commits whose id_message matches. It keeps each slot's commit id so onClick can pass
 * the chosen one to EditDetailMessageActivity under "id".
 */
package com.welderix.maincontainer.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.R;

import io.realm.Realm;
import io.realm.RealmResults;

public class DetailMessageActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView title1, title2, date1, date2, geo1, geo2, body1, body2, btnEdit1, btnEdit2;
    private String id = "";
    private Message message;
    private Realm realm;
    private ImageView arrow;
    /**
     * An empty id means that slot got no commit, and its edit button then does nothing.
     */
    private String id_commit1 = "",id_commit2  ="";

    /**
     * Realm is opened at construction, on the main thread, so the queries in initComponents can
     * run synchronously.
     */
    public DetailMessageActivity() {
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        Toast.makeText(this, "Hola mundo!", Toast.LENGTH_SHORT).show();


        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void initComponents() {
        title1 = findViewById(R.id.txt_title_msn);
        title2 = findViewById(R.id.txt_title2_msn);
        date1  = findViewById(R.id.txt_date_msn);
        date2  = findViewById(R.id.txt_date2_msn);
        geo1   = findViewById(R.id.txt_geo_msn);
        geo2   = findViewById(R.id.txt_geo2_msn);
        body1  = findViewById(R.id.txt_body_msn);
        body2  = findViewById(R.id.txt_body2_msn);
        btnEdit1 = findViewById(R.id.btn_edit_msn);
        btnEdit1.setOnClickListener(this);
        btnEdit2 = findViewById(R.id.btn_edit2_msn);
        btnEdit2.setOnClickListener(this);
        arrow = findViewById(R.id.btn_back_detalle);
        arrow.setOnClickListener(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
        }

        // A missing or empty id matches no message, and then every field stays blank.
        message = realm.where(Message.class).equalTo("id", id).findFirst();

        if (message != null) {
            // No sort is applied, so which commit lands in the first or second slot follows the
            // order the query returns.
            RealmResults<Commits> commits = realm.where(Commits.class).equalTo("id_message", message.getId()).findAll();

            // The size check keeps get from reading past the results, and any commits beyond the
            // second are never shown. Both slots show the message's georeference, not a value from
            // the commit.
            if (commits.size() > 0 && commits.get(0) != null) {
                Commits element = commits.get(0);
                date1.setText(element.getDate() != null ? element.getDate() : "");
                geo1.setText(message.getGeoreference() != null ? message.getGeoreference() : "");
                id_commit1 = element.getId();
                body1.setText(element.getText() != null ? element.getText() : "");
            }

            if (commits.size() > 1 && commits.get(1) != null){
                Commits element = commits.get(1);
                date2.setText(element.getDate() != null ? element.getDate() : "");
                geo2.setText(message.getGeoreference() != null ? message.getGeoreference() : "");
                id_commit2 = element.getId();
                body2.setText(element.getText() != null ? element.getText() : "");
            }


        }
    }

    @Override
    public void onClick(View v) {
        // Each edit button forwards only the commit id of its own slot; the back arrow simply
        // leaves.
        switch (v.getId()) {
            case R.id.btn_edit_msn:
                if (!id_commit1.isEmpty()) {
                    Intent intent = new Intent(this, EditDetailMessageActivity.class);
                    intent.putExtra("id", id_commit1);
                    this.startActivity(intent);
                }
                break;
            case R.id.btn_edit2_msn:
                if (!id_commit2.isEmpty()) {
                    Intent i = new Intent(this, EditDetailMessageActivity.class);
                    i.putExtra("id", id_commit2);
                    this.startActivity(i);
                }
                break;
            case R.id.btn_back_detalle:
                onBackPressed();
                break;
        }
    }
}
