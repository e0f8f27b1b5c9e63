/*
 * Shows one stored comment, picked by the "id" intent extra, with its date, its text and the first
 * asset linked to it. initComponents reads the Commits row and its Assests row from Realm and
 * keeps the asset URL and type in fields. The image click handler later uses those fields to open
 * a PDF through a chooser or to show the picture in a dialog.
 */
package com.welderix.maincontainer.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.R;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class EditDetailMessageActivity extends AppCompatActivity {

    private TextView date, textBody;
    private ImageView image ,arrow;
    private Realm realm = Realm.getDefaultInstance();
    private Commits commit;
    private String id_commmit;
    private Assests assests;
    /**
     * Both start empty so that, with no commit or no asset, the click handler matches neither
     * "pdf" nor "img" and shows the toast.
     */
    private String urlImage = "";
    private String typeImage = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message_detail);
        Toast.makeText(this, "Hola mundo!1", Toast.LENGTH_SHORT).show();

        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void initComponents() {

        date = findViewById(R.id.txt_date_msnDet);
        textBody = findViewById(R.id.et_registro_msnDet);
        image = findViewById(R.id.img_registro_msnDet);
        arrow = findViewById(R.id.arrow_back_msnDet);

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // Without extras nothing is loaded: the date and text keep their layout values, and the
        // image stays visible with an empty type.
        if (getIntent() != null && getIntent().getExtras() != null) {

            id_commmit = getIntent().getExtras().getString("id");
            this.commit = realm.where(Commits.class).equalTo("id", id_commmit).findFirst();

            if (commit != null) {

                date.setText(commit.getDate());
                textBody.setText(commit.getText());
                // Only the first asset whose id_commit equals this commit's id is used; any
                // further assets are ignored.
                assests = realm.where(Assests.class).equalTo("id_commit", commit.getId()).findFirst();

                if (assests != null) {

                    urlImage = assests.getAsset();
                    typeImage = assests.getType();

                } else {

                    image.setVisibility(View.INVISIBLE);

                }
            }

        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type decides the viewer: "pdf" goes to an external app, "img" to the in-app
                // dialog, and anything else gives a toast.
                if (typeImage.equals("pdf")) {

                    pdfSelector(urlImage);

                } else if (typeImage.equals("img")) {

                    popImage(urlImage);

                } else {

                    Toast.makeText(getApplicationContext(), "No se encuentran elementos", Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    private void popImage(String urlImage) {

        View view = View.inflate(this, R.layout.pop_image, null);
        ImageView image_pop = view.findViewById(R.id.image_pop);

        // The dialog is shown before Picasso starts loading, so the picture appears in it once
        // loading finishes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setView(view);
        alertDialogBuilder.show();

        // An empty URL goes straight to the "no elements" drawable, and a failed download falls
        // back to the same drawable.
        if (urlImage.isEmpty()){

            Picasso.get().load(R.drawable.icn_sin_elementos).into(image_pop);

        } else {

            Picasso.get().load(urlImage).error(R.drawable.icn_sin_elementos).into(image_pop);
        }
    }

    private void pdfSelector(String urlPdf) {

        // The URL is opened with ACTION_VIEW inside a chooser titled "Chooser", which lets the
        // user pick the app that shows it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPdf));
        startActivity(Intent.createChooser(browserIntent, "Chooser"));

    }

}
