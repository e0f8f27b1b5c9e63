/*
 * Lists the expenses recorded against one trip and compares their total with the trip's cash
 * amount. initComponents reads trip and driver from the intent, loads the trip's Vale from Realm
 * for its caja and folio, and calls getLiquInfo. That posts to get_gastos_viaje and builds
 * Liquidation objects from the reply. It hands them to saveLiq, which upserts them into Realm in
 * an asynchronous transaction while summing non-diesel amounts. The transaction's success callback
 * runs showResultsService to bind the list and print the totals. The same fetch runs on
 * pull-to-refresh and when request 1 returns RESULT_OK.
 */
package com.welderix.maincontainer.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Liquidation;
import com.welderix.maincontainer.Models.Vale;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.LiquidacionesAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiquidacionActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnAdd;
    private ImageView back, no_liqui;
    private TextView totalVale, totalRestante, totalGastado;
    private RecyclerView rv_liqui;
    /**
     * Unmanaged items built from the latest server reply. A new list is started on each successful
     * reply, so the one the adapter holds stays as it is, and it is passed to both saveLiq and the
     * next adapter.
     */
    private List<Liquidation> listLiqui;
    /**
     * totalGasto is recomputed from zero on each save; totalSaldo is caja minus that sum.
     */
    private Double totalSaldo = 0.0, totalGasto = 0.0;
    /**
     * Vale for id_travel, or null when none is stored. Its folio is stamped on every parsed
     * expense, and its caja is the starting cash.
     */
    private Vale vale;
    private Realm realm = Realm.getDefaultInstance();
    private AlertDialog dialog;
    private boolean fromKilometraje;
    /**
     * Empty defaults; Bundle.getString returns null for a key that is absent when other extras are
     * present.
     */
    private String id_travel = "", id_driver="";
    private SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liquidacion);
        initComponents();
    }

    private void initComponents() {
        btnAdd = findViewById(R.id.btn_add_liquidation);
        btnAdd.setOnClickListener(this);
        back = findViewById(R.id.back_liqui);
        back.setOnClickListener(this);
        no_liqui = findViewById(R.id.img_sin_liqui);
        rv_liqui = findViewById(R.id.rv_liquidaciones);
        totalVale = findViewById(R.id.totalVale);
        totalRestante = findViewById(R.id.totalRestante);
        totalGastado = findViewById(R.id.totalGastado);
        swipe = findViewById(R.id.swipe_liqui);
        listLiqui = new ArrayList<>();
        dialog = new SpotsDialog.Builder().setMessage("Cargando")
                .setCancelable(false).setContext(this).build();
        if (getIntent() != null && getIntent().getExtras() != null) {
            id_travel = getIntent().getExtras().getString("id_travel");
            id_driver = getIntent().getExtras().getString("id_driver");
            fromKilometraje = getIntent().getBooleanExtra("fromKilometraje", false);

        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_liqui.setLayoutManager(layoutManager);
        vale = realm.where(Vale.class).equalTo("id_travel", id_travel).findFirst();
        // The caja text "null" counts as no amount, so both totals keep their layout text.
        // Otherwise both show the full cash until expenses are loaded and subtracted.
        if (vale != null && !vale.getCaja().equals("null")) {
            totalVale.setText(vale.getCaja());
            totalRestante.setText(vale.getCaja());
        }
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when the reply arrives, and the list
                // is then fetched again.
                swipe.setRefreshing(false);
                getLiquInfo();
            }
        });
        getLiquInfo();
    }

    @Override
    public void onBackPressed() {
        // From the mileage flow, back opens BaseActivityChofer with request 1 instead of closing.
        // A RESULT_OK from it therefore also triggers a refetch in onActivityResult.
        if (!fromKilometraje) {
            super.onBackPressed();
        } else {
            startActivityForResult(new Intent(this, BaseActivityChofer.class), 1);
        }

    }

    private void checkList() {
        // Shows the empty-state image when the list has no items, and the list otherwise.
        if (listLiqui.size()>0){
            no_liqui.setVisibility(View.GONE);
            rv_liqui.setVisibility(View.VISIBLE);
        } else{
            no_liqui.setVisibility(View.VISIBLE);
            rv_liqui.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_liqui:
                onBackPressed();
                break;
            case R.id.btn_add_liquidation:
                // Passes trip, folio and driver to the expense form; request 1 lets
                // onActivityResult refetch when the form returns RESULT_OK.
                Intent intent = new Intent(this, FormularioLiquidacionesActivity.class);
                intent.putExtra("id_travel", id_travel);
                intent.putExtra("folio", vale != null ? vale.getFolio() : "");
                intent.putExtra("id_driver", id_driver);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getLiquInfo();
            }
        }
    }

    /**
     * Sends id_driver and id_viaje as the POST body. Only a reply with exito equal to 1 has its
     * data array parsed and saved. Any other successful reply still empties listLiqui but leaves
     * the screen as it was. A JSONException from a missing key ends parsing before saveLiq is
     * reached, and request errors are not handled here.
     */
    public void getLiquInfo() {
        Map<String, String> body=new HashMap<>();
        body.put("id_driver",id_driver);
        body.put("id_viaje",id_travel);
        ApiConnection.getInstance().volleyPostRequest(this, "get_gastos_viaje",body, new ApiInterface() {
            //On succes request executed
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    listLiqui = new ArrayList<>();
                    if (response.has("exito")) {
                        if (response.getInt("exito")==1) {
                            JSONArray gastos = response.getJSONArray("data");
                            for (int i = 0; i < gastos.length(); i++) {
                                JSONObject gasto = gastos.getJSONObject(i);
                                Liquidation liquidation = new Liquidation();
                                // Folio comes from the local Vale, not the reply; each other field
                                // is copied by key, e.g. monto into amount and cobrar_a_cliente
                                // into cobrar_cliente.
                                liquidation.setFolio(vale != null ? vale.getFolio() : "");
                                liquidation.setId(gasto.getString("id"));
                                liquidation.setType(gasto.getString("tipo"));
                                liquidation.setAmount(gasto.getString("monto"));
                                liquidation.setAuthorize(gasto.getString("autoriza"));
                                liquidation.setId_travel(gasto.getString("id_viajes"));
                                liquidation.setDescription(gasto.getString("descripcion"));
                                liquidation.setFoto(gasto.getString("foto"));
                                liquidation.setFoto2(gasto.getString("foto2"));
                                liquidation.setFoto3(gasto.getString("foto3"));
                                liquidation.setFoto4(gasto.getString("foto4"));
                                liquidation.setFoto5(gasto.getString("foto5"));
                                liquidation.setFoto6(gasto.getString("foto6"));
                                liquidation.setFoto7(gasto.getString("foto7"));
                                liquidation.setFoto8(gasto.getString("foto8"));
                                liquidation.setFoto9(gasto.getString("foto9"));
                                liquidation.setFoto10(gasto.getString("foto10"));
                                liquidation.setFoto11(gasto.getString("foto11"));
                                liquidation.setFoto12(gasto.getString("foto12"));
                                liquidation.setFoto13(gasto.getString("foto13"));
                                liquidation.setFoto14(gasto.getString("foto14"));
                                liquidation.setFoto15(gasto.getString("foto15"));
                                liquidation.setFoto16(gasto.getString("foto16"));
                                liquidation.setFoto17(gasto.getString("foto17"));
                                liquidation.setFoto18(gasto.getString("foto18"));
                                liquidation.setFoto19(gasto.getString("foto19"));
                                liquidation.setFoto20(gasto.getString("foto20"));
                                liquidation.setCantidad_diesel(gasto.getString("cantidad_diesel"));
                                liquidation.setCobrar_cliente(gasto.getString("cobrar_a_cliente"));
                                listLiqui.add(liquidation);
                            }
                            // The adapter and totals are updated only after this save commits,
                            // through saveLiq's success callback.
                            saveLiq(listLiqui);
                        }
                    }

                } catch (JSONException e) {
                }
            }

            //On error request executed
            @Override
            public void onError(Exception error) {
            }
        });
    }

    /**
     * Upserts each item by id. An existing row is updated in place; otherwise one is created with
     * that id as its primary key, and the fields below are copied onto it.
     */
    private void saveLiq(List<Liquidation> liquidationsList) {
        // Reset before the transaction so that repeated fetches do not add onto the previous sum.
        totalGasto = 0.0;
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                for (Liquidation liquidation : liquidationsList) {
                    Liquidation spec = realm.where(Liquidation.class).equalTo("id", liquidation.getId()).findFirst();
                    if (spec == null) {
                        spec = realm.createObject(Liquidation.class, liquidation.getId());
                    }
                    spec.setType(liquidation.getType());
                    spec.setFoto(liquidation.getFoto());
                    spec.setFoto2(liquidation.getFoto2());
                    spec.setFoto3(liquidation.getFoto3());
                    spec.setFoto4(liquidation.getFoto4());
                    spec.setFoto5(liquidation.getFoto5());
                    spec.setFoto6(liquidation.getFoto6());
                    spec.setFoto7(liquidation.getFoto7());
                    spec.setFoto8(liquidation.getFoto8());
                    spec.setFoto9(liquidation.getFoto9());
                    spec.setFoto10(liquidation.getFoto10());
                    spec.setFoto11(liquidation.getFoto11());
                    spec.setFoto12(liquidation.getFoto12());
                    spec.setFoto13(liquidation.getFoto13());
                    spec.setFoto14(liquidation.getFoto14());
                    spec.setFoto15(liquidation.getFoto15());
                    spec.setFoto16(liquidation.getFoto16());
                    spec.setFoto17(liquidation.getFoto17());
                    spec.setFoto18(liquidation.getFoto18());
                    spec.setFoto19(liquidation.getFoto19());
                    spec.setFoto20(liquidation.getFoto20());
                    spec.setId_travel(liquidation.getId_travel());
                    spec.setFolio(liquidation.getFolio());
                    spec.setAmount(liquidation.getAmount());
                    spec.setDescription(liquidation.getDescription());
                    spec.setAuthorize(liquidation.getAuthorize());
                    spec.setCobrar_cliente(liquidation.getCobrar_cliente());
                    spec.setCantidad_diesel(liquidation.getCantidad_diesel());
                    // Diesel expenses, matched case-insensitively, are stored but left out of the
                    // spent total; e.g. a 1200 non-diesel item and an 800 "Diesel" item give
                    // totalGasto 1200.0.
                    if (!liquidation.getType().equalsIgnoreCase("DIESEL")) {
                        totalGasto = totalGasto + Double.parseDouble(liquidation.getAmount());
                    }

                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Runs only after the transaction has committed, so the totals read here include
                // every parsed item.
                showResultsService();
            }
        });
    }

    /**
     * Binds the parsed list and, when a cash amount exists, shows the remaining amount as caja
     * minus totalGasto. For example, caja "5000" with 1200 spent shows 3800.0 remaining and 1200.0
     * spent. The empty state is updated last.
     */
    private void showResultsService() {
        rv_liqui.setAdapter(new LiquidacionesAdapter(listLiqui,this));
        if (vale != null && !vale.getCaja().equals("null")) {
            totalSaldo = Double.parseDouble(vale.getCaja()) - totalGasto;
            totalRestante.setText(String.valueOf(totalSaldo));
            totalGastado.setText(String.valueOf(totalGasto));
        }
        checkList();
    }
}
