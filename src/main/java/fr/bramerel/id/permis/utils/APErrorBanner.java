/*
 * Slide-in error banner working on a screen's own layout. The constructor finds errorLinearLayout,
 * errorTextView and generalLayout, then places the banner just below generalLayout once layout has
 * happened. showErrorView sets the text and, if the banner is hidden, slides it up 58 dp and
 * schedules closeErrorView 5 s later. closeErrorView slides it back and hides it when the
 * animation ends.
 */
package fr.bramerel.id.permis.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.bramerel.id.permis.models.APResultFlux;

/**
 * The error banner of the newer screens (errorLinearLayout under generalLayout), with the same
 * slide and the same 5 s auto close as the banners of the other fragments.
 */
public class APErrorBanner {

    private final Context context;
    private final LinearLayout errorLinearLayout;
    private final TextView errorTextView;

    public APErrorBanner(Context context, View view) {
        this.context = context;
        errorLinearLayout = view.findViewById(fr.bramerel.id.permis.R.id.errorLinearLayout);
        errorTextView = view.findViewById(fr.bramerel.id.permis.R.id.errorTextView);
        errorTextView.setTypeface(APFonts.getLatoRegular(context));
        final View generalLayout = view.findViewById(fr.bramerel.id.permis.R.id.generalLayout);
        // post runs after layout, when generalLayout has a real height; read directly in the
        // constructor, getHeight() could still be 0.
        generalLayout.post(new Runnable() {
            @Override
            public void run() {
                // 58 dp tall, the same distance the animations move it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, APUtils.getValueInDP(APErrorBanner.this.context, 58));
                // Top margin is generalLayout's height plus one pixel; for example a height of
                // 1200 px puts the banner's top at 1201 px, just out of view below it.
                params.setMargins(0, generalLayout.getHeight() + 1, 0, 0);
                errorLinearLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * A failed call's message: the string error_<code> for a server code, the generic one otherwise.
     */
    public void showErrorView(APResultFlux resultFlux) {
        // A code above 0 picks error_<code>, so code 12 looks up error_12, and
        // getStringResourceByName falls back to the generic message when no such string exists; a
        // null result or a code of 0 or less gives the generic message directly.
        showErrorView(resultFlux != null && resultFlux.getCode() > 0
                ? APUtils.getStringResourceByName("error_" + resultFlux.getCode(), context)
                : context.getString(fr.bramerel.id.permis.R.string.error_message));
    }

    public void showErrorView(String message) {
        // The text changes even when the banner is already up, but the early return keeps the
        // first close timer, so the banner still closes 5 s after it first appeared.
        errorTextView.setText(message);
        if (errorLinearLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        errorLinearLayout.setVisibility(View.VISIBLE);
        // With a single value, the animator moves translationY from its current value to minus 58
        // dp.
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", -APUtils.getValueInDP(context, 58));
        animation.setDuration(300);
        animation.start();
        // new Handler() uses the calling thread's looper, so showErrorView has to be called from a
        // thread with a looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeErrorView();
            }
        }, 5000);
    }

    public void closeErrorView() {
        if (errorLinearLayout.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(errorLinearLayout, "translationY", APUtils.getValueInDP(context, 58));
        animation.setDuration(300);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility becomes GONE only when the slide ends, so a check made during the
                // slide still sees VISIBLE.
                errorLinearLayout.setVisibility(View.GONE);
            }
        });
        animation.start();
    }
}
