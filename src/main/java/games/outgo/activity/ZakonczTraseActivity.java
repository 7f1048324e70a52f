/*
 * Activity that only ends the running route: once the base onCreate has run, it calls zakonczTrase
 * on the controller and finishes itself at once, without setting any layout. Its other overrides
 * just pass through to the superclass.
 */
package games.outgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import games.outgo.service.KontrolerSciezki;

/******* Bardziej 'znacznik' iż czas zakonczyc trase - konczy trase i zamyka sie
 */
public class ZakonczTraseActivity extends OutgoActivity {


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KontrolerSciezki.getINSTANCE().zakonczTrase();
        finish();
    }
}
