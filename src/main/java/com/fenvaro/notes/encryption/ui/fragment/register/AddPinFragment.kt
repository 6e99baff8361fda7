/*
 * Collects a four-digit PIN from an on-screen keypad and steps through a small state machine. In
 * change mode, the typed digits are first checked against the stored "password" preference, and a
 * match switches to entering a new PIN. Otherwise a first entry is followed by a confirmation, and
 * a match launches saveNewPassword. The current step is read back from the text of
 * setNumberTipDescTv, so inputDigit and the delete key only work while that label holds one of the
 * exact string resources they compare against. resetInput returns the buffers, dots and buttons to
 * the first-entry step, and the "type" argument decides where the next button leads.
 */
package com.fenvaro.notes.encryption.ui.fragment.register

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import co.video.videoplayer.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import co.video.videoplayer.databinding.FragmentAddPinBinding
import com.fenvaro.notes.encryption.prefs.AppPreferences
import com.fenvaro.notes.encryption.style.CardHelper
import com.fenvaro.notes.encryption.theme.ThemeSettings

class AddPinFragment : Fragment(), View.OnClickListener {
    /**
     * Inflated once on first use and kept for the fragment's lifetime, so onCreateView returns the
     * same view tree each time it is called.
     */
    private val binding by lazy { FragmentAddPinBinding.inflate(layoutInflater) }
    /**
     * Holds the first entry, or the current PIN while changeMode is set; confirmPin below holds
     * the repeated entry that must equal it.
     */
    private val firstPin by lazy { StringBuilder() }
    private val confirmPin by lazy { StringBuilder() }
    /**
     * Keeps the latest handleWrongPin coroutine so resetInput can cancel it.
     */
    private var pendingJob: Job? = null
    /**
     * True only until the existing PIN has been typed correctly; inputDigit clears it on a match.
     */
    private var changeMode = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the buffers and cancels any pending job, so a recreated view starts again at the
        // first-entry step.
        resetInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only "add" and "change" get their own setup; "reset", null or any other value use the
        // last branch.
        val type = arguments?.getString("type")
        if (type == "add") {
            changeMode = false
            binding.titleTv.text = getString(R.string.fenvaro_notes_remember_password_set_desc)
            binding.setNumberTipDescTv.visibility = View.VISIBLE
            binding.nextBt.text = getString(R.string.fenvaro_notes_done)
            binding.nextBt.setTextColor(Color.WHITE)
            binding.nextBt.setBackgroundColor(requireContext().getColor(R.color.main))
        } else if (type == "change") {
            // The step label is hidden here because the change-mode path of inputDigit never reads
            // it; resetInput makes it visible again after verification.
            changeMode = true
            binding.titleTv.text = getString(R.string.fenvaro_notes_enter_current_password_tip)
            binding.setNumberTipDescTv.visibility = View.INVISIBLE
        } else {
            changeMode = false
            binding.titleTv.text = getString(R.string.fenvaro_notes_remember_password_set_desc)
            binding.setNumberTipDescTv.visibility = View.VISIBLE
        }

        // Resizes the keypad on every layout change: each card is 16% of the container height, so
        // a 500 px tall container gives 80 px cards with a 40 px corner radius. The two cover
        // cards get the same size but no label.
        binding.numberContainerLayout.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val width = (0.16f * (bottom - top)).toInt()
            styleRoundCard(binding.number1Layout, binding.number1Text, width)
            styleRoundCard(binding.number2Layout, binding.number2Text, width)
            styleRoundCard(binding.number3Layout, binding.number3Text, width)
            styleRoundCard(binding.number4Layout, binding.number4Text, width)
            styleRoundCard(binding.number5Layout, binding.number5Text, width)
            styleRoundCard(binding.number6Layout, binding.number6Text, width)
            styleRoundCard(binding.number7Layout, binding.number7Text, width)
            styleRoundCard(binding.number8Layout, binding.number8Text, width)
            styleRoundCard(binding.number9Layout, binding.number9Text, width)
            styleRoundCard(binding.number0Layout, binding.number0Text, width)
            styleRoundCard(binding.leftCover, null, width)
            styleRoundCard(binding.rightCover, null, width)
        }
        // Only the two named theme modes set a dot colour; any other mode keeps the view's own
        // default.
        when (ThemeSettings.currentThemeMode()) {
            "default" -> binding.numberPasswordInput.setDotColor(Color.parseColor("#828282"))
            "night" -> binding.numberPasswordInput.setDotColor(Color.parseColor("#B7B7B7"))
        }
        // Every key and button routes to onClick, which dispatches by view id.
        binding.number1Layout.setOnClickListener(this)
        binding.number2Layout.setOnClickListener(this)
        binding.number3Layout.setOnClickListener(this)
        binding.number4Layout.setOnClickListener(this)
        binding.number5Layout.setOnClickListener(this)
        binding.number6Layout.setOnClickListener(this)
        binding.number7Layout.setOnClickListener(this)
        binding.number8Layout.setOnClickListener(this)
        binding.number9Layout.setOnClickListener(this)
        binding.number0Layout.setOnClickListener(this)
        binding.numberDeleteLayout.setOnClickListener(this)
        binding.reenterBt.setOnClickListener(this)
        binding.nextBt.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.number_1_layout -> inputDigit(1)
            R.id.number_2_layout -> inputDigit(2)
            R.id.number_3_layout -> inputDigit(3)
            R.id.number_4_layout -> inputDigit(4)
            R.id.number_5_layout -> inputDigit(5)
            R.id.number_6_layout -> inputDigit(6)
            R.id.number_7_layout -> inputDigit(7)
            R.id.number_8_layout -> inputDigit(8)
            R.id.number_9_layout -> inputDigit(9)
            R.id.number_0_layout -> inputDigit(0)
            R.id.number_delete_layout -> {
                // The step is inferred from the label text. Once it shows the new-password success
                // string, neither branch matches and delete does nothing.
                val desc = binding.setNumberTipDescTv.text.toString()
                if (desc == getString(R.string.fenvaro_notes_set_number_password_desc)) {
                    // Deleting from an empty buffer is ignored; otherwise the last digit is
                    // dropped and the dots are redrawn.
                    if (firstPin.isNotEmpty()) {
                        firstPin.deleteCharAt(firstPin.length - 1)
                        binding.numberPasswordInput.setInput(firstPin.toString(), false)
                    }
                } else if (desc == getString(R.string.fenvaro_notes_set_number_password_confirm_desc)) {
                    if (confirmPin.isNotEmpty()) {
                        confirmPin.deleteCharAt(confirmPin.length - 1)
                        binding.numberPasswordInput.setInput(confirmPin.toString(), false)
                    }
                }
            }

            R.id.reenter_bt -> resetInput()
            R.id.next_bt -> {
                // The next button branches on the same "type" argument that onViewCreated used.
                val currentType = arguments?.getString("type")
                if (currentType == "reset") {
                    lifecycleScope.launch { postDialogEvent("pin_tip_dialog") }
                    parentFragmentManager.setFragmentResult(
                        "requestKey",
                        bundleOf("value" to "data")
                    )
                } else if (currentType == "add" || currentType == "change") {
                    val prefs = AppPreferences.sharedPreferences
                    // With no "bind_email" stored, the user is sent to the email settings screen
                    // with type "add". Otherwise navigation pops back to
                    // settings_password_fragment, which stays on the stack because inclusive is
                    // false.
                    val bindEmail = prefs.getString("bind_email", null)
                    if (bindEmail == null) {
                        lifecycleScope.launch { postDialogEvent("bind_email_dialog") }
                        findNavController().navigate(R.id.email_settings_fragment, bundleOf("type" to "add"))
                    } else {
                        lifecycleScope.launch { postDialogEvent("bind_email_success_dialog") }
                        findNavController().popBackStack(R.id.settings_password_fragment, false)
                    }
                } else {
                    lifecycleScope.launch { postDialogEvent("pin_tip_dialog") }
                    parentFragmentManager.setFragmentResult(
                        "requestKey",
                        bundleOf("value" to "data")
                    )
                }
            }
        }
    }

    private fun inputDigit(digit: Int) {
        if (changeMode) {
            // The length guard caps the buffer at four digits.
            if (firstPin.length < 4) {
                firstPin.append(digit)
                binding.numberPasswordInput.setInput(firstPin.toString(), false)
            }
            // The check runs on every key press while the buffer holds four digits. On a match,
            // resetInput empties the buffer for the new PIN. On a mismatch the buffer stays full,
            // so each further press repeats the comparison and relaunches handleWrongPin.
            if (firstPin.length == 4) {
                val pwd = firstPin.toString()
                val prefs = AppPreferences.sharedPreferences
                val saved = prefs.getString("password", null)
                if (saved == pwd) {
                    changeMode = false
                    binding.titleTv.text = getString(R.string.fenvaro_notes_enter_new_password_tip)
                    binding.nextBt.text = getString(R.string.fenvaro_notes_done)
                    binding.nextBt.setTextColor(Color.WHITE)
                    binding.nextBt.setBackgroundColor(requireContext().getColor(R.color.main))
                    resetInput()
                } else {
                    pendingJob = lifecycleScope.launch { handleWrongPin(this@AddPinFragment) }
                }
            }
        } else {
            // No length guard is needed here: the fourth digit changes the label, so the next
            // press goes to the confirm branch.
            val desc = binding.setNumberTipDescTv.text.toString()
            if (desc == getString(R.string.fenvaro_notes_set_number_password_desc)) {
                firstPin.append(digit)
                binding.numberPasswordInput.setInput(firstPin.toString(), false)
                if (firstPin.length == 4) {
                    // Switching the label moves to the confirm step. The dots are cleared but
                    // firstPin is kept for the comparison, and the next button appears disabled at
                    // 60% alpha.
                    binding.setNumberTipDescTv.text =
                        getString(R.string.fenvaro_notes_set_number_password_confirm_desc)
                    binding.numberPasswordInput.clear()
                    binding.reenterBt.visibility = View.VISIBLE
                    binding.nextBt.isEnabled = false
                    binding.nextBt.alpha = 0.6f
                    binding.nextBt.visibility = View.VISIBLE
                }
            } else if (desc == getString(R.string.fenvaro_notes_set_number_password_confirm_desc)) {
                if (confirmPin.length < 4) {
                    confirmPin.append(digit)
                    binding.numberPasswordInput.setInput(confirmPin.toString(), false)
                    if (confirmPin.length == 4) {
                        val pwd = confirmPin.toString()
                        // On a match, the label becomes the success text, so further digits match
                        // neither branch, and the button is enabled. On a mismatch confirmPin
                        // stays at four digits, so later presses are ignored until a reset.
                        if (firstPin.toString() == pwd) {
                            binding.setNumberTipDescTv.text =
                                getString(R.string.fenvaro_notes_new_number_password_desc)
                            binding.nextBt.alpha = 1f
                            binding.nextBt.isEnabled = true
                            lifecycleScope.launch { saveNewPassword(pwd) }
                        } else {
                            pendingJob =
                                lifecycleScope.launch { handleWrongPin(this@AddPinFragment) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending job first so a wrong-PIN coroutine cannot act after the reset. It does
     * not touch changeMode or titleTv. It is called from onDestroyView, the reenter button, a
     * verified current PIN, and SetPasswordFragment.
     */
    fun resetInput() {
        pendingJob?.cancel()
        binding.setNumberTipDescTv.text = getString(R.string.fenvaro_notes_set_number_password_desc)
        binding.setNumberTipDescTv.visibility = View.VISIBLE
        binding.numberPasswordInput.clear()
        firstPin.clear()
        confirmPin.clear()
        binding.numberContainerLayout.visibility = View.VISIBLE
        binding.reenterBt.visibility = View.INVISIBLE
        binding.nextBt.visibility = View.INVISIBLE
    }

    // Makes a keypad card round and sizes its digit to the card
    private fun styleRoundCard(card: MaterialCardView, label: MaterialTextView?, width: Int) {
        card.setCardBackgroundColor(Color.TRANSPARENT)
        card.cardElevation = 0f
        // The params are changed in place and then assigned back, so the card requests a new
        // layout with the new size.
        val params = card.layoutParams.apply {
            this.width = width
            height = width
        }
        card.layoutParams = params
        val radius = width / 2f
        card.radius = radius
        label?.let {
            val scale = resources.configuration.fontScale
            val density = resources.displayMetrics.density
            // textSize is in sp, so dividing the pixel radius by density times fontScale makes the
            // glyphs about radius pixels tall. For example, a radius of 40 px at density 2 and
            // scale 1 gives 20 sp, which is about 40 px.
            it.textSize = radius / (density * scale)
        }
        CardHelper.setStyle(3, card, true)
    }
}
