/*
 * Shows an error screen, built from a view binding, whose restart button closes this activity and
 * starts SplashScreen so the user re-enters the app from its start.
 */
package tr.brirovex.istanbul.farmasi.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.error.ActErrorBinding;

import androidx.appcompat.app.AppCompatActivity;

public class ActError extends AppCompatActivity {
    public ActErrorBinding binding;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActErrorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack; startActivity still
                // runs because finish only takes effect after the handler returns.
                finish();
                Intent intent = new Intent(ActError.this, SplashScreen.class);
                startActivity(intent);
            }
        });
    }
}
