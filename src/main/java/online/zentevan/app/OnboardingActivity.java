/*
 * Walks the user through five pages of title and body text, with a dot row marking the current
 * page. step indexes the parallel titles and bodies arrays. Next advances and re-renders; on the
 * last page, like Skip, it marks onboarding done in Prefs and replaces this screen with
 * MainActivity.
 */
package online.zentevan.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class OnboardingActivity extends BaseActivity {

    /**
     * step is not saved in the Bundle, so a recreated activity starts again at the first page.
     */
    private int step = 0;

    private final int[] titles = { R.string.ob1_title, R.string.ob2_title, R.string.ob3_title, R.string.ob4_title, R.string.ob5_title };
    private final int[] bodies = { R.string.ob1_body, R.string.ob2_body, R.string.ob3_body, R.string.ob4_body, R.string.ob5_body };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Skin.apply(this);
        setContentView(R.layout.activity_onboarding);

        TextView title = findViewById(R.id.obTitle);
        TextView body = findViewById(R.id.obBody);
        TextView dots = findViewById(R.id.obDots);
        Button next = findViewById(R.id.obNext);

        findViewById(R.id.obSkip).setOnClickListener(v -> {
            Prefs.setOnboarded();
            go();
        });

        render(title, body, dots, next);

        next.setOnClickListener(v -> {
            // Example: on step 4 the button shows ob_start; tapping it makes step 5, which equals
            // the length, so the flow finishes instead of indexing past the arrays.
            step++;
            if (step >= titles.length) {
                Prefs.setOnboarded();
                go();
            } else {
                render(title, body, dots, next);
            }
        });
    }

    private void go() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes onboarding from the back stack, so pressing back from MainActivity does
        // not return here.
        finish();
    }

    private void render(TextView title, TextView body, TextView dots, Button next) {
        title.setText(titles[step]);
        body.setText(bodies[step]);
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            // The current page gets a filled circle and the others a hollow one, so step 1 renders
            // "○ ● ○ ○ ○ ".
            d.append(i == step ? "\u25CF " : "\u25CB ");
        }
        dots.setText(d.toString());
        next.setText(step == titles.length - 1 ? R.string.ob_start : R.string.ob_next);
    }
}
