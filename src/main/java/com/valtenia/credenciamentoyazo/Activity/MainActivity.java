package com.valtenia.credenciamentoyazo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valtenia.credenciamentoyazo.Fragment.TipoEntradaFragment;
import com.valtenia.credenciamentoyazo.R;
import com.valtenia.credenciamentoyazo.Utils.UsuarioUtils;

/**
 * Main screen: the toolbar is the action bar, the body lists the entry types and the menu signs out.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar becomes the action bar before the menu is built, so the logout item has
        // somewhere to show.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TipoEntradaFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            UsuarioUtils.Logout(getApplicationContext());
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing drops this screen from the back stack, so Back from login cannot return to
            // a signed-out main screen.
            finish();
            return true;
        }
        // Other items go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
