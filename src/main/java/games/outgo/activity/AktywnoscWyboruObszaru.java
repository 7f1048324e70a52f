/*
 * Shows the areas that have at least one path as a two-column grid sorted by technical name, and
 * leads on to path selection. onCreate filters and sorts the areas from DataMgr before handing the
 * list to ObszarAdapter. Tapping a tile calls wyborObszaru, which stores the chosen area in
 * DataMgr so the path screen can read it. przejdzDoWyboruTrasy checks a downloaded route package,
 * stores it and fades out the background before moving on; the image fields it animates are
 * assigned by the subclass once the layout is set.
 */
package games.outgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import games.outgo.R;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.ObszarTransfer;
import games.outgo.transfer.TrasyPackage;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AktywnoscWyboruObszaru extends OutgoActivity {
    ImageView ivTlo;
    ImageView ivGradientBialy;
    ImageView ivLogo;
    /**
     * Areas shown in the grid; filled once in onCreate, and the adapter is given this same list.
     */
    List<ObszarTransfer> obszaryUzywane=new LinkedList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);


        setContentView(R.layout.aktywnosc_wobor_miejsca);


        for(ObszarTransfer o:DataMgr.getInstance().getObszary())
        {
            // Areas whose path-id list is empty are skipped, so an area with no paths never gets a
            // tile.
            if (o.getIdSciezek().size()>0)
                obszaryUzywane.add(o);
        }
        // String.compareTo is case-sensitive, so for example "Zamek" sorts before "rynek" because
        // uppercase letters come first.
        Collections.sort(obszaryUzywane, new Comparator<ObszarTransfer>() {
            @Override
            public int compare(ObszarTransfer object1, ObszarTransfer object2) {
                return object1.getNazwaTechniczna().compareTo(object2.getNazwaTechniczna());
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ObszarAdapter adapter = new ObszarAdapter(this, obszaryUzywane);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    public void wyborObszaru(View v)
    {
        // The tapped view's tag must hold an ObszarTransfer, or the cast fails; DataMgr keeps it
        // as the current area for the path screen.
        DataMgr.getInstance().setObszar((ObszarTransfer) v.getTag());
        Intent intent = new Intent(AktywnoscWyboruObszaru.this, AktywnoscWyborSciezki_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    public void wyborJezyka(View v)
    {
        Intent intent = new Intent(AktywnoscWyboruObszaru.this, AktywnoscWyboruJezyka_.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
    @Override
    public void onBackPressed() {
        // nie wychodzimy z aplikacji
    }

    protected void onResume()
    {
        super.onResume();

        // The dialog is built only on the first resume and attached to rlTop; later resumes reuse
        // it.
        if(okienkoTakNie==null)
            okienkoTakNie = new OkienkoTakNie(this, (ViewGroup) findViewById(R.id.rlTop));
    }

    public void przejdzDoWyboruTrasy(TrasyPackage wynik) {
        // A null package or one with no routes shows a long toast and returns, leaving the stored
        // package and the screen unchanged.
        if (wynik==null) {
            Toast.makeText(AktywnoscWyboruObszaru.this, getString(R.string.nie_pobrano_tras), Toast.LENGTH_LONG).show();
            return;
        }
        else if (wynik.getTrasy().isEmpty()) {
            Toast.makeText(AktywnoscWyboruObszaru.this, getString(R.string.plik_pobrane_trasy_pusty), Toast.LENGTH_LONG).show();
            return;
        }

        DataMgr.getInstance().setTrasyPackage(wynik);

        // animacja

        ivTlo.animate().alpha(0f).setDuration(500).start();
        // Both images fade over 500 ms, but only the gradient's end action starts the path screen,
        // so the switch waits for the fade to finish.
        ivGradientBialy.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AktywnoscWyboruObszaru.this, AktywnoscWyborSciezki_.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }).start();
    }
}
