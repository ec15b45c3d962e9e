/*
 * Hosts one screen fragment at a time in R.id.container. onCreate shows Boa_noite only on a fresh
 * start, because after recreation the fragment manager restores the shown fragment itself. The
 * options menu adds one item per title, and onOptionsItemSelected turns that item's id into a new
 * fragment.
 */
package com.app.universal.amizadeamorecarinhocomimagens;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The launcher: shows the Boa Noite screen first, and each of the three screens from the options
 * menu.
 */
public class MainActivity extends FragmentActivity {
    private static final String[] TITLES = {"Boa Noite", "Declaração de Amor", "Feliz"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            show(new Boa_noite());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < TITLES.length; i++) {
            // Both the item id and its order are i, so the switch below must keep 0, 1 and 2 in
            // the same order as TITLES.
            menu.add(Menu.NONE, i, i, TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                show(new Boa_noite());
                return true;
            case 1:
                show(new Declaracao_de_amor());
                return true;
            case 2:
                show(new Feliz());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void show(Fragment screen) {
        // replace removes whatever screen was there. commit only schedules the change, so the new
        // screen appears once the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }
}
