/*
 * Shows the image at the URL in the "image_url" extra using Glide, and closes with a toast if the
 * extra is missing or empty. The close button simply finishes this screen, while the back button
 * opens NotificationActivity with clear-top flags and then finishes.
 */
package in.gov.calvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.gov.calvidex.R;
import in.gov.calvidex.notification.NotificationActivity;

public class FullscreenImageActivity extends BaseActivity {
    private ImageView fullscreenImageView;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        setToolbar();
        setDisplayUpHome();

        setTitle(getString(R.string.app_name));
        fullscreenImageView = findViewById(R.id.fullscreenImageView);
        closeButton = findViewById(R.id.closeButton);

        // Get image URL from intent
        String imageUrl = getIntent().getStringExtra("image_url");

        // A null or empty URL shows a message and finishes. The close listener below is still
        // attached.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Load image using Glide
            Glide.with(this)
                    .load(imageUrl)
                    .into(fullscreenImageView);
        } else {
            Toast.makeText(this, "No Image Available", Toast.LENGTH_LONG).show();
            finish();
        }

        // Close only finishes, unlike back, which goes to the notification screen.
        closeButton.setOnClickListener(v -> {
            finish();
        });
    }
    @Override
    public void onBackPressed() {
        navigateToNotificationActivity();
    }
    private void navigateToNotificationActivity() {
        Intent intent= new Intent(this, NotificationActivity.class);
        // CLEAR_TOP brings an existing NotificationActivity forward by removing the activities
        // above it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
