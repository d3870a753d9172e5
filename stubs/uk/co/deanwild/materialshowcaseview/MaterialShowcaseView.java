// Stand-in for MaterialShowcaseView: after the delay, a dimmed overlay with the content text is laid over
// the activity (text placed next to the target), shown once per singleUse id, removed on touch (see README).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    /** Holds one boolean per singleUse id that has been shown, keyed by the id. */
    static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final TextView contentView;
    private View target;
    private long delayMillis;
    private String singleUseId;
    private boolean dismissOnTouch;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        setClickable(true);
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                hide();
            }
        });
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    private boolean alreadyShown() {
        return singleUseId != null && prefs().getBoolean(singleUseId, false);
    }

    private void show() {
        if (!alreadyShown()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::attach, delayMillis);
        }
    }

    private void attach() {
        if (alreadyShown() || activity.isFinishing() || activity.isDestroyed() || getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (target != null && target.getHeight() > 0) {
            // The text goes below a target in the upper half of the window, otherwise above it.
            int[] location = new int[2];
            target.getLocationInWindow(location);
            LayoutParams params = (LayoutParams) contentView.getLayoutParams();
            if (location[1] + target.getHeight() / 2 < decor.getHeight() / 2) {
                params.gravity = Gravity.TOP;
                params.topMargin = location[1] + target.getHeight();
            } else {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = decor.getHeight() - location[1];
            }
            contentView.setLayoutParams(params);
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (singleUseId != null) {
            prefs().edit().putBoolean(singleUseId, true).apply();
        }
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        /** Shows the view only if nothing with this id has been shown before. */
        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Schedules the overlay after the delay; returns the (not yet attached) view. */
        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
