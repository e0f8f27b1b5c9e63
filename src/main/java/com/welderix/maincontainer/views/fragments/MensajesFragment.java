/*
 * Inflates the activity_message layout and binds the point-number text, the check-in and check-out
 * text views and their two edit buttons. initComponents also builds a loading dialog, but it
 * attaches no listeners and fills in no text.
 */
package com.welderix.maincontainer.views.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.R;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.List;

public class MensajesFragment extends Fragment {
    private List<Commits> commitsList;
    private List<Assests> assestsList;
    private TextView txt_numPoint, txtBodyIn, txtBodyOut;
    private ImageView btnEditCheckin, btnEditCheckout;
    private AlertDialog dialog;
    /**
     * Opened when the fragment is constructed, on the thread that builds it.
     */
    private Realm realm = Realm.getDefaultInstance();
    private Message message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False for attachToRoot because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_message, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    private void initComponents(View view) {
        // Built with the "Cargando" message from the fragment's context; it is not shown during
        // setup.
        dialog = new SpotsDialog.Builder().setContext(getContext()).setMessage("Cargando").build();
        btnEditCheckin = view.findViewById(R.id.btn_edit_checkin);
        btnEditCheckout = view.findViewById(R.id.btn_edit_checkout);
        txt_numPoint = view.findViewById(R.id.txt_num_point);
        txtBodyIn = view.findViewById(R.id.txt_checkin_body);
        txtBodyOut = view.findViewById(R.id.txt_checkout_body);
    }
}
