package app.playback;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of every screen.
 */
public class BaseActivity extends AppCompatActivity {
}
