/*
 * Inflates fragment_add_pin and resolves every view of a PIN entry screen: title and tip text,
 * next and re-enter buttons, a digit pad of ten card-and-label pairs, two cover cards, the
 * NumberPasswordInputView and a delete key. All lookups happen once in the constructor, so the
 * fragment can wire each key through a final field.
 */
package co.video.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.video.videoplayer.R;
import com.fenvaro.notes.encryption.weight.NumberPasswordInputView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * View binding of layout fragment_add_pin, written by hand (the data-binding compiler is not part
 * of this build).
 */
public final class FragmentAddPinBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleTv;
    @NonNull
    public final TextView setNumberTipDescTv;
    @NonNull
    public final Button nextBt;
    @NonNull
    public final Button reenterBt;
    /**
     * Parent of the digit keys; a caller can find all keys under it instead of using the ten
     * fields one by one.
     */
    @NonNull
    public final LinearLayout numberContainerLayout;
    /**
     * Each digit from 0 to 9 has a card, which takes the tap, and a text label. The field names
     * carry the digit, so the pairs must keep the same numbering as the layout ids.
     */
    @NonNull
    public final MaterialCardView number0Layout;
    @NonNull
    public final MaterialTextView number0Text;
    @NonNull
    public final MaterialCardView number1Layout;
    @NonNull
    public final MaterialTextView number1Text;
    @NonNull
    public final MaterialCardView number2Layout;
    @NonNull
    public final MaterialTextView number2Text;
    @NonNull
    public final MaterialCardView number3Layout;
    @NonNull
    public final MaterialTextView number3Text;
    @NonNull
    public final MaterialCardView number4Layout;
    @NonNull
    public final MaterialTextView number4Text;
    @NonNull
    public final MaterialCardView number5Layout;
    @NonNull
    public final MaterialTextView number5Text;
    @NonNull
    public final MaterialCardView number6Layout;
    @NonNull
    public final MaterialTextView number6Text;
    @NonNull
    public final MaterialCardView number7Layout;
    @NonNull
    public final MaterialTextView number7Text;
    @NonNull
    public final MaterialCardView number8Layout;
    @NonNull
    public final MaterialTextView number8Text;
    @NonNull
    public final MaterialCardView number9Layout;
    @NonNull
    public final MaterialTextView number9Text;
    /**
     * The left and right covers are cards distinct from the digit keys, and they are looked up the
     * same way.
     */
    @NonNull
    public final MaterialCardView leftCover;
    @NonNull
    public final MaterialCardView rightCover;
    /**
     * Custom view from the encryption package that shows the entered digits; its behaviour is
     * defined in its own class.
     */
    @NonNull
    public final NumberPasswordInputView numberPasswordInput;
    /**
     * Typed as a plain View, so only generic View methods such as click listeners are available
     * without a cast.
     */
    @NonNull
    public final View numberDeleteLayout;

    private FragmentAddPinBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleTv = rootView.findViewById(R.id.title_tv);
        setNumberTipDescTv = rootView.findViewById(R.id.set_number_tip_desc_tv);
        nextBt = rootView.findViewById(R.id.next_bt);
        reenterBt = rootView.findViewById(R.id.reenter_bt);
        numberContainerLayout = rootView.findViewById(R.id.number_container_layout);
        // A digit's card and label are found by separate ids, so renaming one id without the other
        // breaks only half of that key.
        number0Layout = rootView.findViewById(R.id.number_0_layout);
        number0Text = rootView.findViewById(R.id.number_0_text);
        number1Layout = rootView.findViewById(R.id.number_1_layout);
        number1Text = rootView.findViewById(R.id.number_1_text);
        number2Layout = rootView.findViewById(R.id.number_2_layout);
        number2Text = rootView.findViewById(R.id.number_2_text);
        number3Layout = rootView.findViewById(R.id.number_3_layout);
        number3Text = rootView.findViewById(R.id.number_3_text);
        number4Layout = rootView.findViewById(R.id.number_4_layout);
        number4Text = rootView.findViewById(R.id.number_4_text);
        number5Layout = rootView.findViewById(R.id.number_5_layout);
        number5Text = rootView.findViewById(R.id.number_5_text);
        number6Layout = rootView.findViewById(R.id.number_6_layout);
        number6Text = rootView.findViewById(R.id.number_6_text);
        number7Layout = rootView.findViewById(R.id.number_7_layout);
        number7Text = rootView.findViewById(R.id.number_7_text);
        number8Layout = rootView.findViewById(R.id.number_8_layout);
        number8Text = rootView.findViewById(R.id.number_8_text);
        number9Layout = rootView.findViewById(R.id.number_9_layout);
        number9Text = rootView.findViewById(R.id.number_9_text);
        leftCover = rootView.findViewById(R.id.left_cover);
        rightCover = rootView.findViewById(R.id.right_cover);
        numberPasswordInput = rootView.findViewById(R.id.number_password_input);
        // Any id absent from the layout leaves its field null, despite @NonNull.
        numberDeleteLayout = rootView.findViewById(R.id.number_delete_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAddPinBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied, and the cast requires a
        // LinearLayout root.
        return new FragmentAddPinBinding((LinearLayout) inflater.inflate(R.layout.fragment_add_pin, null, false));
    }
}
