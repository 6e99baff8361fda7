/*
 * Collects an email address for the private folder in one of two modes, chosen from the arguments.
 * With a "pin_code" argument it asks for the address twice. It then stores the PIN under "pc" and
 * the address under "pse", hands any "video" argument to VideoViewModel, and navigates to the
 * privacy list. Without one it asks for the address once and, if that equals the stored "pse"
 * value, mails the stored PIN through MailSender on a background executor. Text watchers check the
 * fields and gate the confirm button, and in the no-PIN mode a two-minute countdown based on the
 * "lest" time delays sending.
 */
package com.hd.videoplayer.privacy;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.library.util.mail.MailConfig;
import app.library.util.mail.MailSender;
import app.util.AppUtils;
import app.video.list.DismissNavListener;
import app.settings.PrefsCache;
import app.video.viewmodel.VideoViewModel;

import co.video.videoplayer.R;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * Email Settings
 */
public class EmailFragment extends Fragment implements View.OnClickListener{
    public TextInputLayout mailLayout, confirmMailLayout;
    public AppCompatEditText mailInput, confirmMailInput;
    public AppCompatButton confirmButton;
    public Pattern emailPattern;
    public String pinCode;
    /**
     * True when no PIN was passed in, so the fragment mails the saved PIN instead of saving a new
     * one; fixed in onCreate before the view is built.
     */
    public boolean retrievingPin;
    public VideoEntity video;
    /**
     * Created only when the cooldown is still running, and cancelled in onDestroyView.
     */
    public CountDownTimer resendTimer;
    /**
     * Attached to the first address field; in the no-PIN mode it is attached only once any
     * cooldown has ended, so typing cannot enable sending any earlier.
     */
    public TextWatcher mailTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears any earlier error on each edit; afterTextChanged sets it again if the text
            // still fails the pattern.
            mailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isMatching = emailPattern.matcher(s.toString()).matches();
            if (!isMatching) {
                mailLayout.setErrorEnabled(true);
                mailLayout.setError(getResources().getString(R.string.fenvaro_video_invalid_email));
            }
            // In the no-PIN mode the confirm field is hidden, so only the first field counts. In
            // the other mode the confirm field need only be non-empty here, since only the edited
            // text is checked against the pattern.
            if (retrievingPin) {
                confirmButton.setEnabled(isMatching
                        && mailInput.getText() != null
                        && mailInput.getText().length() != 0
                );
            } else {
                confirmButton.setEnabled(isMatching
                        && mailInput.getText() != null
                        && mailInput.getText().length() != 0
                        && confirmMailInput.getText() != null
                        && confirmMailInput.getText().length() != 0
                );
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so its callbacks no longer update the button once the view is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives "", and missing arguments leave pinCode null; either way
            // TextUtils.isEmpty returns true and the next line picks the no-PIN mode.
            this.pinCode = bundle.getString("pin_code", "");
            this.video = bundle.getParcelable("video");
        }
        this.retrievingPin = TextUtils.isEmpty(pinCode);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            if (retrievingPin) {
                mailLayout.setErrorEnabled(false);
                if (mailInput.getText() == null) {
                    return;
                }
                // Trimmed so stray spaces don't defeat the exact comparison with the stored "pse"
                // value, which is "" when nothing was saved and then never matches an address that
                // passed the pattern.
                String mail = mailInput.getText().toString().trim();
                String email = PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.getString("pse", "");
                if (TextUtils.equals(mail, email)) {
                    String pin = PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.getString("pc", "");
                    ProgressDialog progressDialog = new ProgressDialog(requireActivity());
                    progressDialog.setMessage(getString(R.string.sending));
                    // The PIN is placed into HTML text, with <br> tags as line breaks.
                    String content = "Your Video Player password is " + pin + ". Please use it to access the private folder.<br>" +
                            "If we send the wrong address, please ignore it, thank you.<br><br>The Video Player Team";
                    MailConfig config = new MailConfig();
                    config.from = "no-reply@videoapp.example";
                    config.nickname = "Video Player";
                    config.authorizationCode = "YOUR_SMTP_AUTHORIZATION_CODE";
                    config.host = "smtp.mailgun.org";
                    config.port = 587;
                    config.ssl = true;
                    config.to = mail;
                    config.subject = "Retrieve password - Video Player";
                    config.content = content;
                    DismissNavListener listener = new DismissNavListener(EmailFragment.this, progressDialog);
                    // From, authorization code and recipient must be non-empty, or a
                    // NullPointerException is thrown on the main thread; subject, content and
                    // nickname fall back to defaults instead.
                    if (TextUtils.isEmpty(config.from)) {
                        throw new NullPointerException("From address can't be null");
                    }
                    if (TextUtils.isEmpty(config.authorizationCode)) {
                        throw new NullPointerException("Authorization code can't be null");
                    }
                    if (TextUtils.isEmpty(config.to)) {
                        throw new NullPointerException("To address can't be null");
                    }
                    if (TextUtils.isEmpty(config.subject)) {
                        config.subject = "Test";
                    }
                    if (TextUtils.isEmpty(config.content)) {
                        config.content = "This is a test";
                    }
                    if (TextUtils.isEmpty(config.nickname)) {
                        config.nickname = "test";
                    }
                    // THREAD_POOL_EXECUTOR runs the send in parallel with other AsyncTasks rather
                    // than queueing it behind them on the default serial executor; the listener is
                    // built from this fragment and the progress dialog.
                    MailSender mailSender = new MailSender(config, listener, null);
                    mailSender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A mismatch sends nothing and shows the error under the field; the keyboard
                    // is hidden in either case.
                    mailLayout.setErrorEnabled(true);
                    mailLayout.setError(getResources().getString(R.string.email_not_match));
                }
                AppUtils.hideKeyboard(requireActivity(), mailInput);
            } else {
                if (mailInput.getText() == null || confirmMailInput.getText() == null) {
                    return;
                }
                String mail = mailInput.getText().toString().trim();
                String confirmMail = confirmMailInput.getText().toString().trim();
                boolean match = TextUtils.equals(mail, confirmMail);
                if (match) {
                    if (video != null) {
                        Application application = requireActivity().getApplication();
                        VideoViewModel.ViewModelFactory viewModelFactory = new VideoViewModel.ViewModelFactory(application);
                        // Scoped to the activity's ViewModelStore, so this is the same
                        // VideoViewModel instance that other screens in this activity get.
                        VideoViewModel videoViewModel = new ViewModelProvider(requireActivity().getViewModelStore(), viewModelFactory).get(VideoViewModel.class);
                        // Runs only when a video came with the arguments; it is passed with true
                        // before the PIN is saved.
                        videoViewModel.updateVideo(video, true);
                    }
                    // Two separate edits, each applied asynchronously; the PIN and address are
                    // saved only after both fields match.
                    PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.edit().putString("pc", pinCode).apply();
                    PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.edit().putString("pse", mail).apply();
                    final NavController controller = NavHostFragment.findNavController(EmailFragment.this);
                    // Navigating only while this fragment is still the current destination stops a
                    // repeated tap from firing the action from another destination, where the
                    // navigation library throws IllegalArgumentException.
                    if (controller.getCurrentDestination() != null && controller.getCurrentDestination().getId() == R.id.fragment_email) {
                        controller.navigate(R.id.action_to_privacy, null);
                    }
                } else {
                    Toast.makeText(requireActivity(), R.string.email_not_match, Toast.LENGTH_SHORT).show();
                }
                // Hides the keyboard from whichever field has focus.
                if (mailInput.isFocused()) {
                    AppUtils.hideKeyboard(requireActivity(), mailInput);
                }
                if (confirmMailInput.isFocused()) {
                    AppUtils.hideKeyboard(requireActivity(), confirmMailInput);
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        AppCompatTextView emailHint = view.findViewById(R.id.tv_email_hint);
        AppCompatTextView pinHint = view.findViewById(R.id.tv_pin);
        mailLayout = view.findViewById(R.id.ti_email);
        confirmMailLayout = view.findViewById(R.id.ti_confirm_email);
        mailInput = view.findViewById(R.id.et_mail);
        confirmMailInput = view.findViewById(R.id.et_confirm_mail);
        confirmButton = view.findViewById(R.id.btn_confirm);
        emailPattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        if(retrievingPin){
            long lastEmailSentTime = PrefsCache.getInstance(requireContext().getApplicationContext()).preferences.getLong("lest", 0L);
            // Example: a send 30 000 ms ago leaves 120 000 − 30 000 = 90 000 ms, so the timer
            // starts near 90 s and ticks every second. A "lest" value of 0 makes the difference
            // huge, so sending is allowed at once.
            long differentTime=System.currentTimeMillis()-lastEmailSentTime;
            if(differentTime>= 2 * 60 * 1000){
                confirmButton.setText(R.string.send);
                mailInput.addTextChangedListener(mailTextWatcher);
            }else{
                long time=2 * 60 * 1000-differentTime;
                // The watcher stays detached during the countdown; onFinish recomputes the button
                // state from the current text and only then attaches it.
                resendTimer=new CountDownTimer(time, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division gives whole seconds, e.g. 89 500 ms shows "89s".
                        confirmButton.setText(String.format(getString(R.string.resend),millisUntilFinished/1000+"s"));
                    }

                    @Override
                    public void onFinish() {
                        confirmButton.setText(R.string.send);
                        if(mailInput.getText()!=null){
                            boolean isMatching = emailPattern.matcher(mailInput.getText().toString()).matches();
                            confirmButton.setEnabled(isMatching&&mailInput.getText().length() != 0);
                        }
                        mailInput.addTextChangedListener(mailTextWatcher);
                    }
                }.start();
            }
        }else{
            confirmButton.setText(android.R.string.ok);
            mailInput.addTextChangedListener(mailTextWatcher);
        }
        confirmButton.setOnClickListener(this);
        // Checks the confirm field against the pattern and requires both fields to be non-empty;
        // whether the two are equal is checked only on click.
        confirmMailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmMailLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isMatching = emailPattern.matcher(s.toString()).matches();
                if (!isMatching) {
                    confirmMailLayout.setErrorEnabled(true);
                    confirmMailLayout.setError(getResources().getString(R.string.fenvaro_video_invalid_email));
                }
                confirmButton.setEnabled(isMatching
                        && mailInput.getText() != null
                        && mailInput.getText().length() != 0
                        && confirmMailInput.getText() != null
                        && confirmMailInput.getText().length() != 0
                );
            }
        });
        // The no-PIN mode hides the confirm field and the PIN line; the other mode shows the PIN
        // about to be saved.
        if (retrievingPin) {
            emailHint.setText(R.string.fenvaro_video_retrieving_pin_email);
            pinHint.setVisibility(View.GONE);
            confirmMailLayout.setVisibility(View.GONE);
        } else {
            emailHint.setText(R.string.fenvaro_video_set_email);
            pinHint.setText("PIN: " + pinCode);
        }
        AppUtils.showKeyboard(requireActivity(), mailInput);
    }
}
