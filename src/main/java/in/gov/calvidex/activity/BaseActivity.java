package in.gov.calvidex.activity;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.gov.calvidex.R;
import in.gov.calvidex.notification.NotificationActivity;

/**
 * Base of the app's screens: the layout's toolbar as action bar, and the menu items they share.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar and returns it.
     */
    public ActionBar setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return getSupportActionBar();
    }

    public void setDisplayUpHome() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, EditProfileActivity.class));
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
