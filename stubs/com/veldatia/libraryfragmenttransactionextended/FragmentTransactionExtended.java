// A small stand-in for the FragmentTransactionExtended library, written from this app's calls
// (FragmentSwapRunnable). Its animation is built in code, as this stand-in has no resources.
package com.veldatia.libraryfragmenttransactionextended;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces the fragment in a container view and animates the swap: with SLIDING the new fragment
 * slides up from the bottom while the old one (firstFragment, whose view the replace removes)
 * shrinks and fades away.
 */
public class FragmentTransactionExtended {

    /** The only transition this app asks for. */
    public static final int SLIDING = 11;

    private static final long DURATION = 400;

    private final Context context;
    private final FragmentTransaction transaction;
    private final Fragment secondFragment;
    private final int containerId;

    private int transition = -1;

    public FragmentTransactionExtended(Context context, FragmentTransaction transaction,
            Fragment firstFragment, Fragment secondFragment, int containerId) {
        this.context = context;
        this.transaction = transaction;
        this.secondFragment = secondFragment;
        this.containerId = containerId;
    }

    /** addTransition: picks the animation of the swap; types other than SLIDING swap plainly. */
    public void a(int transitionType) {
        transition = transitionType;
    }

    /** commit: replaces the first fragment by the second in the container, animated. */
    public void b() {
        // Only SLIDING gets an animation in this stub, while the library gives each of its other
        // transition types an animation of its own.
        if (transition == SLIDING)
            animateContainer();
        transaction.replace(containerId, secondFragment);
        transaction.commit();
    }

    /**
     * Animates the views the swap adds to and removes from the container, once: the layout
     * transition is taken off again when its animations have ended.
     */
    private void animateContainer() {
        if (!(context instanceof Activity))
            return;
        View found = ((Activity) context).findViewById(containerId);
        if (!(found instanceof ViewGroup))
            return;
        final ViewGroup container = (ViewGroup) found;
        float height = container.getHeight();

        LayoutTransition t = new LayoutTransition();
        Animator in = ObjectAnimator.ofFloat(null, "translationY", height, 0);
        AnimatorSet out = new AnimatorSet();
        out.playTogether(ObjectAnimator.ofFloat(null, "scaleX", 1, 0.8f),
                ObjectAnimator.ofFloat(null, "scaleY", 1, 0.8f),
                ObjectAnimator.ofFloat(null, "alpha", 1, 0));
        t.setAnimator(LayoutTransition.APPEARING, in);
        t.setAnimator(LayoutTransition.DISAPPEARING, out);
        t.setDuration(DURATION);
        t.setStartDelay(LayoutTransition.APPEARING, 0);
        t.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        t.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        t.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup parent, View view,
                    int type) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup parent, View view,
                    int type) {
                if (type == LayoutTransition.DISAPPEARING) {
                    // A removed view keeps its animated properties; reset them for reuse.
                    view.setScaleX(1);
                    view.setScaleY(1);
                    view.setAlpha(1);
                }
                if (!transition.isRunning())
                    container.setLayoutTransition(null);
            }
        });
        container.setLayoutTransition(t);
        // Where nothing was animated (as in a hidden window), the transition is taken off here.
        final LayoutTransition installed = t;
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container.getLayoutTransition() == installed && !installed.isRunning())
                    container.setLayoutTransition(null);
            }
        }, 2 * DURATION + 200);
    }
}
