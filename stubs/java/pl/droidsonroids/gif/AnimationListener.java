// Stand-in for android-gif-drawable (its native decoder is built only for Android's ABIs, so it
// cannot run here): told when a GifDrawable's animation has played.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted();
}
