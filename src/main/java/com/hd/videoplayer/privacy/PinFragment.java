/*
 * Shows a PIN pad that either creates or checks the private-folder PIN stored under the "pc"
 * preference. With no stored PIN, the completed entry goes with the "video" argument to the email
 * screen, which saves both. With a stored PIN, a match opens the privacy list, and a mismatch
 * shakes the dots, vibrates and clears the entry. The forget link opens the email screen with no
 * arguments, which puts that screen into its PIN-mailing mode.
 */
package com.hd.videoplayer.privacy;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.settings.PrefsCache;
import app.library.util.pin.PinLockListener;

import co.video.videoplayer.R;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockView;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

/**
 * Set or enter the PIN code for private videos
 */
public class PinFragment extends Fragment{
    public VideoEntity video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            video = getArguments().getParcelable("video");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IndicatorDots indicatorDots = view.findViewById(R.id.pin_indicator_dots);
        PinLockView pinLockView=view.findViewById(R.id.pin_view);
        AppCompatTextView hint = view.findViewById(R.id.tv_input_pin);
        AppCompatTextView forgetPinBt = view.findViewById(R.id.tv_forget_pin);
        // Read once when the view is created; the listener below compares entries against this
        // snapshot.
        String pinCode = PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.getString("pc", "");
        boolean hasPin = !TextUtils.isEmpty(pinCode);
        hint.setText(hasPin ? R.string.fenvaro_video_enter_pin : R.string.fenvaro_video_set_pin);
        forgetPinBt.setVisibility(hasPin ? View.VISIBLE : View.GONE);
        // No bundle is passed, so EmailFragment finds no "pin_code" and mails the saved PIN
        // instead.
        forgetPinBt.setOnClickListener(v -> {
            final NavController controller = NavHostFragment.findNavController(PinFragment.this);
            if (controller.getCurrentDestination() != null && controller.getCurrentDestination().getId() == R.id.fragment_pin) {
                controller.navigate(R.id.action_to_email, null);
            }
        });
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Moves the dots between −7.5 and 7.5 pixels horizontally. At 100 ms per pass, two reverse
        // repeats give three passes, about 300 ms, and the overshoot interpolator pushes slightly
        // past each end.
        TranslateAnimation shakeAnimation = new TranslateAnimation(-7.5f, 7.5f, 0, 0);
        shakeAnimation.setInterpolator(new OvershootInterpolator());
        shakeAnimation.setDuration(100);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        pinLockView.setPinLength(4);
        indicatorDots.setIndicatorType(0);
        pinLockView.indicatorDots = indicatorDots;
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                if(!hasPin){
                    final NavController controller = NavHostFragment.findNavController(PinFragment.this);
                    // The destination check stops a second completion from navigating after the
                    // screen has already changed.
                    if (controller.getCurrentDestination() != null && controller.getCurrentDestination().getId() == R.id.fragment_pin) {
                        Bundle bundle = new Bundle();
                        // The new PIN is not saved here; EmailFragment stores it only after an
                        // address is confirmed.
                        bundle.putString("pin_code", pin);
                        bundle.putParcelable("video",video);
                        controller.navigate(R.id.action_to_email, bundle);
                    }
                }else{
                    if (TextUtils.equals(pin, pinCode)) {
                        final NavController controller = NavHostFragment.findNavController(PinFragment.this);
                        if (controller.getCurrentDestination() != null && controller.getCurrentDestination().getId() == R.id.fragment_pin) {
                            controller.navigate(R.id.action_to_privacy, null);
                        }
                    } else {
                        indicatorDots.startAnimation(shakeAnimation);
                        // VibrationEffect needs API 26; older devices use the duration-only call
                        // for the same 30 ms pulse.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(30);
                        }
                        // Clears the entered digits so the user can try again at once.
                        pinLockView.resetPin();
                    }
                }
            }
        });
    }
}
